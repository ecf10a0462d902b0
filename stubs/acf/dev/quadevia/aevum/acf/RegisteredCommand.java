// Stand-in for ACF (Aikar's command framework, relocated to dev.quadevia.aevum.acf), which no registry here serves: one annotated command method and what its annotations say.
package dev.quadevia.aevum.acf;

import dev.quadevia.aevum.acf.annotation.CommandCompletion;
import dev.quadevia.aevum.acf.annotation.CommandPermission;
import dev.quadevia.aevum.acf.annotation.Subcommand;
import dev.quadevia.aevum.acf.annotation.Syntax;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.bukkit.command.CommandSender;

/** An annotated method of a command class, with its subcommand path, permissions, syntax and completions. */
class RegisteredCommand {

    final BaseCommand owner;
    final Method method;
    /** Subcommand words, lower-cased: the class's then the method's (none for a root {@code @Default}). */
    final List<String> path = new ArrayList<>();
    final String syntax;
    final String[] completions;
    private final List<String> permissions = new ArrayList<>();

    RegisteredCommand(BaseCommand owner, Method method) {
        this.owner = owner;
        this.method = method;
        Class<?> type = owner.getClass();
        addWords(type.getAnnotation(Subcommand.class));
        addWords(method.getAnnotation(Subcommand.class));
        addPermission(type.getAnnotation(CommandPermission.class));
        addPermission(method.getAnnotation(CommandPermission.class));
        Syntax syntax = method.getAnnotation(Syntax.class);
        this.syntax = syntax == null ? "" : syntax.value();
        CommandCompletion completion = method.getAnnotation(CommandCompletion.class);
        this.completions = completion == null ? new String[0] : completion.value().trim().split("\\s+");
    }

    private void addWords(Subcommand subcommand) {
        if (subcommand == null) return;
        for (String word : subcommand.value().trim().split("\\s+")) {
            if (!word.isEmpty()) path.add(word.toLowerCase());
        }
    }

    private void addPermission(CommandPermission permission) {
        if (permission != null && !permission.value().isEmpty()) permissions.add(permission.value());
    }

    /** Whether the sender holds the class's and the method's permissions. */
    boolean permitted(CommandSender sender) {
        for (String permission : permissions) {
            if (!sender.hasPermission(permission)) return false;
        }
        return true;
    }

    /** Whether {@code words} start with this command's whole path (case-insensitive). */
    boolean matches(List<String> words) {
        if (words.size() < path.size()) return false;
        for (int i = 0; i < path.size(); i++) {
            if (!path.get(i).equalsIgnoreCase(words.get(i))) return false;
        }
        return true;
    }

    /** Whether this command's path goes past {@code words} and starts with them (case-insensitive). */
    boolean continues(List<String> words) {
        if (path.size() <= words.size()) return false;
        for (int i = 0; i < words.size(); i++) {
            if (!path.get(i).equalsIgnoreCase(words.get(i))) return false;
        }
        return true;
    }
}
