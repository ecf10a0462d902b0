package dev.quadevia.aevum.utils;

import dev.quadevia.aevum.config.ConfigManager;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Messages from messages.yml, and colour codes: {@code &a} style codes and
 * {@code #RRGGBB} hex colours.
 */
public final class ChatUtils {

    private static final Pattern HEX = Pattern.compile("#([A-Fa-f0-9]{6})");
    private static final Pattern LEGACY = Pattern.compile("&([0-9a-fk-orA-FK-OR])");

    private ChatUtils() {}

    /**
     * A coloured message with {@code %prefix%} and the given pairs replaced.
     *
     * @param path         path in messages.yml
     * @param replacements placeholder, value, placeholder, value, ...
     */
    public static String message(String path, String... replacements) {
        Map<String, String> values = new LinkedHashMap<>();
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            values.put(replacements[i], replacements[i + 1]);
        }
        return getMessage(path, values);
    }

    /**
     * A coloured message with {@code %prefix%} and the placeholders replaced.
     *
     * @param path         path in messages.yml (shown as is when missing)
     * @param replacements placeholder to value, or null for none
     */
    public static String getMessage(String path, Map<String, String> replacements) {
        String text = ConfigManager.getMessageConfig().getString(path, path).replace("%prefix%", getPrefix());
        if (replacements != null) {
            for (Map.Entry<String, String> e : replacements.entrySet()) {
                text = text.replace(e.getKey(), String.valueOf(e.getValue()));
            }
        }
        return formatColor(text);
    }

    /** The raw prefix from messages.yml. */
    public static String getPrefix() {
        return ConfigManager.getMessageConfig().getString("prefix", "");
    }

    /** Turns {@code #RRGGBB} and {@code &x} codes into Minecraft's section-sign codes. */
    public static String formatColor(String text) {
        Matcher m = HEX.matcher(text);
        StringBuilder out = new StringBuilder();
        while (m.find()) {
            StringBuilder hex = new StringBuilder("§x");
            for (char c : m.group(1).toCharArray()) hex.append('§').append(c);
            m.appendReplacement(out, hex.toString());
        }
        m.appendTail(out);
        return LEGACY.matcher(out).replaceAll("§$1");
    }
}
