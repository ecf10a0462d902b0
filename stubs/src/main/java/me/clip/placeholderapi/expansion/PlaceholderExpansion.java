// Stand-in for PlaceholderAPI (no registry here serves it): only the members that Aevum calls.
package me.clip.placeholderapi.expansion;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.OfflinePlayer;

/** A set of placeholders under one identifier, answered by {@link #onRequest}. */
public abstract class PlaceholderExpansion {

    public abstract String getIdentifier();

    public abstract String getAuthor();

    public abstract String getVersion();

    /** Whether the expansion stays registered across PlaceholderAPI reloads. */
    public boolean persist() {
        return false;
    }

    /** The value of {@code %identifier_params%} for a player, or null when unknown. */
    public String onRequest(OfflinePlayer player, String params) {
        return null;
    }

    /** Makes the expansion answer its placeholders; false when the identifier is taken. */
    public boolean register() {
        return PlaceholderAPI.registerExpansion(this);
    }
}
