// Stand-in for ACF (Aikar's command framework, relocated to dev.quadevia.aevum.acf), which no registry here serves: the registry of named tab-completion handlers.
package dev.quadevia.aevum.acf;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/** Named completion handlers, used as {@code @id} in {@code @CommandCompletion}. */
public class CommandCompletions<C> {

    /** Gives the values for a completion id. */
    @FunctionalInterface
    public interface CommandCompletionHandler<C> {
        Collection<String> getCompletions(C context) throws InvalidCommandArgument;
    }

    private final Map<String, CommandCompletionHandler<C>> handlers = new HashMap<>();

    /** Sets (or replaces) the handler of an id (without the {@code @}). */
    public void registerCompletion(String id, CommandCompletionHandler<C> handler) {
        handlers.put(id.toLowerCase(), handler);
    }

    /** The handler of an id (without the {@code @}), or null. */
    public CommandCompletionHandler<C> getHandler(String id) {
        return handlers.get(id.toLowerCase());
    }
}
