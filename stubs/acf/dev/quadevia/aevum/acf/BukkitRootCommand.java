// Stand-in for ACF (Aikar's command framework, relocated to dev.quadevia.aevum.acf), which no registry here serves: the Bukkit command of one root label, routing to annotated methods and completing them.
package dev.quadevia.aevum.acf;

import dev.quadevia.aevum.acf.annotation.Default;
import dev.quadevia.aevum.acf.annotation.Optional;
import dev.quadevia.aevum.acf.annotation.Single;
import dev.quadevia.aevum.acf.contexts.ContextResolver;
import dev.quadevia.aevum.locales.MessageKeyProvider;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Parameter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;

/** One root label (e.g. {@code aevum}) holding the methods of every command class registered under it. */
public class BukkitRootCommand extends Command {

    private final BukkitCommandManager manager;
    private final List<RegisteredCommand> commands = new ArrayList<>();

    BukkitRootCommand(BukkitCommandManager manager, String name) {
        // The root gets its label only. ACF splits a @CommandAlias value on | and registers each
        // part as an alias, which this stub does not do.
        super(name);
        this.manager = manager;
    }

    void add(RegisteredCommand command) {
        commands.add(command);
    }

    /** The command with the longest path that {@code words} start with, or null. */
    private RegisteredCommand route(List<String> words) {
        RegisteredCommand best = null;
        for (RegisteredCommand command : commands) {
            if (command.matches(words) && (best == null || command.path.size() > best.path.size())) best = command;
        }
        return best;
    }

    @Override
    public boolean execute(CommandSender sender, String commandLabel, String[] args) {
        List<String> words = new ArrayList<>(Arrays.asList(args));
        RegisteredCommand command = route(words);
        if (command == null) {
            send(sender, MessageKeys.UNKNOWN_COMMAND);
            return true;
        }
        if (!command.permitted(sender)) {
            send(sender, MessageKeys.PERMISSION_DENIED);
            return true;
        }
        words.subList(0, command.path.size()).clear();
        try {
            Object[] values = resolveArguments(sender, command, words);
            if (values == null) {
                sendSyntax(sender, command);
                return true;
            }
            command.method.invoke(command.owner, values);
        } catch (InvocationTargetException e) {
            if (!(e.getCause() instanceof InvalidCommandArgument invalid)) {
                throw e.getCause() instanceof RuntimeException r ? r : new RuntimeException(e.getCause());
            }
            sendError(sender, command, invalid);
        } catch (InvalidCommandArgument e) {
            sendError(sender, command, e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    /** The method's arguments taken from {@code words}, or null when a required one is missing. */
    private Object[] resolveArguments(CommandSender sender, RegisteredCommand command, List<String> words) {
        Parameter[] params = command.method.getParameters();
        Object[] values = new Object[params.length];
        BukkitCommandExecutionContext context = new BukkitCommandExecutionContext(new BukkitCommandIssuer(sender), words);
        for (int i = 0; i < params.length; i++) {
            Parameter param = params[i];
            Class<?> type = param.getType();
            if (i == 0 && CommandSender.class.isAssignableFrom(type)) {
                values[i] = sender;
                continue;
            }
            if (words.isEmpty()) {
                Default fallback = param.getAnnotation(Default.class);
                if (fallback != null) {
                    words.add(fallback.value());
                } else if (param.isAnnotationPresent(Optional.class)) {
                    continue;
                } else {
                    return null;
                }
            }
            if (type == String.class) {
                boolean single = param.isAnnotationPresent(Single.class) || i < params.length - 1;
                values[i] = single ? context.popFirstArg() : String.join(" ", words);
                if (!single) words.clear();
                continue;
            }
            ContextResolver<?, BukkitCommandExecutionContext> resolver = manager.getCommandContexts().getResolver(type);
            if (resolver == null) throw new IllegalStateException("No context resolver for " + type.getName());
            values[i] = resolver.getContext(context);
        }
        return values;
    }

    @Override
    public List<String> tabComplete(CommandSender sender, String alias, String[] args) {
        List<String> typed = args.length == 0 ? List.of("") : Arrays.asList(args);
        List<String> before = typed.subList(0, typed.size() - 1);
        String prefix = typed.get(typed.size() - 1).toLowerCase();
        Set<String> options = new HashSet<>();
        for (RegisteredCommand command : commands) {
            if (command.continues(before) && command.permitted(sender)) options.add(command.path.get(before.size()));
        }
        RegisteredCommand command = route(before);
        if (command != null && command.permitted(sender)) {
            int index = before.size() - command.path.size();
            if (index < command.completions.length) options.addAll(completions(sender, command.completions[index], prefix));
        }
        List<String> result = new ArrayList<>();
        for (String option : options) {
            if (option.toLowerCase().startsWith(prefix)) result.add(option);
        }
        result.sort(String.CASE_INSENSITIVE_ORDER);
        return result;
    }

    /** The values of one completion id: none for {@code @nothing}, a handler's for {@code @id}, else the word itself. */
    private Collection<String> completions(CommandSender sender, String id, String input) {
        if (id.isEmpty() || id.equalsIgnoreCase("@nothing")) return List.of();
        // A plain word is offered here as one option, whereas ACF splits such a word on | into
        // separate static choices (a|b gives a and b).
        if (!id.startsWith("@")) return List.of(id);
        CommandCompletions.CommandCompletionHandler<BukkitCommandCompletionContext> handler =
                manager.getCommandCompletions().getHandler(id.substring(1));
        if (handler == null) return List.of();
        Collection<String> values = handler.getCompletions(new BukkitCommandCompletionContext(sender, input));
        return values == null ? List.of() : values;
    }

    private void sendError(CommandSender sender, RegisteredCommand command, InvalidCommandArgument error) {
        send(sender, message(MessageKeys.ERROR_PREFIX).replace("{message}", String.valueOf(error.getMessage())));
        if (error.shouldShowSyntax()) sendSyntax(sender, command);
    }

    /** The INVALID_SYNTAX message: {@code {command}} = {@code /root sub words}, {@code {syntax}} = the method's @Syntax. */
    private void sendSyntax(CommandSender sender, RegisteredCommand command) {
        StringBuilder line = new StringBuilder("/").append(getName());
        for (String word : command.path) line.append(' ').append(word);
        send(sender, message(MessageKeys.INVALID_SYNTAX).replace("{command}", line).replace("{syntax}", command.syntax));
    }

    private String message(MessageKeyProvider key) {
        return manager.getLocales().getMessage(key);
    }

    private void send(CommandSender sender, MessageKeyProvider key) {
        send(sender, message(key));
    }

    /** Sends a text, one line at a time. */
    private static void send(CommandSender sender, String text) {
        for (String line : text.split("\n")) sender.sendMessage(line);
    }
}
