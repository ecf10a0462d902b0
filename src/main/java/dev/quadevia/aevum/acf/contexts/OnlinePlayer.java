/*
 * Deprecated alias that adds nothing to the bukkit contexts OnlinePlayer it extends.
 */
package dev.quadevia.aevum.acf.contexts;

import org.bukkit.entity.Player;

/**
 * @see dev.quadevia.aevum.acf.bukkit.contexts.OnlinePlayer
 */
@Deprecated
public class OnlinePlayer extends dev.quadevia.aevum.acf.bukkit.contexts.OnlinePlayer {

    public OnlinePlayer(Player player) {
        // Passes the player straight to the parent constructor.
        super(player);
    }
}
