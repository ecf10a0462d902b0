/*
 * Keeps a static list of enabled soft-dependency hooks and drives their lifecycle. init logs
 * whether each soft dependency is present, enables every candidate hook whose canRegister returns
 * true, then registers the join listener. handleJoin forwards each player join to the enabled
 * hooks. shutdown disables and clears the hooks and unregisters the listener, and reload runs
 * shutdown before init so both start empty.
 */
package dev.quadevia.aevum.hook;

import dev.quadevia.aevum.Aevum;
import dev.quadevia.aevum.hook.papi.PlaceholderHook;
import dev.quadevia.aevum.utils.SoftDependency;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.entity.Player;
import org.bukkit.event.HandlerList;

/**
 * Central registry and lifecycle manager for soft-dependency hooks.
 * <p>
 * Hooks are kept as an explicit list and checked with
 * {@link Hook#canRegister()} before they are enabled.
 * </p>
 */
public final class HookManager {

    /**
     * Holds only hooks whose enable call returned without throwing; handleJoin and shutdown
     * iterate it.
     */
    private static final List<Hook> active = new ArrayList<>();
    private static HookJoinListener joinListener;

    private HookManager() {}

    /** Initializes all hooks that can register. */
    public static void init() {
        Aevum plugin = Aevum.getInstance();
        logSoftDependencies(plugin);

        List<Hook> all = List.of(
                new PlaceholderHook()
        );

        for (Hook hook : all) {
            try {
                // A hook that cannot register is skipped without a log line and never enabled or
                // added.
                if (!hook.canRegister()) continue;

                hook.enable();
                active.add(hook);
                plugin.getLogger().info("Hook enabled: " + hook.id());
            } catch (Throwable t) {
                plugin.getLogger().warning("Failed to enable hook '" + hook.id() + "': " + t.getMessage());
            }
        }

        joinListener = new HookJoinListener();
        plugin.getServer().getPluginManager()
                .registerEvents(joinListener, plugin);
    }

    private static void logSoftDependencies(Aevum plugin) {
        StringBuilder sb = new StringBuilder("Soft dependencies:");
        for (SoftDependency dependency : SoftDependency.values()) {
            sb.append(' ')
                    .append(dependency.pluginName())
                    .append(dependency.isPresent() ? " ✓" : " ✗");
        }
        plugin.getLogger().info(sb.toString());
    }

    /** Unregisters listeners and disables active hooks. */
    public static void shutdown() {
        for (Hook hook : active) {
            // Errors are swallowed so every active hook still gets its disable call.
            try { hook.disable(); } catch (Throwable ignored) {}
        }
        active.clear();

        // Null when init has not run since the last shutdown.
        if (joinListener != null) {
            HandlerList.unregisterAll(joinListener);
            joinListener = null;
        }
    }

    /** Full reload: shutdown + init. */
    public static void reload() {
        shutdown();
        init();
    }

    static void handleJoin(Player player) {
        for (Hook hook : active) {
            safe(hook, () -> hook.onJoin(player));
        }
    }

    /**
     * Isolates one hook's failure so the remaining hooks still receive the join.
     */
    private static void safe(Hook hook, Runnable action) {
        try {
            action.run();
        } catch (Throwable t) {
            Aevum.getInstance().getLogger().warning(
                    "Hook '" + hook.id() + "' error: " + t.getMessage());
        }
    }
}
