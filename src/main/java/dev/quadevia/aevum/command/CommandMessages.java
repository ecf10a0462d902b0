/*
 * Connects the ACF command manager to the plugin's message config so built-in errors and number
 * parsing use configured text. setup() must run after the command manager exists, since both steps
 * fetch it from Aevum. Locale messages are read and formatted once at setup, but number errors are
 * built from the config each time one is thrown. Config edits therefore reach the first only if
 * setup runs again.
 */
package dev.quadevia.aevum.command;

import dev.quadevia.aevum.Aevum;
import dev.quadevia.aevum.acf.BukkitCommandExecutionContext;
import dev.quadevia.aevum.acf.BukkitLocales;
import dev.quadevia.aevum.acf.CommandContexts;
import dev.quadevia.aevum.acf.InvalidCommandArgument;
import dev.quadevia.aevum.acf.MessageKeys;
import dev.quadevia.aevum.acf.MinecraftMessageKeys;
import dev.quadevia.aevum.config.ConfigManager;
import dev.quadevia.aevum.utils.ChatUtils;

import java.util.Locale;

public final class CommandMessages {

    /**
     * Static utility holder; never instantiated.
     */
    private CommandMessages() {}

    /** Wires ACF's message and number-context keys to the messages/config. */
    public static void setup() {
        registerMessages();
        registerNumberContexts();
    }

    private static void registerMessages() {
        BukkitLocales locales = Aevum.getCommandManager().getLocales();

        // With ERROR_PREFIX reduced to the bare message, the configured texts below are shown
        // without an extra ACF prefix. They can carry their own through %prefix%.
        locales.addMessage(Locale.ENGLISH, MessageKeys.ERROR_PREFIX, "{message}");
        locales.addMessage(Locale.ENGLISH, MessageKeys.INVALID_SYNTAX, acf("error.syntax"));
        locales.addMessage(Locale.ENGLISH, MessageKeys.PERMISSION_DENIED, acf("error.no_permission"));
        locales.addMessage(Locale.ENGLISH, MessageKeys.NOT_ALLOWED_ON_CONSOLE, acf("error.not_in_game"));
        locales.addMessage(Locale.ENGLISH, MessageKeys.MUST_BE_A_NUMBER, acf("error.invalid_number"));
        locales.addMessage(Locale.ENGLISH, MinecraftMessageKeys.NO_PLAYER_FOUND_SERVER, acf("error.player_not_online"));
        locales.addMessage(Locale.ENGLISH, MessageKeys.UNKNOWN_COMMAND, acf("error.unknown_command"));
    }

    /**
     * Replaces ACF's number parsing so malformed input produces the configured invalid-number
     * text. Primitive and boxed types are registered separately because contexts are looked up by
     * the parameter's exact class.
     */
    private static void registerNumberContexts() {
        CommandContexts<BukkitCommandExecutionContext> contexts = Aevum.getCommandManager().getCommandContexts();
        contexts.registerContext(int.class, c -> parseInt(c.popFirstArg()));
        contexts.registerContext(Integer.class, c -> parseInt(c.popFirstArg()));
        contexts.registerContext(double.class, c -> parseDouble(c.popFirstArg()));
        contexts.registerContext(Double.class, c -> parseDouble(c.popFirstArg()));
        contexts.registerContext(float.class, c -> parseFloat(c.popFirstArg()));
        contexts.registerContext(Float.class, c -> parseFloat(c.popFirstArg()));
        contexts.registerContext(long.class, c -> parseLong(c.popFirstArg()));
        contexts.registerContext(Long.class, c -> parseLong(c.popFirstArg()));
    }

    /**
     * Values outside the int range fail like text does: "3000000000" throws NumberFormatException
     * here and becomes the same argument error, though parseLong would accept it.
     */
    private static int parseInt(String s) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            throw numberError(s);
        }
    }

    private static long parseLong(String s) {
        try {
            return Long.parseLong(s);
        } catch (NumberFormatException e) {
            throw numberError(s);
        }
    }

    /**
     * Double.parseDouble accepts forms such as "1e3", "NaN" and surrounding whitespace, so these
     * pass as valid numbers.
     */
    private static double parseDouble(String s) {
        try {
            return Double.parseDouble(s);
        } catch (NumberFormatException e) {
            throw numberError(s);
        }
    }

    private static float parseFloat(String s) {
        try {
            return Float.parseFloat(s);
        } catch (NumberFormatException e) {
            throw numberError(s);
        }
    }

    /**
     * For input "abc", the invalid_number message has {num} replaced with "abc". The false flag
     * keeps ACF from appending the command's syntax line.
     */
    private static InvalidCommandArgument numberError(String num) {
        return new InvalidCommandArgument(acf("error.invalid_number").replace("{num}", num), false);
    }

    /** Reads a message from the message config, replacing %prefix%, for ACF's locale. */
    private static String acf(String path) {
        // A missing path yields an empty string rather than null, so the replace and formatColor
        // calls still succeed.
        String raw = ConfigManager.getMessageConfig().getString(path, "");
        return ChatUtils.formatColor(raw.replace("%prefix%", ChatUtils.getPrefix()));
    }
}
