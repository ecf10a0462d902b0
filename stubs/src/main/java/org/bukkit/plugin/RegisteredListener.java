// Stand-in for the Bukkit API (no registry here serves it): only the members that the host needs.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.bukkit.event.Event;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;

/** One {@code @EventHandler} method of a listener, registered for a plugin. */
public class RegisteredListener {

    private final Listener listener;
    private final Plugin plugin;
    private final EventPriority priority;
    private final Method method;

    public RegisteredListener(Listener listener, Plugin plugin, EventPriority priority, Method method) {
        this.listener = listener;
        this.plugin = plugin;
        this.priority = priority;
        this.method = method;
        method.setAccessible(true);
    }

    public Listener getListener() {
        return listener;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public EventPriority getPriority() {
        return priority;
    }

    /** Calls the handler method when the event is of the type it takes. */
    public void callEvent(Event event) throws InvocationTargetException, IllegalAccessException {
        if (method.getParameterTypes()[0].isInstance(event)) {
            method.invoke(listener, event);
        }
    }
}
