// Stand-in for the Bukkit API (no registry here serves it): only the members that Aevum calls.
package org.bukkit.configuration.file;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** A configuration read from a file: values looked up by dotted path. */
public abstract class FileConfiguration {

    /** The parsed document; nested sections are maps. */
    protected Map<?, ?> root = Map.of();

    /** The value at a dotted path such as {@code update-checker.enabled}, or null. */
    public Object get(String path) {
        Object node = root;
        for (String part : path.split("\\.")) {
            if (!(node instanceof Map<?, ?> map)) return null;
            node = map.get(part);
        }
        return node;
    }

    public String getString(String path, String def) {
        Object value = get(path);
        return value == null || value instanceof Map || value instanceof List ? def : String.valueOf(value);
    }

    public boolean getBoolean(String path, boolean def) {
        return get(path) instanceof Boolean value ? value : def;
    }

    /** The maps of the list at a path; entries that are not maps are skipped. */
    public List<Map<?, ?>> getMapList(String path) {
        List<Map<?, ?>> out = new ArrayList<>();
        if (get(path) instanceof List<?> list) {
            for (Object o : list) {
                if (o instanceof Map<?, ?> map) out.add(map);
            }
        }
        return out;
    }
}
