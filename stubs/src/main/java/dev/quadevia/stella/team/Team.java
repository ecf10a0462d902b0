// Stand-in for Stella, the maker's team plugin (no registry here serves it): only the members that Aevum calls.
package dev.quadevia.stella.team;

import java.util.Set;
import java.util.UUID;

/** A team: its id and its members. */
public final class Team {

    private final String id;
    private final Set<UUID> members;

    public Team(String id, Set<UUID> members) {
        this.id = id;
        this.members = Set.copyOf(members);
    }

    public String getId() {
        return id;
    }

    public Set<UUID> getMembers() {
        return members;
    }
}
