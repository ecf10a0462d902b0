// Stand-in for the Bukkit API (no registry here serves it): only the members that Aevum calls.
package org.bukkit.scheduler;

/** A task handed to the {@link BukkitScheduler}. */
public interface BukkitTask {

    boolean isCancelled();

    void cancel();
}
