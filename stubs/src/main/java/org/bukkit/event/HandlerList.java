// Stand-in for the Bukkit API (no registry here serves it): only the members that Aevum calls.
package org.bukkit.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.RegisteredListener;

/** The listeners of one event type, called in order of priority. */
public class HandlerList {

    private static final List<HandlerList> ALL = new ArrayList<>();

    private final List<RegisteredListener> listeners = new ArrayList<>();

    public HandlerList() {
        synchronized (ALL) {
            ALL.add(this);
        }
    }

    public synchronized void register(RegisteredListener listener) {
        listeners.add(listener);
        listeners.sort(Comparator.comparing(RegisteredListener::getPriority));
    }

    public synchronized RegisteredListener[] getRegisteredListeners() {
        return listeners.toArray(new RegisteredListener[0]);
    }

    /** Removes a listener from every event type. */
    public static void unregisterAll(Listener listener) {
        synchronized (ALL) {
            for (HandlerList list : ALL) {
                synchronized (list) {
                    list.listeners.removeIf(l -> l.getListener() == listener);
                }
            }
        }
    }

    /** Removes every listener of a plugin from every event type. */
    public static void unregisterAll(Plugin plugin) {
        synchronized (ALL) {
            for (HandlerList list : ALL) {
                synchronized (list) {
                    list.listeners.removeIf(l -> l.getPlugin() == plugin);
                }
            }
        }
    }
}
