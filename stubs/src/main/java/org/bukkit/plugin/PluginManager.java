// Stand-in for the Bukkit API (no registry here serves it): only the members that Aevum calls.
package org.bukkit.plugin;

import org.bukkit.event.Event;
import org.bukkit.event.Listener;

/** Knows the loaded plugins and dispatches events; the host implements it. */
public interface PluginManager {

    Plugin getPlugin(String name);

    boolean isPluginEnabled(String name);

    /** Registers every {@code @EventHandler} method of a listener. */
    void registerEvents(Listener listener, Plugin plugin);

    void callEvent(Event event);
}
