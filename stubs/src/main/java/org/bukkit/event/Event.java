// Stand-in for the Bukkit API (no registry here serves it): only the members that Aevum calls.
package org.bukkit.event;

/** Something that happens on the server; listeners are kept in the event's {@link HandlerList}. */
public abstract class Event {

    public abstract HandlerList getHandlers();

    public String getEventName() {
        return getClass().getSimpleName();
    }
}
