// Stand-in for the Bukkit API (no registry here serves it): only the members that Aevum calls.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

/** The contents of a plugin's {@code plugin.yml}. */
public final class PluginDescriptionFile {

    private final String name;
    private final String version;
    private final String main;
    private final List<String> authors = new ArrayList<>();

    public PluginDescriptionFile(InputStream stream) {
        Map<?, ?> map = new Yaml().load(stream);
        // A missing name, version or main becomes the string "null" in this stub, unlike Bukkit,
        // which throws InvalidDescriptionException.
        this.name = String.valueOf(map.get("name"));
        this.version = String.valueOf(map.get("version"));
        this.main = String.valueOf(map.get("main"));
        if (map.get("author") != null) authors.add(String.valueOf(map.get("author")));
        if (map.get("authors") instanceof List<?> list) {
            for (Object o : list) authors.add(String.valueOf(o));
        }
    }

    public PluginDescriptionFile(String name, String version, String main) {
        this.name = name;
        this.version = version;
        this.main = main;
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public List<String> getAuthors() {
        return authors;
    }
}
