package dev.quadevia.aevum.acf.contexts;

import dev.quadevia.aevum.acf.CommandExecutionContext;
import dev.quadevia.aevum.acf.CommandIssuer;
import dev.quadevia.aevum.acf.InvalidCommandArgument;

/**
 * A Resolver that resolves specific contexts for command executions.
 *
 * @param <T> The context type to be resolved.
 */
@FunctionalInterface
public interface ContextResolver<T, C extends CommandExecutionContext<?, ? extends CommandIssuer>> {

    /**
     * @return The context.
     * @throws InvalidCommandArgument Thrown when an argument could not be properly resolved.
     */
    T getContext(C context) throws InvalidCommandArgument;
}
