package dev.quadevia.aevum.config;

import dev.quadevia.aevum.Aevum;

import java.io.File;

import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;

/**
 * Owns the plugin's files: config.yml (read through the plugin) and
 * messages.yml.
 */
public final class ConfigManager {

    private static final String MESSAGES = "messages.yml";

    private static FileConfiguration messageConfig;

    private ConfigManager() {}

    /** Writes config.yml and messages.yml from the jar when missing, then reads both. */
    public static void load() {
        Aevum plugin = Aevum.getInstance();
        plugin.saveDefaultConfig();
        if (!new File(plugin.getDataFolder(), MESSAGES).exists()) plugin.saveResource(MESSAGES, false);
        reload();
    }

    /** Reads config.yml and messages.yml again. */
    public static void reload() {
        Aevum plugin = Aevum.getInstance();
        plugin.reloadConfig();
        messageConfig = YamlConfiguration.loadConfiguration(new File(plugin.getDataFolder(), MESSAGES));
    }

    public static FileConfiguration getMessageConfig() {
        return messageConfig;
    }
}
