// Stand-in for ACF (Aikar's command framework, relocated to dev.quadevia.aevum.acf), which no registry here serves: a resolved online player argument.
package dev.quadevia.aevum.acf.bukkit.contexts;

import org.bukkit.entity.Player;

/** An online player given as an argument. */
public class OnlinePlayer {

    public final Player player;

    public OnlinePlayer(Player player) {
        this.player = player;
    }

    public Player getPlayer() {
        return player;
    }
}
