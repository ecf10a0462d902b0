// Stand-in for the Bukkit API (no registry here serves it): only the members that Aevum calls.
package org.bukkit.scheduler;

import org.bukkit.plugin.Plugin;

/** Runs tasks on the server's main thread by ticks (20 a second), or off it. */
public interface BukkitScheduler {

    /** Runs the task on the main thread at the next tick. */
    BukkitTask runTask(Plugin plugin, Runnable task);

    /** Runs the task on another thread. */
    BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task);

    /** Runs the task on the main thread after {@code delay} ticks, then every {@code period} ticks. */
    BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period);

    /** Cancels every task of a plugin. */
    void cancelTasks(Plugin plugin);
}
