// Stand-in for the Bukkit API (no registry here serves it): only the members that Aevum calls.
package org.bukkit.entity;

import org.bukkit.OfflinePlayer;
import org.bukkit.command.CommandSender;

/** An online player. */
public interface Player extends OfflinePlayer, CommandSender {

    /** Makes the player run a command line (without the leading slash). */
    boolean performCommand(String command);
}
