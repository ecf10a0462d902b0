/*
 * Lets a type supply the message key it stands for.
 */
package dev.quadevia.aevum.locales;

public interface MessageKeyProvider {

    MessageKey getMessageKey();
}
