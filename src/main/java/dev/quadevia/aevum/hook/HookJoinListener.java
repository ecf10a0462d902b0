package dev.quadevia.aevum.hook;

import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;

/**
 * Dispatches player join events to registered hooks
 * through {@link HookManager}.
 */
public class HookJoinListener implements Listener {

    /**
     * MONITOR runs after other plugins have handled the join, so hooks see its final outcome.
     */
    @EventHandler(priority = EventPriority.MONITOR)
    public void onJoin(PlayerJoinEvent event) {
        HookManager.handleJoin(event.getPlayer());
    }
}
