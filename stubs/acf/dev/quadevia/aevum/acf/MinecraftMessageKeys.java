// Stand-in for ACF (Aikar's command framework, relocated to dev.quadevia.aevum.acf), which no registry here serves: the Minecraft message keys the plugin rewords.
package dev.quadevia.aevum.acf;

import dev.quadevia.aevum.locales.MessageKey;
import dev.quadevia.aevum.locales.MessageKeyProvider;

/** Minecraft-specific message keys ({@code acf-minecraft.<name>}). */
public enum MinecraftMessageKeys implements MessageKeyProvider {
    NO_PLAYER_FOUND_SERVER;

    private final MessageKey key = MessageKey.of("acf-minecraft." + name().toLowerCase());

    @Override
    public MessageKey getMessageKey() {
        return key;
    }
}
