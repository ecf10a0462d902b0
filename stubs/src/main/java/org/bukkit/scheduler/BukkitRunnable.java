// Stand-in for the Bukkit API (no registry here serves it): only the members that Aevum calls.
package org.bukkit.scheduler;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** A task that schedules itself and can cancel itself. */
public abstract class BukkitRunnable implements Runnable {

    private BukkitTask task;

    public BukkitTask runTaskTimer(Plugin plugin, long delay, long period) {
        task = Bukkit.getScheduler().runTaskTimer(plugin, this, delay, period);
        return task;
    }

    public void cancel() {
        if (task != null) task.cancel();
    }
}
