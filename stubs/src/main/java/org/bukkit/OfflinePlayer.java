// Stand-in for the Bukkit API (no registry here serves it): only the members that Aevum calls.
package org.bukkit;

import java.util.UUID;

/** A player who may or may not be online. */
public interface OfflinePlayer {

    /** The player's name, or null when the server never saw this player. */
    String getName();

    UUID getUniqueId();
}
