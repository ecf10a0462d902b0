// Stand-in for the Bukkit API (no registry here serves it): only the members that Aevum calls.
package org.bukkit.event.player;

import org.bukkit.entity.Player;
import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired when a player joins the server. */
public class PlayerJoinEvent extends Event {

    private static final HandlerList handlers = new HandlerList();

    private final Player player;

    /**
     * Takes only the player and keeps no join message, unlike Bukkit, whose constructor also takes
     * the join message.
     */
    public PlayerJoinEvent(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }

    @Override
    public HandlerList getHandlers() {
        return handlers;
    }

    public static HandlerList getHandlerList() {
        return handlers;
    }
}
