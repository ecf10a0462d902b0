// Stand-in for the Bukkit API (no registry here serves it): only the members that Aevum calls.
package org.bukkit.configuration.file;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.logging.Logger;

import org.yaml.snakeyaml.Yaml;

/** A {@link FileConfiguration} parsed from YAML with SnakeYAML. */
public class YamlConfiguration extends FileConfiguration {

    /** Loads a file; a missing or broken file gives an empty configuration, as Bukkit does. */
    public static YamlConfiguration loadConfiguration(File file) {
        try (Reader reader = Files.newBufferedReader(file.toPath(), StandardCharsets.UTF_8)) {
            return loadConfiguration(reader);
        } catch (IOException | RuntimeException e) {
            Logger.getLogger("Server").severe("Cannot load " + file + ": " + e.getMessage());
            return new YamlConfiguration();
        }
    }

    public static YamlConfiguration loadConfiguration(Reader reader) {
        YamlConfiguration config = new YamlConfiguration();
        Object loaded = new Yaml().load(reader);
        if (loaded instanceof Map<?, ?> map) config.root = map;
        return config;
    }
}
