// Stand-in for ACF (Aikar's command framework, relocated to dev.quadevia.aevum.acf), which no registry here serves: the message texts, by key.
package dev.quadevia.aevum.acf;

import dev.quadevia.aevum.locales.MessageKeyProvider;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Message texts by key. Only one language is kept: the locale given is ignored. */
public class BukkitLocales {

    private final Map<String, String> messages = new ConcurrentHashMap<>();

    /** Sets (or replaces) the text of a key. */
    public void addMessage(Locale locale, MessageKeyProvider key, String message) {
        messages.put(key.getMessageKey().getKey(), message);
    }

    /** The text of a key, or the key's name when it has none. */
    public String getMessage(MessageKeyProvider key) {
        String name = key.getMessageKey().getKey();
        return messages.getOrDefault(name, name);
    }
}
