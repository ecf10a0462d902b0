package dev.quadevia.aevum.scope;

import java.util.UUID;

/**
 * Identifies a timer or stopwatch together with its owner, mapped to a
 * single, unique storage key.
 * <p>
 * This is why the same {@code name} can coexist at several scopes: the
 * owner is baked into the key, so {@code GLOBAL/boss}, {@code PLAYER/boss}
 * and {@code TEAM/boss} are three distinct keys and do not collide.
 * </p>
 *
 * @param name  plugin-facing name
 * @param scope who owns it
 * @param owner player UUID or team id, or {@code null} when global
 */
public record ScopedId(String name, Scope scope, String owner) {

    public static ScopedId global(String name) {
        return new ScopedId(name, Scope.GLOBAL, null);
    }

    public static ScopedId player(String name, UUID player) {
        return new ScopedId(name, Scope.PLAYER, player.toString());
    }

    public static ScopedId team(String name, String teamId) {
        return new ScopedId(name, Scope.TEAM, teamId);
    }

    /** Unique storage key for this id. */
    public String key() {
        // Example: PLAYER scope with name boss gives "p:boss:<uuid>". Valid names contain no
        // colon, so the name always ends at the second colon.
        return switch (scope) {
            case GLOBAL -> "g:" + name;
            case PLAYER -> "p:" + name + ":" + owner;
            case TEAM -> "t:" + name + ":" + owner;
        };
    }

    /** Parses a key back into a {@link ScopedId}. */
    public static ScopedId parse(String key) {
        // Limit 3 keeps any further colons inside the owner. Any unknown prefix falls back to
        // GLOBAL, and a key with no colon throws on parts[1].
        String[] parts = key.split(":", 3);
        return switch (parts[0]) {
            case "p" -> new ScopedId(parts[1], Scope.PLAYER, parts[2]);
            case "t" -> new ScopedId(parts[1], Scope.TEAM, parts[2]);
            default -> new ScopedId(parts[1], Scope.GLOBAL, null);
        };
    }

    /** Names allow only letters, digits, underscore and hyphen. */
    public static boolean isValidName(String name) {
        // Excluding ':' is what keeps key() output parseable by parse().
        return name != null && name.matches("[A-Za-z0-9_-]+");
    }
}
