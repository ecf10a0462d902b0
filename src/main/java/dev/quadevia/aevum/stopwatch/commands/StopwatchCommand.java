/*
 * Exposes stopwatch operations as subcommands under "aevum stopwatch", all gated by the
 * aevum.stopwatch permission through the command framework annotations. Every handler except
 * create and list first passes the name and optional target selector through targets. That helper
 * looks up the stopwatch's scope, resolves matching keys and drops any that no longer exist. A
 * null result means the sender has already been told, so the handler just returns. Otherwise the
 * handler applies StopwatchManager calls to each key and reports back through ChatUtils message
 * keys. Time arguments go through parseOrFail, which reports unparsable input and returns a
 * negative value that callers check.
 */
package dev.quadevia.aevum.stopwatch.commands;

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
import dev.quadevia.aevum.stopwatch.managers.StopwatchManager;
import dev.quadevia.aevum.utils.ChatUtils;
import dev.quadevia.aevum.utils.TimeUtils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import org.bukkit.command.CommandSender;

@CommandAlias("aevum")
@Subcommand("stopwatch")
@CommandPermission("aevum.stopwatch")
public class StopwatchCommand extends BaseCommand {

	@Subcommand("create")
	@Syntax("<name> [global|player|team] [target|@all]")
	@CommandCompletion("@nothing @scopes @targets")
	public void onCreate(CommandSender sender, @Single String name, @Optional String scopeArg, @Optional String target) {
		// The name is checked before the scope, so a bad name is reported even when the scope
		// argument is also bad.
		if (!ScopedId.isValidName(name)) {
			sender.sendMessage(ChatUtils.message("error.invalid_name", "%name%", name));
			return;
		}
		// scopeArg is null when omitted; a null result from Scope.parse is treated as an
		// unrecognized scope and echoed back with the raw argument.
		Scope scope = Scope.parse(scopeArg);
		if (scope == null) {
			sender.sendMessage(ChatUtils.message("error.invalid_scope", "%scope%", scopeArg));
			return;
		}
		// A name lives in a single scope: if "race" already exists as a team stopwatch, "create
		// race player" is refused, while repeating the same scope falls through and creates keys
		// for the new targets.
		if (StopwatchManager.nameExists(name) && StopwatchManager.getScope(name) != scope) {
			sender.sendMessage(ChatUtils.message("error.scope_conflict", "%name%", name));
			return;
		}
		// The resolver can yield several ids, for example one per player for @all, and each gets
		// its own stopwatch.
		for (ScopedId id : ScopeResolver.resolveCreate(name, scope, target, sender)) {
			StopwatchManager.createStopwatch(id);
		}
		sender.sendMessage(ChatUtils.message("stopwatch.created", "%name%", name));
	}

	@Subcommand("add")
	@Syntax("<name> <time> [target|@all]")
	@CommandCompletion("@stopwatches @nothing @targets")
	public void onAdd(CommandSender sender, @Single String name, @Single String time, @Optional String target) {
		List<String> keys = targets(sender, name, target);
		if (keys == null) return;
		// parseOrFail has already messaged the sender on a negative result; a parsed zero also
		// returns here, but without any message.
		long seconds = parseOrFail(sender, time);
		if (seconds <= 0) return;
		for (String key : keys) StopwatchManager.addTime(key, seconds);
		sender.sendMessage(ChatUtils.message("stopwatch.added", "%name%", name, "%time%", TimeUtils.format(seconds)));
	}

	@Subcommand("remove")
	@Syntax("<name> <time> [target|@all]")
	@CommandCompletion("@stopwatches @nothing @targets")
	public void onRemoveTime(CommandSender sender, @Single String name, @Single String time, @Optional String target) {
		List<String> keys = targets(sender, name, target);
		if (keys == null) return;
		long seconds = parseOrFail(sender, time);
		if (seconds <= 0) return;
		for (String key : keys) StopwatchManager.removeTime(key, seconds);
		sender.sendMessage(ChatUtils.message("stopwatch.removed", "%name%", name, "%time%", TimeUtils.format(seconds)));
	}

	@Subcommand("set")
	@Syntax("<name> <time> [target|@all]")
	@CommandCompletion("@stopwatches @nothing @targets")
	public void onSet(CommandSender sender, @Single String name, @Single String time, @Optional String target) {
		List<String> keys = targets(sender, name, target);
		if (keys == null) return;
		long seconds = parseOrFail(sender, time);
		// Unlike add and remove, set accepts zero, so "set race 0" puts elapsed time back to
		// nothing; only a parse failure returns.
		if (seconds < 0) return;
		for (String key : keys) StopwatchManager.setElapsed(key, seconds);
		sender.sendMessage(ChatUtils.message("stopwatch.set", "%name%", name, "%time%", TimeUtils.format(seconds)));
	}

	@Subcommand("status")
	@Syntax("<name> [target|@all]")
	@CommandCompletion("@stopwatches @targets")
	public void onStatus(CommandSender sender, @Single String name, @Optional String target) {
		List<String> keys = targets(sender, name, target);
		if (keys == null) return;
		// One status line per key; the owner label tells apart, for example, the separate copies
		// held by each player.
		for (String key : keys) {
			sender.sendMessage(ChatUtils.message("stopwatch.status",
					"%name%", name,
					"%target%", ScopeResolver.ownerLabel(key),
					"%time%", StopwatchManager.getFormattedTime(key),
					"%state%", state(key)));
		}
	}

	@Subcommand("resume")
	@Syntax("<name> [target|@all]")
	@CommandCompletion("@stopwatches @targets")
	public void onResume(CommandSender sender, @Single String name, @Optional String target) {
		List<String> keys = targets(sender, name, target);
		if (keys == null) return;
		// Resuming is done through startStopwatch on each resolved key.
		for (String key : keys) StopwatchManager.startStopwatch(key);
		sender.sendMessage(ChatUtils.message("stopwatch.resumed", "%name%", name));
	}

	@Subcommand("pause")
	@Syntax("<name> [target|@all]")
	@CommandCompletion("@stopwatches @targets")
	public void onPause(CommandSender sender, @Single String name, @Optional String target) {
		List<String> keys = targets(sender, name, target);
		if (keys == null) return;
		for (String key : keys) StopwatchManager.pauseStopwatch(key);
		sender.sendMessage(ChatUtils.message("stopwatch.paused", "%name%", name));
	}

	@Subcommand("reset")
	@Syntax("<name> [target|@all]")
	@CommandCompletion("@stopwatches @targets")
	public void onReset(CommandSender sender, @Single String name, @Optional String target) {
		List<String> keys = targets(sender, name, target);
		if (keys == null) return;
		for (String key : keys) StopwatchManager.resetStopwatch(key);
		sender.sendMessage(ChatUtils.message("stopwatch.reset", "%name%", name));
	}

	@Subcommand("mark")
	@Syntax("<name> <label> [target|@all]")
	@CommandCompletion("@stopwatches @nothing @targets")
	public void onMark(CommandSender sender, @Single String name, @Single String label, @Optional String target) {
		// The label is limited to letters, digits and hyphens and is checked before the stopwatch
		// lookup, so a bad label is reported even for an unknown stopwatch.
		if (!label.matches("[A-Za-z0-9-]+")) {
			sender.sendMessage(ChatUtils.message("error.invalid_label", "%name%", label));
			return;
		}
		List<String> keys = targets(sender, name, target);
		if (keys == null) return;
		for (String key : keys) StopwatchManager.mark(key, label);
		sender.sendMessage(ChatUtils.message("stopwatch.marked", "%name%", name, "%mark%", label));
	}

	@Subcommand("unmark")
	@Syntax("<name> <label|*> [target|@all]")
	@CommandCompletion("@stopwatches @nothing @targets")
	public void onUnmark(CommandSender sender, @Single String name, @Single String label, @Optional String target) {
		List<String> keys = targets(sender, name, target);
		if (keys == null) return;
		// The "*" check comes after target resolution, so an unknown stopwatch still gets
		// not_found instead of a clear confirmation.
		if (label.equals("*")) {
			for (String key : keys) StopwatchManager.clearMarks(key);
			sender.sendMessage(ChatUtils.message("stopwatch.unmarked_all", "%name%", name));
			return;
		}
		// Success means at least one key had the label: with @all over three players where only
		// one holds "lap1", the sender sees unmarked, not mark_not_found.
		boolean removed = false;
		for (String key : keys) if (StopwatchManager.removeMark(key, label)) removed = true;
		if (!removed) {
			sender.sendMessage(ChatUtils.message("stopwatch.mark_not_found", "%name%", name, "%mark%", label));
			return;
		}
		sender.sendMessage(ChatUtils.message("stopwatch.unmarked", "%name%", name, "%mark%", label));
	}

	@Subcommand("marks")
	@Syntax("<name> [target|@all]")
	@CommandCompletion("@stopwatches @targets")
	public void onMarks(CommandSender sender, @Single String name, @Optional String target) {
		List<String> keys = targets(sender, name, target);
		if (keys == null) return;
		for (String key : keys) {
			String owner = ScopeResolver.ownerLabel(key);
			Map<String, Mark> marks = StopwatchManager.getMarks(key);
			if (marks.isEmpty()) {
				sender.sendMessage(ChatUtils.message("stopwatch.marks_empty", "%name%", name, "%target%", owner));
				continue;
			}
			sender.sendMessage(ChatUtils.message("stopwatch.marks_header", "%name%", name, "%target%", owner));
			// Entries are ordered by the elapsed seconds stored in each mark, earliest first, not
			// by label.
			marks.entrySet().stream()
					.sorted(Comparator.comparingLong(e -> e.getValue().seconds()))
					.forEach(e -> sender.sendMessage(ChatUtils.message("stopwatch.marks_entry",
							"%mark%", e.getKey(), "%time%", TimeUtils.format(e.getValue().seconds()))));
		}
	}

	@Subcommand("delete")
	@Syntax("<name> [target|@all]")
	@CommandCompletion("@stopwatches @targets")
	public void onDelete(CommandSender sender, @Single String name, @Optional String target) {
		List<String> keys = targets(sender, name, target);
		if (keys == null) return;
		for (String key : keys) StopwatchManager.removeStopwatch(key);
		sender.sendMessage(ChatUtils.message("stopwatch.deleted", "%name%", name));
	}

	@Subcommand("list")
	public void onList(CommandSender sender) {
		// Copying into a new list lets the sort below run without reordering whatever collection
		// the manager returns.
		List<String> names = new ArrayList<>(StopwatchManager.getNames());
		if (names.isEmpty()) {
			sender.sendMessage(ChatUtils.message("stopwatch.list_empty"));
			return;
		}
		// Case-insensitive order, so "Alpha" and "alpha2" sort together regardless of capitals.
		names.sort(String::compareToIgnoreCase);
		sender.sendMessage(ChatUtils.message("stopwatch.list_header"));
		for (String name : names) {
			Scope scope = StopwatchManager.getScope(name);
			// The count is the number of keys stored for the name, for example 3 for a
			// player-scoped stopwatch created for three players.
			sender.sendMessage(ChatUtils.message("stopwatch.list_entry",
					"%name%", name,
					"%scope%", scope.name().toLowerCase(),
					"%count%", String.valueOf(StopwatchManager.keysForName(name).size())));
		}
	}

	/**
	 * Resolves a target selector to existing keys of {@code name}, or messages the sender and
	 * returns null when the stopwatch matches nothing.
	 */
	private List<String> targets(CommandSender sender, String name, String target) {
		// A null scope means no stopwatch has this name at all.
		Scope scope = StopwatchManager.getScope(name);
		if (scope == null) {
			sender.sendMessage(ChatUtils.message("stopwatch.not_found", "%name%", name));
			return null;
		}
		// The existing keys for the name are handed to the resolver as candidates for the target
		// selector.
		List<String> keys = ScopeResolver.resolveKeys(name, scope, target, sender, StopwatchManager.keysForName(name));
		// removeIf changes the list in place, so the resolver must return a mutable list or this
		// throws UnsupportedOperationException.
		keys.removeIf(key -> !StopwatchManager.exists(key));
		// A selector that matches no existing key produces the same not_found message as an
		// unknown name.
		if (keys.isEmpty()) {
			sender.sendMessage(ChatUtils.message("stopwatch.not_found", "%name%", name));
			return null;
		}
		return keys;
	}

	private String state(String key) {
		// Paused is tested before running, so a stopwatch reporting both shows as paused; one
		// reporting neither shows as stopped.
		if (StopwatchManager.isPaused(key)) return "paused";
		if (StopwatchManager.isRunning(key)) return "running";
		return "stopped";
	}

	private long parseOrFail(CommandSender sender, String time) {
		// A negative value is the parse failure signal; whether zero is allowed is left to each
		// caller.
		long seconds = TimeUtils.parseSeconds(time);
		if (seconds < 0) sender.sendMessage(ChatUtils.message("error.invalid_time", "%time%", time));
		return seconds;
	}

}
