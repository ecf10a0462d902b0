package dev.quadevia.aevum.stopwatch.models;

import dev.quadevia.aevum.mark.Mark;

import java.util.HashMap;
import java.util.Map;

/**
 * Represents a single stopwatch instance that tracks elapsed whole seconds, pauses and named marks.
 */
public class Stopwatch {

    /**
     * Epoch millis chosen so that elapsed equals now minus startTime minus totalPausedDuration; 0
     * also serves as the never-anchored marker in getElapsedTime.
     */
    private long startTime;
    /**
     * The instant the clock froze: either the last pause or, for the offset constructor and
     * addTime/removeTime on an unanchored stopwatch, the moment of pre-loading.
     */
    private long pausedTime;
    private long totalPausedDuration;
    private boolean running;
    private boolean paused;
    /** True once the stopwatch has been started at least once (or pre-loaded with an offset). */
    private boolean initialized;
    private final Map<String, Mark> marks = new HashMap<>();

    /** Constructs a stopwatch with no initial offset. Must be started before use. */
    public Stopwatch() {
        this.startTime = 0;
        this.pausedTime = 0;
        this.totalPausedDuration = 0;
        this.running = false;
        this.paused = false;
        this.initialized = false;
    }

    /**
     * Constructs a stopwatch pre-loaded with a time offset. The offset walks the start time into the
     * past in seconds so the stopwatch resumes at that elapsed value instead of zero. It still has to
     * be started; {@link #start()} keeps the offset, and the time until then does not count.
     *
     * @param offsetSeconds seconds to pre-load; the elapsed time will start from this value.
     */
    public Stopwatch(long offsetSeconds) {
        this.pausedTime = System.currentTimeMillis();
        // With an offset of 90, startTime is pausedTime minus 90000. start() then adds now minus
        // pausedTime to totalPausedDuration, leaving exactly 90000 ms, which reads as 90 seconds.
        this.startTime = pausedTime - (offsetSeconds * 1000L);
        this.totalPausedDuration = 0;
        this.running = false;
        this.paused = false;
        this.initialized = true;
    }

    /** Starts the stopwatch, or resumes it if it was paused. No-op when already running. */
    public void start() {
        if (running && !paused) {
            return;
        }
        if (paused) {
            totalPausedDuration += System.currentTimeMillis() - pausedTime;
            paused = false;
        } else if (!initialized) {
            // First-ever real start (no offset constructor). Anchor the clock at now.
            startTime = System.currentTimeMillis();
            totalPausedDuration = 0;
        } else if (!running) {
            // Pre-loaded while not running: the clock stood still at pausedTime until now.
            totalPausedDuration += System.currentTimeMillis() - pausedTime;
        }
        initialized = true;
        running = true;
    }

    /**
     * Pauses the stopwatch. Effective only if the stopwatch is currently running (not paused or stopped).
     */
    public void pause() {
        if (!running || paused) {
            return;
        }
        pausedTime = System.currentTimeMillis();
        paused = true;
    }

    /**
     * Stops the stopwatch completely and clears state. Subsequent pause/reset calls are no-ops.
     * Must call {@link #start()} again to reuse this stopwatch.
     */
    public void stop() {
        // pausedTime and marks are left as they were; clearing initialized makes the next start
        // anchor at the current time.
        running = false;
        paused = false;
        initialized = false;
        startTime = 0;
        totalPausedDuration = 0;
    }

    /**
     * Resets the stopwatch to zero while preserving run state.
     * If running, stays running; if paused, stays paused.
     */
    public void reset() {
        // A stopped stopwatch stays stopped. A paused one is restarted and paused at once, so it
        // reads 0 with a fresh pausedTime.
        boolean wasActive = running;
        boolean wasPaused = paused;
        stop();
        if (wasActive) {
            start();
            if (wasPaused) {
                pause();
            }
        }
    }

    /** Adds time (seconds) by moving the start time further into the past. */
    public void addTime(long seconds) {
        // Unanchored (new or stopped): pausedTime equals startTime, so a later start() counts the
        // gap as paused time and only the added seconds remain.
        if (!initialized) {
            // Not anchored yet: count from now so the added seconds become the elapsed time.
            startTime = System.currentTimeMillis();
            pausedTime = startTime;
        }
        startTime -= (seconds * 1000L);
        initialized = true;
    }

    /** Removes time (seconds), never moving elapsed below zero. */
    public void removeTime(long seconds) {
        if (!initialized) {
            startTime = System.currentTimeMillis();
            pausedTime = startTime;
        }
        startTime += (seconds * 1000L);
        // While paused or stopped, the frozen pausedTime stands in for now, so the clamp matches
        // what getElapsedTime would report.
        long now = paused || !running ? pausedTime : System.currentTimeMillis();
        // The startTime at which elapsed is exactly 0. At 40 s elapsed, removeTime(100) clamps to
        // it and the result is 0, not -60.
        long zeroPoint = now - totalPausedDuration;
        if (startTime > zeroPoint) {
            startTime = zeroPoint;
        }
        initialized = true;
    }

    /** Sets the elapsed time to an exact number of seconds. */
    public void setElapsed(long seconds) {
        // Uses the frozen instant when not running; start() later adds the gap since pausedTime to
        // totalPausedDuration, so the set value is kept.
        long now = paused || !running ? pausedTime : System.currentTimeMillis();
        startTime = now - totalPausedDuration - (seconds * 1000L);
        initialized = true;
    }

    /** Whether the stopwatch is currently running. */
    public boolean isRunning() {
        return running && !paused;
    }

    /** Whether the stopwatch is currently paused. */
    public boolean isPaused() {
        return paused;
    }

    /** Elapsed whole seconds since the stopwatch was started. */
    public long getElapsedTime() {
        if (!running && startTime == 0) {
            return 0;
        }
        if (paused) {
            return (pausedTime - startTime - totalPausedDuration) / 1000L;
        }
        if (running) {
            // Integer division truncates, so 1999 ms reads as 1 second.
            return (System.currentTimeMillis() - startTime - totalPausedDuration) / 1000L;
        }
        // A stopped stopwatch reports 0 even when pre-loaded or given added time; the value shows
        // only once it is started.
        return 0;
    }

    /** Records a named Mark at the current elapsed time. */
    public Mark mark(String label) {
        Mark mark = new Mark(getElapsedTime(), System.currentTimeMillis());
        // Reusing a label replaces the earlier mark.
        marks.put(label, mark);
        return mark;
    }

    /** The Mark recorded under a label, or null when none was recorded. */
    public Mark getMark(String label) {
        return marks.get(label);
    }

    /** All Marks recorded so far, as a copy keyed by label. */
    public Map<String, Mark> getMarks() {
        return new HashMap<>(marks);
    }

    /**
     * Stores a given mark without recomputing elapsed time. A later call with the same label
     * replaces the earlier mark.
     *
     * @param label mark label.
     * @param mark  mark to store.
     */
    public void putMark(String label, Mark mark) {
        marks.put(label, mark);
    }

    /** Removes a single Mark by label, returning whether it existed. */
    public boolean removeMark(String label) {
        return marks.remove(label) != null;
    }

    /** Removes every recorded Mark. */
    public void clearMarks() {
        marks.clear();
    }

    /** Formats a duration in seconds as {@code HH:MM:SS} or {@code MM:SS}. */
    public static String formatTime(long seconds) {
        // 3725 gives 01:02:05 and 125 gives 02:05. Hours are not capped at 24, so 90000 gives
        // 25:00:00.
        long hours = seconds / 3600;
        long minutes = (seconds % 3600) / 60;
        long secs = seconds % 60;
        if (hours > 0) {
            return String.format("%02d:%02d:%02d", hours, minutes, secs);
        }
        return String.format("%02d:%02d", minutes, secs);
    }
}
