/*
 * On each player join, sends server operators a chat notice of the newer version that
 * UpdateManager has stored, unless the update-checker.notify-ops setting is false (it defaults to
 * true). Nothing is sent while no version is stored.
 */
package dev.quadevia.aevum.update;

import dev.quadevia.aevum.Aevum;
import dev.quadevia.aevum.utils.ChatUtils;

import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

public class UpdateNotifyListener implements Listener {

    @EventHandler
    public void onJoin(PlayerJoinEvent event) {
        Player player = event.getPlayer();
        // Non-operators leave before the config is read.
        if (!player.isOp()) return;

        Aevum plugin = Aevum.getInstance();
        if (!plugin.getConfig().getBoolean("update-checker.notify-ops", true)) return;

        final List<String> message = List.of(
                "%prefix% #a0ff72&lA new update is available!",
                " #648268∙ #EDFFEECurrent: #D1FFD4%current% #648268→ #EDFFEELatest: #a0ff72%latest%",
                " #648268∙ #FFE9A6https://modrinth.com/plugin/aevum-was-taken");

        UpdateManager.getAvailable().ifPresent(latest -> {
            for (String line : message) {
                // Each template line has its tokens replaced separately, and a line without a
                // given token passes through unchanged.
                player.sendMessage(ChatUtils.formatColor(line.replace("%current%", plugin.getDescription().getVersion())
                        .replace("%latest%", latest)
                        .replace("%prefix%", ChatUtils.getPrefix()))
                );
            }
        });
    }
}
