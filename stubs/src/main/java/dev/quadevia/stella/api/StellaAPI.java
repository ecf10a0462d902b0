// Stand-in for Stella, the maker's team plugin (no registry here serves it): an in-memory list of teams
// that the host fills.
package dev.quadevia.stella.api;

import dev.quadevia.stella.team.Team;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/** Static access to the teams. */
public final class StellaAPI {

    private static final Map<String, Team> teams = new LinkedHashMap<>();

    private StellaAPI() {}

    /** Adds a team, or replaces the one with the same id; the host's {@code team} word calls it. */
    public static synchronized void putTeam(Team team) {
        teams.put(team.getId(), team);
    }

    /** Forgets every team; the host calls it when Stella is disabled. */
    public static synchronized void clear() {
        teams.clear();
    }

    public static synchronized boolean teamExists(String id) {
        return teams.containsKey(id);
    }

    public static synchronized List<String> getTeamIds() {
        return new ArrayList<>(teams.keySet());
    }

    public static synchronized Team getTeam(String id) {
        return teams.get(id);
    }

    /** The first team, in the order they were made, that has the player; null when none has. */
    public static synchronized Team getMainTeam(UUID player) {
        for (Team team : teams.values()) {
            if (team.getMembers().contains(player)) return team;
        }
        return null;
    }
}
