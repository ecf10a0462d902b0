// Stand-in for ACF (Aikar's command framework, relocated to dev.quadevia.aevum.acf), which no registry here serves: a message key by name.
package dev.quadevia.aevum.locales;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** A message key; one instance per name. */
public final class MessageKey implements MessageKeyProvider {

    private static final Map<String, MessageKey> KEYS = new ConcurrentHashMap<>();

    private final String key;

    private MessageKey(String key) {
        this.key = key;
    }

    /** The key with this name. */
    public static MessageKey of(String key) {
        return KEYS.computeIfAbsent(key.toLowerCase(), MessageKey::new);
    }

    public String getKey() {
        return key;
    }

    @Override
    public MessageKey getMessageKey() {
        return this;
    }
}
