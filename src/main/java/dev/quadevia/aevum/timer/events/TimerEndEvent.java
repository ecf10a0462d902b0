/*
 * Bukkit event that carries the name, scope and owner label of a timer that ended. All three are
 * fixed when the event is constructed.
 */
package dev.quadevia.aevum.timer.events;

import dev.quadevia.aevum.scope.Scope;

import org.bukkit.event.Event;
import org.bukkit.event.HandlerList;

public class TimerEndEvent extends Event {
    /**
     * Bukkit expects getHandlers and the static getHandlerList to return this one shared list for
     * every instance.
     */
    private static final HandlerList handlers = new HandlerList();

    private final String name;
    private final Scope scope;
    private final String owner;

    public TimerEndEvent(String name, Scope scope, String owner) {
        this.name = name;
        this.scope = scope;
        this.owner = owner;
    }

    public String getName() { return name; }
    public Scope getScope() { return scope; }
    /** Target label. */
    public String getOwner() { return owner; }

    @Override public HandlerList getHandlers() { return handlers; }
    public static HandlerList getHandlerList() { return handlers; }
}
