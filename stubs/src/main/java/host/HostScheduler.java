// Stand-in server (console host) for running Aevum here: the scheduler, run by ticks on the host's main thread.
package host;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;

import org.bukkit.plugin.Plugin;
import org.bukkit.scheduler.BukkitScheduler;
import org.bukkit.scheduler.BukkitTask;

/** Keeps the tasks by tick; the main thread calls {@link #heartbeat} once a tick, async tasks go to a pool. */
public final class HostScheduler implements BukkitScheduler {

    private final List<Task> tasks = new ArrayList<>();
    private final AtomicInteger ids = new AtomicInteger();
    private final ExecutorService pool = Executors.newCachedThreadPool(r -> {
        Thread thread = new Thread(r, "Async task");
        thread.setDaemon(true);
        return thread;
    });
    private volatile long currentTick;

    /**
     * Bukkit throws IllegalPluginAccessException when a disabled plugin schedules a task, but no
     * method here checks the plugin. A disabled plugin's main-thread task is cancelled only when
     * heartbeat reaches it, and its async tasks still run.
     */
    @Override
    public BukkitTask runTask(Plugin plugin, Runnable task) {
        return add(new Task(plugin, task, currentTick + 1, 0, false));
    }

    @Override
    public BukkitTask runTaskTimer(Plugin plugin, Runnable task, long delay, long period) {
        // A negative period repeats every tick here, while Bukkit treats a negative period as a
        // single run.
        return add(new Task(plugin, task, currentTick + Math.max(1, delay), Math.max(1, period), false));
    }

    @Override
    public BukkitTask runTaskAsynchronously(Plugin plugin, Runnable task) {
        Task t = add(new Task(plugin, task, Long.MAX_VALUE, 0, true));
        pool.execute(() -> {
            if (!t.cancelled) t.runLogged();
            remove(t);
        });
        return t;
    }

    @Override
    public void cancelTasks(Plugin plugin) {
        synchronized (tasks) {
            for (Task t : tasks) {
                if (t.plugin == plugin) t.cancel();
            }
            tasks.removeIf(t -> t.cancelled);
        }
    }

    /** Runs the main-thread tasks that are due at this tick, in the order they were scheduled. */
    public void heartbeat(long tick) {
        currentTick = tick;
        List<Task> due = new ArrayList<>();
        synchronized (tasks) {
            tasks.removeIf(t -> t.cancelled);
            for (Task t : tasks) {
                if (!t.async && t.nextRun <= tick) due.add(t);
            }
        }
        for (Task t : due) {
            if (t.cancelled) continue;
            if (!t.plugin.isEnabled()) {
                t.cancel();
                continue;
            }
            t.runLogged();
            if (t.period > 0) {
                t.nextRun = tick + t.period;
            } else {
                remove(t);
            }
        }
    }

    /** Stops taking async tasks; waits a little for the running ones. */
    public void shutdown() {
        pool.shutdown();
        try {
            if (!pool.awaitTermination(2, TimeUnit.SECONDS)) pool.shutdownNow();
        } catch (InterruptedException e) {
            pool.shutdownNow();
            Thread.currentThread().interrupt();
        }
    }

    private Task add(Task t) {
        synchronized (tasks) {
            tasks.add(t);
        }
        return t;
    }

    private void remove(Task t) {
        synchronized (tasks) {
            tasks.remove(t);
        }
    }

    /** One scheduled task. */
    private final class Task implements BukkitTask {

        private final int id = ids.incrementAndGet();
        private final Plugin plugin;
        private final Runnable runnable;
        private final long period;
        private final boolean async;
        private volatile long nextRun;
        private volatile boolean cancelled;

        Task(Plugin plugin, Runnable runnable, long nextRun, long period, boolean async) {
            this.plugin = plugin;
            this.runnable = runnable;
            this.nextRun = nextRun;
            this.period = period;
            this.async = async;
        }

        void runLogged() {
            try {
                runnable.run();
            } catch (Throwable e) {
                plugin.getLogger().log(Level.WARNING,
                        "Task #" + id + " for " + plugin.getName() + " generated an exception", e);
            }
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }

        @Override
        public void cancel() {
            cancelled = true;
        }
    }
}
