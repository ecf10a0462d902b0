// Stand-in for PlaceholderAPI (no registry here serves it): keeps the registered expansions and fills
// %identifier_params% placeholders through them.
package me.clip.placeholderapi;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/** Static entry point: fills the placeholders of a text for a player. */
public final class PlaceholderAPI {

    private static final Pattern PLACEHOLDER = Pattern.compile("%([^%_]+)_([^%]+)%");
    private static final Map<String, PlaceholderExpansion> expansions = new ConcurrentHashMap<>();

    private PlaceholderAPI() {}

    /** Replaces each {@code %identifier_params%} whose expansion answers; the others stay as they are. */
    public static String setPlaceholders(OfflinePlayer player, String text) {
        Matcher m = PLACEHOLDER.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            PlaceholderExpansion expansion = expansions.get(m.group(1).toLowerCase());
            String value = expansion == null ? null : expansion.onRequest(player, m.group(2));
            m.appendReplacement(out, Matcher.quoteReplacement(value != null ? value : m.group()));
        }
        m.appendTail(out);
        return out.toString();
    }

    /** Registers an expansion; false when its identifier is taken. */
    public static boolean registerExpansion(PlaceholderExpansion expansion) {
        return expansions.putIfAbsent(expansion.getIdentifier().toLowerCase(), expansion) == null;
    }

    /** Forgets every expansion; the host calls it when PlaceholderAPI is disabled. */
    public static void unregisterAll() {
        expansions.clear();
    }
}
