/*
 * Bukkit event raised on a timer tick. It carries the timer's name, scope and owner label, plus
 * the seconds remaining at that moment, all fixed at construction.
 */
package dev.quadevia.aevum.timer.events;

import dev.quadevia.aevum.scope.Scope;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

/** Fired on a timer tick, carrying the remaining seconds. */
public class TimerTickEvent extends Event {
    /**
     * The static list returned by both accessors, so Bukkit listeners registered for this class
     * see every tick event.
     */
    private static final HandlerList handlers = new HandlerList();

    private final String name;
    private final Scope scope;
    private final String owner;
    /**
     * A snapshot taken when the event is built, so it does not follow later changes to the timer.
     */
    private final long remainingSeconds;

    public TimerTickEvent(String name, Scope scope, String owner, long remainingSeconds) {
        this.name = name;
        this.scope = scope;
        this.owner = owner;
        this.remainingSeconds = remainingSeconds;
    }

    public String getName() { return name; }
    public Scope getScope() { return scope; }
    /** Target label. */
    public String getOwner() { return owner; }
    public long getRemainingSeconds() { return remainingSeconds; }

    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
