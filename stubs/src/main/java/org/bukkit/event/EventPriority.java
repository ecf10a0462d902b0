// Stand-in for the Bukkit API (no registry here serves it): only the members that Aevum calls.
package org.bukkit.event;

/** Order in which handlers run: lowest first, monitor last. */
public enum EventPriority {
    LOWEST, LOW, NORMAL, HIGH, HIGHEST, MONITOR
}
