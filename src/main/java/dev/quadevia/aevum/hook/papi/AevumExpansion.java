package dev.quadevia.aevum.hook.papi;

import dev.quadevia.aevum.Aevum;
import dev.quadevia.aevum.stopwatch.managers.StopwatchManager;
import dev.quadevia.aevum.timer.managers.TimerManager;
import dev.quadevia.aevum.utils.TimeUtils;

import java.util.Arrays;
import java.util.UUID;

import me.clip.placeholderapi.expansion.PlaceholderExpansion;

import org.bukkit.OfflinePlayer;

/**
 * PlaceholderAPI expansion for Aevum.
 * <p>
 * Time placeholders — append a suffix for extra data:
 * </p>
 * <ul>
 *   <li>{@code %aevum_timer_&lt;name&gt;_time%} — formatted time</li>
 *   <li>{@code %aevum_timer_&lt;name&gt;_seconds%} — total seconds</li>
 *   <li>{@code %aevum_timer_&lt;name&gt;_status%} — running / paused / stopped</li>
 * </ul>
 * <p>Same suffixes work for {@code stopwatch_&lt;name&gt;_*}.</p>
 * <p>Marks:</p>
 * <ul>
 *   <li>{@code %aevum_timer_&lt;name&gt;_mark_&lt;id&gt;%} — formatted time of a mark</li>
 *   <li>{@code %aevum_timer_&lt;name&gt;_mark_&lt;id&gt;_seconds%} — total seconds at mark</li>
 *   <li>{@code %aevum_timer_&lt;name&gt;_mark_&lt;id&gt;_at%} — epoch time of the mark</li>
 * </ul>
 * <p>Keys are resolved with the requesting player's UUID, if any.</p>
 */
public class AevumExpansion extends PlaceholderExpansion {

    @Override
    public String getIdentifier() {
        return "aevum";
    }

    @Override
    public String getAuthor() {
        return String.join(", ", Aevum.getInstance().getDescription().getAuthors());
    }

    @Override
    public String getVersion() {
        return Aevum.getInstance().getDescription().getVersion();
    }

    @Override
    public boolean persist() {
        // Returning true keeps the expansion registered when PlaceholderAPI reloads its
        // expansions.
        return true;
    }

    @Override
    public String onRequest(OfflinePlayer player, String params) {
        // Mark placeholders carry attribute segments after a `_mark_` marker
        // with an underscore separator, which collides with the timer/stopwatch
        // template. Intercept them before the regular split-based parsing.
        int markIdx = params.indexOf("_mark_");
        if (markIdx >= 0) {
            return mark(params, markIdx, player);
        }

        // expected: <type>_<name>_<suffix>, where the name may itself contain underscores
        String[] p = params.split("_");
        // Fewer than three parts leaves no name. Example: timer_boss_round_time gives type timer,
        // name boss_round and suffix time.
        if (p.length < 3) return null;

        String type = p[0];
        String suffix = p[p.length - 1];
        String name = String.join("_", Arrays.copyOfRange(p, 1, p.length - 1));

        return switch (type) {
            case "timer" -> timer(name, suffix, player);
            case "stopwatch" -> stopwatch(name, suffix, player);
            default -> null;
        };
    }

    private String mark(String params, int markIdx, OfflinePlayer player) {
        int firstUnderscore = params.indexOf('_');
        // require <type>_<name>_mark_<id>[_<attr>]
        if (firstUnderscore < 0 || firstUnderscore >= markIdx) return null;

        String type = params.substring(0, firstUnderscore);
        String name = params.substring(firstUnderscore + 1, markIdx);
        String rest = params.substring(markIdx + "_mark_".length());

        String suffix = "time";
        String markId = rest;

        // Only the trailing segment is tested, so a mark id may contain underscores: rest
        // lap_2_seconds gives id lap_2 with suffix seconds. Any other rest is the whole id with
        // suffix time.
        if (rest.endsWith("_seconds")) {
            suffix = "seconds";
            markId = rest.substring(0, rest.length() - "_seconds".length());
        } else if (rest.endsWith("_at")) {
            suffix = "at";
            markId = rest.substring(0, rest.length() - "_at".length());
        }

        if (markId.isEmpty()) return null;

        boolean isTimer = type.equals("timer");
        if (!isTimer && !type.equals("stopwatch")) return null;

        String key = isTimer
                ? TimerManager.keyFor(name, uuidOf(player))
                : StopwatchManager.keyFor(name, uuidOf(player));

        // Empty text rather than null: the placeholder was recognised but resolves to no clock.
        if (key == null) return "";

        long seconds = isTimer ? TimerManager.getMarkSeconds(key, markId)
                : StopwatchManager.getMarkSeconds(key, markId);
        // A negative value from getMarkSeconds is treated as an unknown mark.
        if (seconds < 0) return "";

        long epoch = isTimer
                ? TimerManager.getMarkEpoch(key, markId)
                : StopwatchManager.getMarkEpoch(key, markId);

        return switch (suffix) {
            case "seconds" -> String.valueOf(seconds);
            case "at" -> String.valueOf(epoch);
            default -> TimeUtils.format(seconds);
        };
    }

   private String timer(String name, String suffix, OfflinePlayer player) {
        String key = TimerManager.keyFor(name, uuidOf(player));
        // A missing clock yields empty text, while an unknown suffix below yields null so
        // PlaceholderAPI treats it as unrecognised.
        if (key == null || !TimerManager.exists(key)) return "";

        return switch (suffix) {
            case "time" -> TimerManager.getFormattedTime(key);
            case "seconds" -> String.valueOf(TimerManager.getRemainingTime(key));
            case "status" -> TimerManager.isPaused(key) ? "paused"
                    : (TimerManager.isRunning(key) ? "running" : "stopped");
            default -> null;
        };
    }

    private String stopwatch(String name, String suffix, OfflinePlayer player) {
        String key = StopwatchManager.keyFor(name, uuidOf(player));
        if (key == null || !StopwatchManager.exists(key)) return "";

        return switch (suffix) {
            case "time" -> StopwatchManager.getFormattedTime(key);
            case "seconds" -> String.valueOf(StopwatchManager.getElapsedTime(key));
            case "status" -> StopwatchManager.isPaused(key) ? "paused"
                    : (StopwatchManager.isRunning(key) ? "running" : "stopped");
            default -> null;
        };
    }

    private static UUID uuidOf(OfflinePlayer player) {
        // Requests without a player pass a null UUID on to keyFor.
        return player != null ? player.getUniqueId() : null;
    }
}
