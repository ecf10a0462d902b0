/*
 * Plugin entry point. onEnable first stores the instance and then loads config.yml and
 * messages.yml. It then builds the command manager, registers the three command classes and four
 * completion ids, initialises the action, timer and stopwatch managers, and registers two
 * listeners and the hooks. Only after that does it load saved state, check for updates and log
 * startup. onDisable saves state, shuts down hooks, stopwatches and timers, and logs shutdown.
 * Other classes reach the plugin and the command manager through the static getters, which return
 * null until onEnable has set them.
 */
package dev.quadevia.aevum;

import dev.quadevia.aevum.acf.BukkitCommandCompletionContext;
import dev.quadevia.aevum.acf.BukkitCommandManager;
import dev.quadevia.aevum.acf.CommandCompletions;
import dev.quadevia.aevum.action.ActionManager;
import dev.quadevia.aevum.command.AevumCommand;
import dev.quadevia.aevum.command.CommandMessages;
import dev.quadevia.aevum.config.ConfigManager;
import dev.quadevia.aevum.data.StateStore;
import dev.quadevia.aevum.hook.HookManager;
import dev.quadevia.aevum.hook.stella.Teams;
import dev.quadevia.aevum.scope.Scope;
import dev.quadevia.aevum.stopwatch.commands.StopwatchCommand;
import dev.quadevia.aevum.stopwatch.managers.StopwatchManager;
import dev.quadevia.aevum.timer.commands.TimerCommand;
import dev.quadevia.aevum.timer.listeners.TimerListener;
import dev.quadevia.aevum.timer.managers.TimerManager;
import dev.quadevia.aevum.update.UpdateManager;
import dev.quadevia.aevum.update.UpdateNotifyListener;
import dev.quadevia.aevum.utils.LogsUtils;

import java.util.ArrayList;
import java.util.List;

import org.bukkit.Bukkit;
import org.bukkit.entity.Player;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Aevum's main class: named timers and stopwatches with scopes, marks,
 * actions and placeholders.
 */
public final class Aevum extends JavaPlugin {

    private static Aevum instance;
    private static BukkitCommandManager commandManager;

    @Override
    public void onEnable() {
        // This must come first, because ConfigManager.load and ConfigManager.reload call
        // Aevum.getInstance() to find the data folder and would get null otherwise.
        instance = this;
        ConfigManager.load();

        commandManager = new BukkitCommandManager(this);
        CommandMessages.setup();
        commandManager.registerCommand(new AevumCommand());
        commandManager.registerCommand(new TimerCommand());
        commandManager.registerCommand(new StopwatchCommand());
        registerCompletions();

        ActionManager.init();
        TimerManager.init();
        StopwatchManager.init();

        getServer().getPluginManager().registerEvents(new TimerListener(), this);
        getServer().getPluginManager().registerEvents(new UpdateNotifyListener(), this);
        HookManager.init();

        StateStore.load();
        UpdateManager.check();
        LogsUtils.sendStartupMessage();
    }

    @Override
    public void onDisable() {
        StateStore.save();
        HookManager.shutdown();
        StopwatchManager.shutdown();
        TimerManager.shutdown();
        LogsUtils.sendShutdownMessage();
    }

    private static void registerCompletions() {
        // This reads the static commandManager, so it may only run after onEnable has built it.
        CommandCompletions<BukkitCommandCompletionContext> completions = commandManager.getCommandCompletions();
        // Each lambda runs again on every completion request, so timers and stopwatches created
        // after startup are offered too.
        completions.registerCompletion("timers", c -> TimerManager.getNames());
        completions.registerCompletion("stopwatches", c -> StopwatchManager.getNames());
        completions.registerCompletion("scopes", c -> {
            List<String> scopes = new ArrayList<>();
            // Offers every Scope constant, lower-cased, in declaration order.
            for (Scope scope : Scope.values()) scopes.add(scope.name().toLowerCase());
            return scopes;
        });
        // Offers the names of online players, then the literal @all, then whatever Teams.ids()
        // returns; duplicates are not removed here.
        completions.registerCompletion("targets", c -> {
            List<String> targets = new ArrayList<>();
            for (Player player : Bukkit.getOnlinePlayers()) targets.add(player.getName());
            targets.add("@all");
            targets.addAll(Teams.ids());
            return targets;
        });
    }

    /** Re-reads config.yml and messages.yml, and the actions and command messages built from them. */
    public static void reload() {
        // The files are re-read first so that the action and command-message setup that follows
        // sees their new contents. Commands, completions, listeners and running timers are left
        // untouched.
        ConfigManager.reload();
        ActionManager.reload();
        CommandMessages.setup();
    }

    public static Aevum getInstance() {
        return instance;
    }

    public static BukkitCommandManager getCommandManager() {
        return commandManager;
    }
}
