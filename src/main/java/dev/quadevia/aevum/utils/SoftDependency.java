/*
 * Names optional plugins by their registered name. isPresent() asks Bukkit's plugin manager
 * whether that plugin is currently enabled, so a plugin that is loaded but disabled counts as
 * absent.
 */
package dev.quadevia.aevum.utils;

import org.bukkit.Bukkit;

public enum SoftDependency {

    PLACEHOLDERAPI("PlaceholderAPI"),

    STELLA("Stella");

    private final String plugin;

    SoftDependency(String plugin) {
        this.plugin = plugin;
    }

    public String pluginName() {
        return plugin;
    }

    public boolean isPresent() {
        return Bukkit.getPluginManager().isPluginEnabled(plugin);
    }
}
