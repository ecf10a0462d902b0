// Stand-in for the Bukkit API (no registry here serves it): only the members that a command framework needs.
package org.bukkit.command;

/** The server's registry of commands by label. */
public interface CommandMap {

    /** Registers a command under its name; false when the label was taken. */
    boolean register(String fallbackPrefix, Command command);

    /** The command registered under a label, or null. */
    Command getCommand(String name);
}
