// Stand-in for ACF (Aikar's command framework, relocated to dev.quadevia.aevum.acf), which no registry here serves: the core message keys the plugin rewords.
package dev.quadevia.aevum.acf;

import dev.quadevia.aevum.locales.MessageKey;
import dev.quadevia.aevum.locales.MessageKeyProvider;

/** Core message keys ({@code acf-core.<name>}). */
public enum MessageKeys implements MessageKeyProvider {
    ERROR_PREFIX,
    INVALID_SYNTAX,
    PERMISSION_DENIED,
    NOT_ALLOWED_ON_CONSOLE,
    MUST_BE_A_NUMBER,
    UNKNOWN_COMMAND;

    private final MessageKey key = MessageKey.of("acf-core." + name().toLowerCase());

    @Override
    public MessageKey getMessageKey() {
        return key;
    }
}
