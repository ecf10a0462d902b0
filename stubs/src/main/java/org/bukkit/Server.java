// Stand-in for the Bukkit API (no registry here serves it): only the members that Aevum calls.
package org.bukkit;

import java.util.Collection;
import java.util.UUID;

import org.bukkit.command.CommandMap;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.entity.Player;
import org.bukkit.plugin.PluginManager;
import org.bukkit.scheduler.BukkitScheduler;

/** The running server; the host implements it. */
public interface Server {

    Collection<? extends Player> getOnlinePlayers();

    Player getPlayerExact(String name);

    Player getPlayer(UUID id);

    OfflinePlayer getOfflinePlayer(UUID id);

    PluginManager getPluginManager();

    BukkitScheduler getScheduler();

    ConsoleCommandSender getConsoleSender();

    /** Paper's access to the command map, where command frameworks register their roots. */
    CommandMap getCommandMap();

    boolean dispatchCommand(CommandSender sender, String commandLine);

    int broadcastMessage(String message);
}
