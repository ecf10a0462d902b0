package dev.quadevia.aevum.hook.stella;

import dev.quadevia.aevum.utils.SoftDependency;
import dev.quadevia.stella.api.StellaAPI;
import dev.quadevia.stella.team.Team;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;

/**
 * Thin, defensive wrapper over Stella's team API.
 * <p>
 * Every call into {@code dev.quadevia.stella.api.StellaAPI} is guarded by
 * {@link #available()}, so without Stella installed the methods return
 * empty results instead of touching the API.
 * </p>
 */
public final class Teams {

    private Teams() {}

    /** True when Stella is installed and its API can be used. */
    public static boolean available() {
        return SoftDependency.STELLA.isPresent();
    }

    public static boolean exists(String teamId) {
        // Short-circuits so StellaAPI is never called when Stella is absent.
        return available() && StellaAPI.teamExists(teamId);
    }

    public static List<String> ids() {
        return available() ? StellaAPI.getTeamIds() : List.of();
    }

    /** The player's main team id, or null for teamless / unavailable. */
    public static String mainTeam(UUID player) {
        if (!available()) return null;
        Team team = StellaAPI.getMainTeam(player);
        return team != null ? team.getId() : null;
    }

    /**
     * A missing Stella install and an unknown team both give an empty set.
     */
    public static Set<UUID> members(String teamId) {
        if (!available()) return Set.of();
        Team team = StellaAPI.getTeam(teamId);
        return team != null ? team.getMembers() : Set.of();
    }

    /**
     * Offline members are dropped, and a new mutable set is built on every call.
     */
    public static Set<Player> onlineMembers(String teamId) {
        Set<Player> online = new HashSet<>();
        for (UUID uuid : members(teamId)) {
            Player player = Bukkit.getPlayer(uuid);
            if (player != null) online.add(player);
        }
        return online;
    }
}
