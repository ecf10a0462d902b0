package dev.quadevia.aevum.stopwatch.managers;

import dev.quadevia.aevum.Aevum;
import dev.quadevia.aevum.action.ActionManager;
import dev.quadevia.aevum.api.StopwatchTickHandler;
import dev.quadevia.aevum.hook.stella.Teams;
import dev.quadevia.aevum.mark.Mark;
import dev.quadevia.aevum.scope.Scope;
import dev.quadevia.aevum.scope.ScopedId;
import dev.quadevia.aevum.stopwatch.events.StopwatchMarkEvent;
import dev.quadevia.aevum.stopwatch.events.StopwatchStartEvent;
import dev.quadevia.aevum.stopwatch.events.StopwatchTickEvent;
import dev.quadevia.aevum.stopwatch.models.Stopwatch;
import dev.quadevia.aevum.utils.TimeUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.scheduler.BukkitRunnable;
import org.bukkit.scheduler.BukkitTask;

/**
 * The single stopwatch engine.
 *
 * <p>Every stopwatch is one {@link Stopwatch} stored under its composite key ({@link ScopedId}).
 * A single repeating task polls all running stopwatches and, once per elapsed second, fires the
 * {@code stopwatch} action trigger with {@code %seconds%}/{@code %time%} placeholders, a
 * {@link StopwatchTickEvent} and the registered tick handlers.
 */
public class StopwatchManager {

    /**
     * Five server ticks, so at the nominal 20 ticks per second the poll runs four times a second
     * and a new elapsed second is noticed within about a quarter second.
     */
    private static final long TICK_PERIOD = 5L;
    private static final Map<String, Stopwatch> stopwatches = new HashMap<>();
    private static final Map<String, Scope> scopeByName = new HashMap<>();
    private static final Map<String, Long> lastFiredSecond = new HashMap<>();
    /** The tick task that advances running stopwatches; cancelled on {@link #shutdown()}. */
    private static BukkitTask tickTask;
    /** Programmatic (addon) tick listeners. */
    private static final List<StopwatchTickHandler> tickHandlers = new ArrayList<>();

    /** Starts the stopwatch tick driver. */
    public static void init() {
        tickTask = new BukkitRunnable() {
            @Override
            public void run() {
                updateStopwatches();
            }
        }.runTaskTimer(Aevum.getInstance(), TICK_PERIOD, TICK_PERIOD);
    }

    /** Stops the tick loop and clears all stopwatch state. */
    public static void shutdown() {
        if (tickTask != null) {
            tickTask.cancel();
            tickTask = null;
        }
        stopwatches.clear();
        scopeByName.clear();
        lastFiredSecond.clear();
    }

    /**
     * Creates a started stopwatch for an id's composite key (if not already present) and remembers
     * the name to scope mapping.
     */
    public static void createStopwatch(ScopedId id) {
        createStopwatch(id, 0);
    }

    /**
     * Creates a started stopwatch for an id pre-loaded with a time offset. The offset walks the start
     * time into the past in seconds so it resumes at that second instead of zero. Does nothing if the
     * key already exists.
     */
    public static void createStopwatch(ScopedId id, long offsetSeconds) {
        String key = id.key();
        // A duplicate key is ignored completely: no offset is applied, the name's scope is not
        // updated and no start event fires.
        if (stopwatches.containsKey(key)) {
            return;
        }
        // A zero or negative offset falls back to the plain constructor, so it starts at zero.
        Stopwatch stopwatch = offsetSeconds > 0 ? new Stopwatch(offsetSeconds) : new Stopwatch();
        stopwatch.start();
        stopwatches.put(key, stopwatch);
        // Overwrites the scope for this name, so keyFor resolves using the scope of the most
        // recently created stopwatch with this name.
        scopeByName.put(id.name(), id.scope());
        // Fired only after the stopwatch is stored, so listeners can already look it up.
        Bukkit.getPluginManager().callEvent(new StopwatchStartEvent(id.name(), id.scope(), id.owner()));
    }

    // ----- id resolution -----

    /** The scope a stopwatch was created with, or null when no stopwatch with that name exists. */
    public static Scope getScope(String name) {
        return scopeByName.get(name);
    }

    /** True when any stopwatch with this name exists. */
    public static boolean nameExists(String name) {
        return scopeByName.containsKey(name);
    }

    /** Every stopwatch key registered under a name (across scopes). */
    public static List<String> keysForName(String name) {
        // Linear scan that parses every key; cost grows with the total number of stopwatches.
        List<String> out = new ArrayList<>();
        for (String key : stopwatches.keySet()) {
            if (ScopedId.parse(key).name().equals(name)) {
                out.add(key);
            }
        }
        return out;
    }

    /**
     * Resolves the stopwatch key for a name using the scope it was created with, or null when the
     * name is unknown, the scope needs a player and none was supplied, or the player has no team.
     */
    public static String keyFor(String name, UUID player) {
        Scope scope = scopeByName.get(name);
        if (scope == null) {
            return null;
        }
        return switch (scope) {
            case GLOBAL -> ScopedId.global(name).key();
            case PLAYER -> player == null ? null : ScopedId.player(name, player).key();
            case TEAM -> {
                if (player == null) {
                    yield null;
                }
                String team = Teams.mainTeam(player);
                yield team == null ? null : ScopedId.team(name, team).key();
            }
        };
    }

    /**
     * Registers a programmatic stopwatch tick handler. It is invoked on the main thread once per
     * running stopwatch per elapsed second with the resolved {@link ScopedId} and elapsed seconds.
     * Null handlers are ignored.
     */
    public static void addTickHandler(StopwatchTickHandler handler) {
        if (handler != null) {
            tickHandlers.add(handler);
        }
    }

    /** Removes a previously registered programmatic tick handler. */
    public static void removeTickHandler(StopwatchTickHandler handler) {
        tickHandlers.remove(handler);
    }

    // ----- core management -----

    public static void removeStopwatch(String key) {
        // Unknown keys leave every map untouched.
        if (stopwatches.remove(key) == null) {
            return;
        }
        // Dropped so a stopwatch later recreated under the same key fires its first second again.
        lastFiredSecond.remove(key);
        String name = ScopedId.parse(key).name();
        // Runs after the removal, so the removed key is not counted among the remaining ones.
        List<String> rest = keysForName(name);
        if (rest.isEmpty()) {
            scopeByName.remove(name);
        } else {
            // The name falls back to the scope of whichever remaining key the HashMap yields
            // first, which is not a defined order.
            scopeByName.put(name, ScopedId.parse(rest.get(0)).scope());
        }
    }

    public static void addTime(String key, long seconds) {
        Stopwatch stopwatch = stopwatches.get(key);
        if (stopwatch != null) {
            stopwatch.addTime(seconds);
        }
    }

    public static void removeTime(String key, long seconds) {
        Stopwatch stopwatch = stopwatches.get(key);
        if (stopwatch != null) {
            stopwatch.removeTime(seconds);
        }
    }

    public static void setElapsed(String key, long seconds) {
        Stopwatch stopwatch = stopwatches.get(key);
        if (stopwatch != null) {
            stopwatch.setElapsed(seconds);
        }
    }

    /**
     * Records a named Mark at the stopwatch current elapsed time for an instance.
     * Returns the mark, or null when the stopwatch does not exist in this scope.
     */
    public static Mark mark(String key, String label) {
        Stopwatch stopwatch = stopwatches.get(key);
        if (stopwatch == null) {
            return null;
        }
        Mark mark = stopwatch.mark(label);
        // The mark also surfaces as a trigger with its own elapsed/epoch data.
        ScopedId id = ScopedId.parse(key);
        Bukkit.getPluginManager().callEvent(new StopwatchMarkEvent(id.name(), id.scope(), id.owner(),
                label, mark.seconds(), mark.epochMillis()));
        // %id%, %stopwatch% and %name% are aliases for the same name, and %time% and %mark_time%
        // carry the same formatted value.
        Map<String, String> context = new HashMap<>();
        context.put("%event%", "mark");
        context.put("%id%", id.name());
        context.put("%stopwatch%", id.name());
        context.put("%name%", id.name());
        context.put("%mark%", label);
        context.put("%seconds%", String.valueOf(mark.seconds()));
        context.put("%time%", TimeUtils.format(mark.seconds()));
        context.put("%mark_time%", TimeUtils.format(mark.seconds()));
        ActionManager.fire("stopwatch", id, context);
        return mark;
    }

    /**
     * -1 means either no stopwatch or no mark with this label, which keeps it distinct from a mark
     * taken at second 0.
     */
    public static long getMarkSeconds(String key, String label) {
        Stopwatch stopwatch = stopwatches.get(key);
        if (stopwatch == null) {
            return -1L;
        }
        Mark mark = stopwatch.getMark(label);
        return mark == null ? -1L : mark.seconds();
    }

    public static long getMarkEpoch(String key, String label) {
        Stopwatch stopwatch = stopwatches.get(key);
        if (stopwatch == null) {
            return -1L;
        }
        Mark mark = stopwatch.getMark(label);
        return mark == null ? -1L : mark.epochMillis();
    }

    public static Map<String, Mark> getMarks(String key) {
        Stopwatch stopwatch = stopwatches.get(key);
        // Either the empty immutable map or a copy, so changing the result never alters the stored
        // marks.
        return stopwatch == null ? Map.of() : stopwatch.getMarks();
    }

    /** Stores a given mark on a stopwatch instance under a label (see {@link Stopwatch#putMark}). */
    public static void putMark(String key, String label, Mark mark) {
        Stopwatch stopwatch = stopwatches.get(key);
        if (stopwatch != null) {
            stopwatch.putMark(label, mark);
        }
    }

    public static boolean removeMark(String key, String label) {
        Stopwatch stopwatch = stopwatches.get(key);
        return stopwatch != null && stopwatch.removeMark(label);
    }

    public static void clearMarks(String key) {
        Stopwatch stopwatch = stopwatches.get(key);
        if (stopwatch != null) {
            stopwatch.clearMarks();
        }
    }

    public static void startStopwatch(String key) {
        Stopwatch stopwatch = stopwatches.get(key);
        if (stopwatch != null) {
            stopwatch.start();
        }
    }

    public static void pauseStopwatch(String key) {
        Stopwatch stopwatch = stopwatches.get(key);
        if (stopwatch != null) {
            stopwatch.pause();
        }
    }

    public static void stopStopwatch(String key) {
        Stopwatch stopwatch = stopwatches.get(key);
        if (stopwatch != null) {
            stopwatch.stop();
        }
    }

    public static void resetStopwatch(String key) {
        Stopwatch stopwatch = stopwatches.get(key);
        if (stopwatch != null) {
            stopwatch.reset();
        }
    }

    public static long getElapsedTime(String key) {
        Stopwatch stopwatch = stopwatches.get(key);
        // An unknown key reads as 0, indistinguishable from a stopwatch at zero.
        if (stopwatch == null) {
            return 0;
        }
        return stopwatch.getElapsedTime();
    }

    public static String getFormattedTime(String key) {
        Stopwatch stopwatch = stopwatches.get(key);
        if (stopwatch == null) {
            // Same text formatTime(0) produces.
            return "00:00";
        }
        return Stopwatch.formatTime(stopwatch.getElapsedTime());
    }

    public static boolean isRunning(String key) {
        Stopwatch stopwatch = stopwatches.get(key);
        return stopwatch != null && stopwatch.isRunning();
    }

    public static boolean isPaused(String key) {
        Stopwatch stopwatch = stopwatches.get(key);
        return stopwatch != null && stopwatch.isPaused();
    }

    public static boolean exists(String key) {
        return stopwatches.containsKey(key);
    }

    public static Set<String> getKeys() {
        // A copy, so callers may remove stopwatches while iterating it.
        return new HashSet<>(stopwatches.keySet());
    }

    public static Set<String> getNames() {
        return new HashSet<>(scopeByName.keySet());
    }

    /**
     * Unlike shutdown, the tick task keeps running and simply polls an empty map.
     */
    public static void clearAll() {
        stopwatches.clear();
        scopeByName.clear();
        lastFiredSecond.clear();
    }

    // ----- tick driver -----

    /**
     * Polls every running stopwatch: when its elapsed second changed, fires the {@code stopwatch}
     * action trigger and the tick event with the stopwatch scope and elapsed seconds. Deduped per
     * stopwatch key so each elapsed second fires once.
     */
    private static void updateStopwatches() {
        // Iterates a copy because the actions, events and handlers fired below may create or
        // remove stopwatches during the loop.
        for (Map.Entry<String, Stopwatch> entry : new ArrayList<>(stopwatches.entrySet())) {
            String key = entry.getKey();
            Stopwatch stopwatch = entry.getValue();
            // Paused and stopped stopwatches keep their last fired second, so resuming within the
            // same second does not fire it twice.
            if (!stopwatch.isRunning()) {
                continue;
            }
            long seconds = stopwatch.getElapsedTime();
            Long last = lastFiredSecond.get(key);
            // Only equality is checked: any change fires, including a backwards jump after
            // removeTime or reset, but seconds skipped by addTime or a lagging server are never
            // fired individually. The null check comes first so the Long is never unboxed when
            // null.
            if (last != null && last == seconds) {
                continue;
            }
            lastFiredSecond.put(key, seconds);

            ScopedId id = ScopedId.parse(key);
            Map<String, String> context = new HashMap<>();
            context.put("%event%", "tick");
            context.put("%id%", id.name());
            context.put("%stopwatch%", id.name());
            context.put("%name%", id.name());
            context.put("%seconds%", String.valueOf(seconds));
            context.put("%time%", TimeUtils.format(seconds));
            ActionManager.fire("stopwatch", id, context);
            // Order per second: the action trigger, then the Bukkit tick event, then the
            // programmatic handlers.
            fireTick(id, seconds);
        }
    }

    /** Fires the per-second {@link StopwatchTickEvent} and invokes registered programmatic tick handlers. */
    private static void fireTick(ScopedId id, long elapsedSeconds) {
        Bukkit.getPluginManager().callEvent(new StopwatchTickEvent(id.name(), id.scope(), id.owner(), elapsedSeconds));
        // Iterates a copy so a handler may add or remove handlers, including itself, while being
        // called.
        for (StopwatchTickHandler handler : new ArrayList<>(tickHandlers)) {
            try {
                handler.onTick(id, elapsedSeconds);
            } catch (Throwable t) {
                Aevum.getInstance().getLogger().warning("Stopwatch tick handler error: " + t.getMessage());
            }
        }
    }
}
