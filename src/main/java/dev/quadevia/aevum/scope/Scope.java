package dev.quadevia.aevum.scope;

/** Who owns a timer or stopwatch. Team scope needs Stella. */
public enum Scope {
    GLOBAL, PLAYER, TEAM;

    /** Parses a scope token as accepted on the command line. */
    public static Scope parse(String value) {
        // An omitted token defaults to GLOBAL, while an unrecognised token returns null.
        if (value == null) return GLOBAL;
        return switch (value.toLowerCase()) {
            case "global" -> GLOBAL;
            case "player" -> PLAYER;
            case "team" -> TEAM;
            default -> null;
        };
    }
}
