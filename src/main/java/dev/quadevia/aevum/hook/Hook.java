package dev.quadevia.aevum.hook;

import org.bukkit.entity.Player;

/**
 * Base class for a soft-dependency integration (PlaceholderAPI, ...).
 */
@SuppressWarnings("unused")
public abstract class Hook {

    /** Unique identifier for this hook. */
    public abstract String id();

    /** Returns true when the underlying plugin is installed and ready. */
    public abstract boolean canRegister();

    /** Activates the hook. Only called when {@link #canRegister()} is true. */
    public void enable() {
        // no-op by default
    }

    /** Deactivates the hook and releases its resources. */
    public void disable() {
        // no-op by default
    }

    /** Optional per-join handling. */
    public void onJoin(Player player) {
        // no-op by default
    }
}
