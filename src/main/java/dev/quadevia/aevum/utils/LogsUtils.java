/*
 * Prints the plugin's startup and shutdown banners to the server console. Both read the version
 * and the author list from the plugin description, and they differ only in the status line and its
 * colour.
 */
package dev.quadevia.aevum.utils;

import dev.quadevia.aevum.Aevum;

import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;

public class LogsUtils {
    /**
     * Run when the plugin is enabled.
     */
    public static void sendStartupMessage() {
        Aevum plugin = Aevum.getInstance();
        // The authors are joined with ", " below, so an empty list leaves nothing after the
        // "Developed by:" label.
        List<String> authors = plugin.getDescription().getAuthors();

        ConsoleCommandSender console = Bukkit.getConsoleSender();

        // Single-space lines act as blank spacers around the banner.
        console.sendMessage(ChatUtils.formatColor(" "));
        console.sendMessage(ChatUtils.formatColor("&a&lAevum #a0ff72plugin enabled!"));
        console.sendMessage(ChatUtils.formatColor("#ffe94fVersion: #ffffff" + plugin.getDescription().getVersion()));
        console.sendMessage(ChatUtils.formatColor("#ffe94fDeveloped by: #ffffff" + String.join(", ", authors)));
        console.sendMessage(ChatUtils.formatColor(" "));
    }

    /**
     * Mirrors the startup banner, with a red "disabled" line.
     */
    public static void sendShutdownMessage() {
        Aevum plugin = Aevum.getInstance();
        List<String> authors = plugin.getDescription().getAuthors();

        ConsoleCommandSender console = Bukkit.getConsoleSender();

        console.sendMessage(ChatUtils.formatColor(" "));
        console.sendMessage(ChatUtils.formatColor("&a&lAevum #ff7272plugin disabled!"));
        console.sendMessage(ChatUtils.formatColor("#ffe94fVersion: #ffffff" + plugin.getDescription().getVersion()));
        console.sendMessage(ChatUtils.formatColor("#ffe94fDeveloped by: #ffffff" + String.join(", ", authors)));
        console.sendMessage(ChatUtils.formatColor(" "));
    }
}
