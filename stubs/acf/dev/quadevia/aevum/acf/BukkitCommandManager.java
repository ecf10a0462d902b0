// Stand-in for ACF (Aikar's command framework, relocated to dev.quadevia.aevum.acf), which no registry here serves: registers annotated command classes in the server's command map.
package dev.quadevia.aevum.acf;

import dev.quadevia.aevum.acf.annotation.CommandAlias;
import dev.quadevia.aevum.acf.annotation.Default;
import dev.quadevia.aevum.acf.annotation.Subcommand;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.bukkit.Bukkit;
import org.bukkit.plugin.Plugin;

/** Entry point: holds the messages, argument resolvers and completions, and registers command classes. */
public class BukkitCommandManager {

    private final Plugin plugin;
    private final BukkitLocales locales = new BukkitLocales();
    private final CommandContexts<BukkitCommandExecutionContext> contexts = new CommandContexts<>();
    private final CommandCompletions<BukkitCommandCompletionContext> completions = new CommandCompletions<>();
    private final Map<String, BukkitRootCommand> roots = new HashMap<>();

    public BukkitCommandManager(Plugin plugin) {
        this.plugin = plugin;
    }

    public Plugin getPlugin() {
        return plugin;
    }

    public BukkitLocales getLocales() {
        return locales;
    }

    public CommandContexts<BukkitCommandExecutionContext> getCommandContexts() {
        return contexts;
    }

    public CommandCompletions<BukkitCommandCompletionContext> getCommandCompletions() {
        return completions;
    }

    /**
     * Adds the {@code @Subcommand} and {@code @Default} methods of a command class to the root of its
     * {@code @CommandAlias}, registering that root in the server's command map the first time.
     */
    public void registerCommand(BaseCommand command) {
        String label = command.getClass().getAnnotation(CommandAlias.class).value().toLowerCase();
        BukkitRootCommand root = roots.get(label);
        if (root == null) {
            root = new BukkitRootCommand(this, label);
            roots.put(label, root);
            Bukkit.getServer().getCommandMap().register(plugin.getName().toLowerCase(), root);
        }
        for (Method method : command.getClass().getDeclaredMethods()) {
            if (method.isAnnotationPresent(Subcommand.class) || method.isAnnotationPresent(Default.class)) {
                method.setAccessible(true);
                root.add(new RegisteredCommand(command, method));
            }
        }
    }
}
