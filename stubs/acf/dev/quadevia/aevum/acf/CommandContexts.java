// Stand-in for ACF (Aikar's command framework, relocated to dev.quadevia.aevum.acf), which no registry here serves: the registry of argument resolvers by parameter type.
package dev.quadevia.aevum.acf;

import dev.quadevia.aevum.acf.contexts.ContextResolver;

import java.util.HashMap;
import java.util.Map;

/** Resolvers that turn words into parameter values, by parameter type. */
public class CommandContexts<R extends CommandExecutionContext<?, ? extends CommandIssuer>> {

    private final Map<Class<?>, ContextResolver<?, R>> resolvers = new HashMap<>();

    /** Sets (or replaces) the resolver of a type. */
    public <T> void registerContext(Class<T> context, ContextResolver<T, R> supplier) {
        resolvers.put(context, supplier);
    }

    /** The resolver of a type, or null. */
    public ContextResolver<?, R> getResolver(Class<?> type) {
        return resolvers.get(type);
    }
}
