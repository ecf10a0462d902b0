/*
 * Looks for a newer plugin release off the main thread when the config allows it, keeps the answer
 * for other code to read, and announces it on the console. check() schedules an async task that
 * asks ModrinthUpdateChecker for the latest version, given the running version. It stores the
 * returned Optional in a shared field that getAvailable() reads, then hands any found version back
 * to the main thread for the console banner. Readers see an empty value until that task has stored
 * its result.
 */
package dev.quadevia.aevum.update;

import dev.quadevia.aevum.Aevum;
import dev.quadevia.aevum.utils.ChatUtils;

import java.util.Optional;

import org.bukkit.Bukkit;
import org.bukkit.command.ConsoleCommandSender;

public final class UpdateManager {

    /**
     * Volatile because the async task writes it and main-thread code such as the join listener
     * reads it.
     */
    private static volatile Optional<String> available = Optional.empty();

    private UpdateManager() {}

    public static void check() {
        Aevum plugin = Aevum.getInstance();
        // A missing config key counts as enabled, so the check runs unless the key is set to
        // false.
        if (!plugin.getConfig().getBoolean("update-checker.enabled", true)) {
            return;
        }

        Bukkit.getScheduler().runTaskAsynchronously(plugin, () -> {
            Optional<String> latest = ModrinthUpdateChecker.latestVersion(
                    plugin.getDescription().getVersion()
            );
            // Stored even when empty, which replaces any earlier result.
            available = latest;

            // runTask moves the console output back onto the server's main thread.
            latest.ifPresent(version -> Bukkit.getScheduler().runTask(plugin, () -> announceConsole(plugin, version)));
        });
    }

    public static Optional<String> getAvailable() {
        return available;
    }

    private static void announceConsole(Aevum plugin, String latest) {
        ConsoleCommandSender console = Bukkit.getConsoleSender();

        console.sendMessage(ChatUtils.formatColor(" "));
        console.sendMessage(ChatUtils.formatColor("&a&lAevum &eNew Update Available!"));
        console.sendMessage(ChatUtils.formatColor("&cCurrent Version: &f" + plugin.getDescription().getVersion()));
        console.sendMessage(ChatUtils.formatColor("&aLatest Version: &f" + latest));
        console.sendMessage(ChatUtils.formatColor(" "));
        console.sendMessage(ChatUtils.formatColor("&e&lYou can download it at: &fhttps://modrinth.com/plugin/aevum-was-taken"));
        console.sendMessage(ChatUtils.formatColor(" "));
    }
}
