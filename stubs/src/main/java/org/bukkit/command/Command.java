// Stand-in for the Bukkit API (no registry here serves it): only the members that a command framework needs.
package org.bukkit.command;

import java.util.List;

/** A command registered in the {@link CommandMap}. */
public abstract class Command {

    private final String name;

    protected Command(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Runs the command; {@code args} are the words after the label. */
    public abstract boolean execute(CommandSender sender, String commandLabel, String[] args);

    /** Completions for the last of {@code args}. */
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        return List.of();
    }
}
