// Stand-in server (console host) for running Aevum here: the plugin manager (plugins, enabling, events).
package host;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.HandlerList;
import org.bukkit.event.Listener;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredListener;
import org.bukkit.plugin.java.JavaPlugin;

/** Knows the plugins in load order, enables and disables them, and passes events to their listeners. */
public final class HostPluginManager implements PluginManager {

    private static final Logger LOG = Logger.getLogger("Server");

    private final List<JavaPlugin> plugins = new CopyOnWriteArrayList<>();
    private final HostScheduler scheduler;

    /** A plugin manager whose disabled plugins lose their tasks in {@code scheduler}. */
    public HostPluginManager(HostScheduler scheduler) {
        this.scheduler = scheduler;
    }

    /** Adds a plugin at the end of the load order. */
    public void add(JavaPlugin plugin) {
        plugins.add(plugin);
    }

    /** The plugins in load order. */
    public List<JavaPlugin> getPlugins() {
        return new ArrayList<>(plugins);
    }

    @Override
    public Plugin getPlugin(String name) {
        for (JavaPlugin plugin : plugins) {
            if (plugin.getName().equals(name)) return plugin;
        }
        return null;
    }

    @Override
    public boolean isPluginEnabled(String name) {
        Plugin plugin = getPlugin(name);
        return plugin != null && plugin.isEnabled();
    }

    /** Marks the plugin enabled and calls onEnable; when that throws, logs it and leaves the plugin disabled. */
    public void enable(JavaPlugin plugin) {
        if (plugin.isEnabled()) return;
        plugin.getLogger().info("Enabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        plugin.setEnabled(true);
        try {
            plugin.onEnable();
        } catch (Throwable e) {
            LOG.log(Level.SEVERE, "Error occurred while enabling " + plugin.getName(), e);
            plugin.setEnabled(false);
            HandlerList.unregisterAll(plugin);
            scheduler.cancelTasks(plugin);
        }
    }

    /** Calls onDisable, marks the plugin disabled, drops its listeners and cancels its tasks. */
    public void disable(JavaPlugin plugin) {
        if (!plugin.isEnabled()) return;
        plugin.getLogger().info("Disabling " + plugin.getName() + " v" + plugin.getDescription().getVersion());
        try {
            plugin.onDisable();
        } catch (Throwable e) {
            LOG.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
        }
        plugin.setEnabled(false);
        HandlerList.unregisterAll(plugin);
        scheduler.cancelTasks(plugin);
    }

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        for (Method method : listener.getClass().getMethods()) {
            EventHandler handler = method.getAnnotation(EventHandler.class);
            if (handler == null || method.isBridge() || method.getParameterCount() != 1) continue;
            Class<?> type = method.getParameterTypes()[0];
            if (!Event.class.isAssignableFrom(type)) continue;
            try {
                HandlerList list = (HandlerList) type.getMethod("getHandlerList").invoke(null);
                list.register(new RegisteredListener(listener, plugin, handler.priority(), method));
            } catch (ReflectiveOperationException | RuntimeException e) {
                LOG.log(Level.SEVERE, plugin.getName() + " cannot register " + method
                        + ": no static getHandlerList() on " + type.getName(), e);
            }
        }
    }

    @Override
    public void callEvent(Event event) {
        for (RegisteredListener listener : event.getHandlers().getRegisteredListeners()) {
            try {
                listener.callEvent(event);
            } catch (Throwable e) {
                LOG.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to "
                        + listener.getPlugin().getName(), e instanceof InvocationTargetException i ? i.getCause() : e);
            }
        }
    }
}
