package dev.quadevia.aevum.scope;

import dev.quadevia.aevum.acf.InvalidCommandArgument;
import dev.quadevia.aevum.hook.stella.Teams;
import dev.quadevia.aevum.utils.ChatUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;

/**
 * Turns command arguments into one or more {@link ScopedId}s.
 * <p>
 * Every failure is raised as an {@link InvalidCommandArgument} with a
 * localized message and without the command's syntax help.
 * </p>
 */
public final class ScopeResolver {

    private ScopeResolver() {}

    /**
     * Whether {@code target} is the wildcard that fans out to "every".
     * Accepts {@code @all} and {@code *}.
     */
    public static boolean isAll(String target) {
        // "@all" matches in any case; "*" matches only itself.
        return target != null
                && (target.equalsIgnoreCase("@all") || target.equals("*"));
    }

    /**
     * Resolves the ids affected by a creating command.
     *
     * @param name   clock name
     * @param scope  scope flag
     * @param target explicit target, or null when omitted
     * @param sender command sender
     * @return every id to create (more than one with {@code @all})
     */
    public static List<ScopedId> resolveCreate(String name, Scope scope,
                                               String target, CommandSender sender) {
        List<ScopedId> out = new ArrayList<>();

        switch (scope) {
            // Global clocks ignore both target and sender.
            case GLOBAL -> out.add(ScopedId.global(name));

            case PLAYER -> {
                if (target == null) {
                    throw error("error.target_required", name, null);
                }
                if (isAll(target)) {
                    // Only online players get a clock; with nobody online the list is empty and no
                    // error is raised.
                    for (Player p : Bukkit.getOnlinePlayers()) {
                        out.add(ScopedId.player(name, p.getUniqueId()));
                    }
                } else {
                    Player p = requireOnline(name, target);
                    out.add(ScopedId.player(name, p.getUniqueId()));
                }
            }

            case TEAM -> {
                // Checked before the target so a missing Stella is reported even when no target
                // was given.
                if (!Teams.available()) {
                    throw error("error.stella_missing", name, null);
                }
                if (target == null) {
                    throw error("error.target_required", name, null);
                }
                if (isAll(target)) {
                    // Yields an empty list when no teams exist.
                    for (String id : Teams.ids()) {
                        out.add(ScopedId.team(name, id));
                    }
                } else {
                    if (!Teams.exists(target)) {
                        throw error("error.team_not_found", name, target);
                    }
                    out.add(ScopedId.team(name, target));
                }
            }
        }

        return out;
    }

    /**
     * Resolves which stored keys an action applies to.
     *
     * @param sender       command sender
     * @param existingKeys list of stored keys (for @all)
     * @return the keys to act on
     */
    public static List<String> resolveKeys(String name, Scope scope,
                                           String target, CommandSender sender,
                                           List<String> existingKeys) {
        List<String> out = new ArrayList<>();

        switch (scope) {
            case GLOBAL -> out.add(ScopedId.global(name).key());

            case PLAYER -> {
                // Unlike resolveCreate, "@all" takes existingKeys as given without filtering, so
                // that list must already hold exactly the keys to act on.
                if (isAll(target)) {
                    out.addAll(existingKeys);
                } else if (target != null) {
                    Player p = requireOnline(name, target);
                    out.add(ScopedId.player(name, p.getUniqueId()).key());
                } else if (sender instanceof Player p) {
                    out.add(ScopedId.player(name, p.getUniqueId()).key());
                } else {
                    throw error("error.console_target", name, null);
                }
            }

            case TEAM -> {
                if (isAll(target)) {
                    out.addAll(existingKeys);
                } else if (target != null) {
                    if (!Teams.exists(target)) {
                        throw error("error.team_not_found", name, target);
                    }
                    out.add(ScopedId.team(name, target).key());
                } else if (sender instanceof Player p) {
                    // Without a target the sender's main team is used, and a teamless player is an
                    // error.
                    String team = Teams.mainTeam(p.getUniqueId());
                    if (team == null) {
                        throw error("error.no_team", name, null);
                    }
                    out.add(ScopedId.team(name, team).key());
                } else {
                    throw error("error.console_target", name, null);
                }
            }
        }

        return out;
    }

    private static Player requireOnline(String name, String target) {
        // Exact, online-only name match: offline players cannot be targeted by name.
        Player player = Bukkit.getPlayerExact(target);
        if (player == null) {
            throw error("error.player_offline", name, target);
        }
        return player;
    }

    /** Short human label for a key's owner, for list output. */
    public static String ownerLabel(String key) {
        ScopedId id = ScopedId.parse(key);
        // Example: a PLAYER key gives " (name)" using the last known player name, or the raw UUID
        // when no name is known.
        return switch (id.scope()) {
            case GLOBAL -> "";
            case PLAYER -> " (" + playerName(id.owner()) + ")";
            case TEAM -> " (" + id.owner() + ")";
        };
    }

    private static String playerName(String uuid) {
        // UUID.fromString throws on a malformed owner, so only keys built through ScopedId.player
        // belong here.
        String name = Bukkit.getOfflinePlayer(UUID.fromString(uuid)).getName();
        return name != null ? name : uuid;
    }

    /**
     * A null name or target becomes empty text in the message.
     */
    private static InvalidCommandArgument error(String path, String name, String target) {
        String message = ChatUtils.message(path,
                "%name%", name != null ? name : "",
                "%target%", target != null ? target : "");
        return new InvalidCommandArgument(message, false);
    }
}
