/*
 * Bukkit event for a timer start. It carries the timer's name, scope, owner label and duration,
 * all fixed at construction and exposed through getters.
 */
package dev.quadevia.aevum.timer.events;

import dev.quadevia.aevum.scope.Scope;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired when a named timer starts. */
public class TimerStartEvent extends Event {
    /**
     * A single list shared by every instance and returned by both handler accessors, as Bukkit's
     * event registration requires.
     */
    private static final HandlerList handlers = new HandlerList();

    private final String name;
    private final Scope scope;
    private final String owner;
    /**
     * Stored in seconds exactly as passed to the constructor, with no check on its range.
     */
    private final long durationSeconds;

    public TimerStartEvent(String name, Scope scope, String owner, long durationSeconds) {
        this.name = name;
        this.scope = scope;
        this.owner = owner;
        this.durationSeconds = durationSeconds;
    }

    public String getName() { return name; }
    public Scope getScope() { return scope; }
    /** Target label. */
    public String getOwner() { return owner; }
    public long getDurationSeconds() { return durationSeconds; }

    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
