/*
 * Bukkit event that records a mark placed on a timer: the timer's name, scope and owner, plus the
 * mark's label and its two time values. All of these are fixed when the event is constructed.
 */
package dev.quadevia.aevum.timer.events;

import dev.quadevia.aevum.scope.Scope;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class TimerMarkEvent extends Event {
    /**
     * Shared by every instance, and returned by both getHandlers and the static getHandlerList, as
     * Bukkit requires.
     */
    private static final HandlerList handlers = new HandlerList();

    private final String name;
    private final Scope scope;
    private final String owner;
    private final String label;
    private final long seconds;
    /**
     * This value is in milliseconds while seconds is in seconds. The class stores both as given
     * and never converts one into the other.
     */
    private final long epochMillis;

    public TimerMarkEvent(String name, Scope scope, String owner,
                          String label, long seconds, long epochMillis) {
        this.name = name;
        this.scope = scope;
        this.owner = owner;
        this.label = label;
        this.seconds = seconds;
        this.epochMillis = epochMillis;
    }

    public String getName() { return name; }
    public Scope getScope() { return scope; }
    public String getOwner() { return owner; }
    public String getLabel() { return label; }
    public long getSeconds() { return seconds; }
    public long getEpochMillis() { return epochMillis; }

    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
