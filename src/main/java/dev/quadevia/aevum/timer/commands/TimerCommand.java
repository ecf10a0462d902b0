/*
 * Implements the timer subcommands under one command root, with a localized ChatUtils message for
 * every reply. Create checks the name, the scope, any clash with an existing scope and the
 * duration itself, then makes one timer for each id that ScopeResolver.resolveCreate returns.
 * Every other verb first calls targets, which looks up the name's stored scope, resolves the
 * target to existing keys, and returns null after sending the error, so the handler only has to
 * return. Each handler then applies one TimerManager operation per key. The class keeps no state
 * of its own, so all timer data lives in TimerManager.
 */
package dev.quadevia.aevum.timer.commands;

import dev.quadevia.aevum.acf.BaseCommand;
import dev.quadevia.aevum.acf.annotation.CommandAlias;
import dev.quadevia.aevum.acf.annotation.CommandCompletion;
import dev.quadevia.aevum.acf.annotation.CommandPermission;
import dev.quadevia.aevum.acf.annotation.Optional;
import dev.quadevia.aevum.acf.annotation.Single;
import dev.quadevia.aevum.acf.annotation.Subcommand;
import dev.quadevia.aevum.acf.annotation.Syntax;
import dev.quadevia.aevum.mark.Mark;
import dev.quadevia.aevum.scope.Scope;
import dev.quadevia.aevum.scope.ScopeResolver;
import dev.quadevia.aevum.scope.ScopedId;
import dev.quadevia.aevum.timer.managers.TimerManager;
import dev.quadevia.aevum.utils.ChatUtils;
import dev.quadevia.aevum.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;

/**
 * Scoped timer surface:
 * {@code /aevum timer <verb> <name> ... [target|@all]}. Each timer has a
 * fixed global/player/team scope; conflicting-scope reuse of a name errors.
 */
@CommandAlias("aevum")
@Subcommand("timer")
@CommandPermission("aevum.timer")
public class TimerCommand extends BaseCommand {

    @Subcommand("create")
    @Syntax("<name> <time> [global|player|team] [target|@all]")
    @CommandCompletion("@nothing @nothing @scopes @targets")
    public void onCreate(CommandSender sender, @Single String name, @Single String time,
                         @Optional String scopeArg, @Optional String target) {
        // The name is checked before the scope or the time, so an invalid name is the first error
        // reported even when other arguments are also bad.
        if (!ScopedId.isValidName(name)) {
            sender.sendMessage(ChatUtils.message("error.invalid_name", "%name%", name));
            return;
        }
        // scopeArg is optional, and a null result from Scope.parse is taken to mean an
        // unrecognised scope; the raw argument is echoed back.
        Scope scope = Scope.parse(scopeArg);
        if (scope == null) {
            sender.sendMessage(ChatUtils.message("error.invalid_scope", "%scope%", scopeArg));
            return;
        }
        // A name that already exists may only be created again with its stored scope. For example,
        // a name stored as player scope and given "team" is rejected, while the same scope falls
        // through and creates timers for the resolved ids.
        if (TimerManager.nameExists(name) && TimerManager.getScope(name) != scope) {
            sender.sendMessage(ChatUtils.message("error.scope_conflict", "%name%", name));
            return;
        }
        long seconds = TimeUtils.parseSeconds(time);
        // Any result of zero or less is rejected, so a timer is never created with a non-positive
        // duration.
        if (seconds <= 0) {
            sender.sendMessage(ChatUtils.message("error.invalid_time", "%time%", time));
            return;
        }

        // Every resolved id gets its own timer with the same duration. The confirmation is sent
        // once, with the name only, however many ids there were.
        for (ScopedId id : ScopeResolver.resolveCreate(name, scope, target, sender)) {
            TimerManager.createTimer(id, seconds);
        }
        sender.sendMessage(ChatUtils.message("timer.created",
                "%name%", name, "%time%", TimeUtils.format(seconds)));
    }

    @Subcommand("add")
    @Syntax("<name> <time> [target|@all]")
    @CommandCompletion("@timers @nothing @targets")
    public void onAdd(CommandSender sender, @Single String name, @Single String time,
                      @Optional String target) {
        // Targets are resolved before the time is parsed, so an unknown timer is reported ahead of
        // a bad duration. Null means the error was already sent.
        List<String> keys = targets(sender, name, target);
        if (keys == null) return;
        // parseOrFail has already sent the error when it returns zero or less, so this only stops.
        long seconds = parseOrFail(sender, time);
        if (seconds <= 0) return;
        for (String key : keys) TimerManager.addTime(key, seconds);
        sender.sendMessage(ChatUtils.message("timer.added",
                "%name%", name, "%time%", TimeUtils.format(seconds)));
    }

    @Subcommand("remove")
    @Syntax("<name> <time> [target|@all]")
    @CommandCompletion("@timers @nothing @targets")
    public void onRemoveTime(CommandSender sender, @Single String name, @Single String time,
                             @Optional String target) {
        // Same order as add: resolve the keys first, then parse the amount and subtract it from
        // each key.
        List<String> keys = targets(sender, name, target);
        if (keys == null) return;
        long seconds = parseOrFail(sender, time);
        if (seconds <= 0) return;
        for (String key : keys) TimerManager.removeTime(key, seconds);
        sender.sendMessage(ChatUtils.message("timer.removed",
                "%name%", name, "%time%", TimeUtils.format(seconds)));
    }

    @Subcommand("set")
    @Syntax("<name> <time> [target|@all]")
    @CommandCompletion("@timers @nothing @targets")
    public void onSet(CommandSender sender, @Single String name, @Single String time,
                      @Optional String target) {
        // Same order as add, but each key's time is replaced rather than adjusted.
        List<String> keys = targets(sender, name, target);
        if (keys == null) return;
        long seconds = parseOrFail(sender, time);
        if (seconds <= 0) return;
        for (String key : keys) TimerManager.setTime(key, seconds);
        sender.sendMessage(ChatUtils.message("timer.set",
                "%name%", name, "%time%", TimeUtils.format(seconds)));
    }

    @Subcommand("status")
    @Syntax("<name> [target|@all]")
    @CommandCompletion("@timers @targets")
    public void onStatus(CommandSender sender, @Single String name, @Optional String target) {
        List<String> keys = targets(sender, name, target);
        if (keys == null) return;
        // One status line per resolved key, told apart by the owner label derived from the key.
        for (String key : keys) {
            sender.sendMessage(ChatUtils.message("timer.status",
                    "%name%", name,
                    "%target%", ScopeResolver.ownerLabel(key),
                    "%time%", TimerManager.getFormattedTime(key),
                    "%state%", state(key)));
        }
    }

    @Subcommand("resume")
    @Syntax("<name> [target|@all]")
    @CommandCompletion("@timers @targets")
    public void onResume(CommandSender sender, @Single String name, @Optional String target) {
        List<String> keys = targets(sender, name, target);
        if (keys == null) return;
        for (String key : keys) TimerManager.resumeTimer(key);
        sender.sendMessage(ChatUtils.message("timer.resumed", "%name%", name));
    }

    @Subcommand("pause")
    @Syntax("<name> [target|@all]")
    @CommandCompletion("@timers @targets")
    public void onPause(CommandSender sender, @Single String name, @Optional String target) {
        List<String> keys = targets(sender, name, target);
        if (keys == null) return;
        for (String key : keys) TimerManager.pauseTimer(key);
        sender.sendMessage(ChatUtils.message("timer.paused", "%name%", name));
    }

    @Subcommand("mark")
    @Syntax("<name> <label> [target|@all]")
    @CommandCompletion("@timers @nothing @targets")
    public void onMark(CommandSender sender, @Single String name, @Single String label,
                       @Optional String target) {
        // Labels are limited to ASCII letters, digits and hyphens. The check runs before targets,
        // so a bad label is reported even for an unknown timer.
        if (!label.matches("[A-Za-z0-9-]+")) {
            sender.sendMessage(ChatUtils.message("error.invalid_label", "%name%", label));
            return;
        }
        List<String> keys = targets(sender, name, target);
        if (keys == null) return;
        for (String key : keys) TimerManager.mark(key, label);
        sender.sendMessage(ChatUtils.message("timer.marked", "%name%", name, "%mark%", label));
    }

    @Subcommand("unmark")
    @Syntax("<name> <label|*> [target|@all]")
    @CommandCompletion("@timers @nothing @targets")
    public void onUnmark(CommandSender sender, @Single String name, @Single String label,
                         @Optional String target) {
        List<String> keys = targets(sender, name, target);
        if (keys == null) return;
        // "*" is a wildcard that clears every mark on every resolved key, and it skips the
        // per-label lookup below.
        if (label.equals("*")) {
            for (String key : keys) TimerManager.clearMarks(key);
            sender.sendMessage(ChatUtils.message("timer.unmarked_all", "%name%", name));
            return;
        }
        // The command succeeds if any key had the label. For example, with three keys and the
        // label on only one, one removal happens and "unmarked" is sent. Not-found is sent only
        // when no key held it.
        boolean removed = false;
        for (String key : keys) if (TimerManager.removeMark(key, label)) removed = true;
        if (!removed) {
            sender.sendMessage(ChatUtils.message("timer.mark_not_found", "%name%", name, "%mark%", label));
            return;
        }
        sender.sendMessage(ChatUtils.message("timer.unmarked", "%name%", name, "%mark%", label));
    }

    @Subcommand("marks")
    @Syntax("<name> [target|@all]")
    @CommandCompletion("@timers @targets")
    public void onMarks(CommandSender sender, @Single String name, @Optional String target) {
        List<String> keys = targets(sender, name, target);
        if (keys == null) return;
        for (String key : keys) {
            String owner = ScopeResolver.ownerLabel(key);
            Map<String, Mark> marks = TimerManager.getMarks(key);
            // An owner with no marks gets a single empty line and no header, and the loop moves on
            // to the next key.
            if (marks.isEmpty()) {
                sender.sendMessage(ChatUtils.message("timer.marks_empty",
                        "%name%", name, "%target%", owner));
                continue;
            }
            sender.sendMessage(ChatUtils.message("timer.marks_header", "%name%", name, "%target%", owner));
            // Marks are listed in ascending order of their seconds value, not by label.
            marks.entrySet().stream()
                    .sorted(Comparator.comparingLong(e -> e.getValue().seconds()))
                    .forEach(e -> sender.sendMessage(ChatUtils.message("timer.marks_entry",
                            "%mark%", e.getKey(), "%time%", TimeUtils.format(e.getValue().seconds()))));
        }
    }

    @Subcommand("delete")
    @Syntax("<name> [target|@all]")
    @CommandCompletion("@timers @targets")
    public void onDelete(CommandSender sender, @Single String name, @Optional String target) {
        List<String> keys = targets(sender, name, target);
        if (keys == null) return;
        for (String key : keys) TimerManager.removeTimer(key);
        sender.sendMessage(ChatUtils.message("timer.deleted", "%name%", name));
    }

    @Subcommand("list")
    public void onList(CommandSender sender) {
        // The names are copied into a new list so sorting does not touch the collection that
        // TimerManager returned.
        List<String> names = new ArrayList<>(TimerManager.getNames());
        if (names.isEmpty()) {
            sender.sendMessage(ChatUtils.message("timer.list_empty"));
            return;
        }
        // Sorting ignores case, so "beta" sorts before "Gamma".
        names.sort(String::compareToIgnoreCase);
        sender.sendMessage(ChatUtils.message("timer.list_header"));
        for (String name : names) {
            Scope scope = TimerManager.getScope(name);
            // The count is the number of stored keys for the name, such as one per owner.
            sender.sendMessage(ChatUtils.message("timer.list_entry",
                    "%name%", name,
                    "%scope%", scope.name().toLowerCase(),
                    "%count%", String.valueOf(TimerManager.keysForName(name).size())));
        }
    }

    /* Resolve the target keys for a sub-command; null when none resolve. */
    private List<String> targets(CommandSender sender, String name, String target) {
        // A null scope means no timer is registered under this name at all.
        Scope scope = TimerManager.getScope(name);
        if (scope == null) {
            sender.sendMessage(ChatUtils.message("timer.not_found", "%name%", name));
            return null;
        }
        // resolveKeys is given every stored key for the name, so it can resolve targets against
        // them.
        List<String> keys = ScopeResolver.resolveKeys(name, scope, target, sender, TimerManager.keysForName(name));
        // Keys for which TimerManager.exists is false are dropped. If all of them are dropped, the
        // same not-found message is sent as for an unknown name.
        keys.removeIf(key -> !TimerManager.exists(key));
        if (keys.isEmpty()) {
            sender.sendMessage(ChatUtils.message("timer.not_found", "%name%", name));
            return null;
        }
        return keys;
    }

    /**
     * Paused is checked first, so a timer that is both paused and running reports "paused".
     * "stopped" is the fallback when neither holds.
     */
    private String state(String key) {
        if (TimerManager.isPaused(key)) return "paused";
        if (TimerManager.isRunning(key)) return "running";
        return "stopped";
    }

    /**
     * The error is sent here, but the value is still returned, so each caller must compare it with
     * zero and return itself.
     */
    private long parseOrFail(CommandSender sender, String time) {
        long seconds = TimeUtils.parseSeconds(time);
        if (seconds <= 0) {
            sender.sendMessage(ChatUtils.message("error.invalid_time", "%time%", time));
        }
        return seconds;
    }
}
