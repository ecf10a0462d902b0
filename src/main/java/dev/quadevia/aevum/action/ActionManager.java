package dev.quadevia.aevum.action;

import dev.quadevia.aevum.Aevum;
import dev.quadevia.aevum.hook.stella.Teams;
import dev.quadevia.aevum.scope.Scope;
import dev.quadevia.aevum.scope.ScopedId;
import dev.quadevia.aevum.utils.ChatUtils;
import dev.quadevia.aevum.utils.SoftDependency;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.Bukkit;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.entity.Player;

/**
 * Evaluates and executes the configured action groups.
 * <p>
 * Each action group has a list of <b>conditions</b> and a list of <b>actions</b>.
 * Conditions are built with simple comparison operators and placeholders, for
 * example:
 *
 * <pre>actions:
 *   - id: hello_on_five
 *     conditions:
 *       - "%player% == ExamplePlayer"
 *       - "%seconds% == 5"
 *     actions:
 *       - "console: say Hello world"
 *       - "player: say Hello player"
 *       - "message: Hard coded message"
 *       - "broadcast: say Global chat"</pre>
 *
 * <h3>Condition syntax</h3>
 * Each condition is a single comparison: {@code <left> <operator> <right>}.
 * Operands are literal values (text, numbers, or booleans) or placeholders
 * ({@code %...%}) that are resolved before comparing. The operator is one of
 * {@code ==}, {@code !=}, {@code <}, {@code >}, {@code <=}, {@code >=}.
 * <p>
 * All conditions in a group must be true for the group's actions to run. Numeric
 * vs. textual comparison is chosen automatically: if both sides parse as numbers
 * they are compared numerically, otherwise the strings are compared
 * case-insensitively.
 * <p>
 * <b>Available placeholders:</b>
 * <ul>
 *   <li>{@code %player%} – the player receiving the action</li>
 *   <li>{@code %seconds%} – the current seconds value</li>
 *   <li>{@code %scope%} – {@code global}, {@code team} or {@code player}</li>
 *   <li>{@code %owner%} – the owner id (team id or player uuid), empty when there is none</li>
 *   <li>{@code %team%} – the team id when scope is {@code team}, empty otherwise</li>
 *   <li>{@code %divisible_by_N%} – renders to {@code true} or {@code false}: whether
 *       the current seconds value is divisible by {@code N}</li>
 *   <li>any other {@code %placeholder%} – resolved through PlaceholderAPI for the
 *       player, when PlaceholderAPI is installed</li>
 * </ul>
 *
 * <h3>Action types</h3>
 * Every action string starts with a {@code <type>:} prefix:
 * <ul>
 *   <li>{@code console:} – run a command as the server console</li>
 *   <li>{@code player:} – make the player run a command</li>
 *   <li>{@code message:} – send a message to the player</li>
 *   <li>{@code broadcast:} – broadcast a message to all players</li>
 * </ul>
 */
public final class ActionManager {
  /**
   * Two-character operators come first because findOperator takes the first one found in this
   * order. "x >= 10" also contains ">", which would leave "= 10" as the right side.
   */
  private static final String[] OPERATORS = {"==", "!=", ">=", "<=", ">", "<"};
  /**
   * Only plain digits match; a negative or non-numeric N stays as text for the later passes.
   */
  private static final Pattern DIVISIBLE = Pattern.compile("%divisible_by_(\\d+)%");

  private static Aevum plugin;
  private static final Map<String, List<ActionGroup>> registry = new HashMap<>();

  private ActionManager() {
  }

  public static void init() {
    // Must run before reload() or fire(), which use plugin, and plugin is set only here.
    plugin = Aevum.getInstance();
    load();
  }

  /** Reloads the action groups from the plugin configuration. */
  public static void reload() {
    load();
  }

  private static void load() {
    registry.clear();
    final FileConfiguration config = plugin.getConfig();
    loadRoot(config, "timer");
    loadRoot(config, "stopwatch");
  }

  private static void loadRoot(final FileConfiguration config, final String root) {
    final List<ActionGroup> groups = new ArrayList<>();
    // A missing section yields an empty list, so that root gets zero groups.
    for (final Map<?, ?> raw : config.getMapList(root + ".actions")) {
      final Object rawId = raw.get("id");
      final String id = rawId != null ? String.valueOf(rawId) : "unknown";
      groups.add(new ActionGroup(id, toStringList(raw.get("conditions")), toStringList(raw.get("actions"))));
    }
    registry.put(root, groups);
    plugin.getLogger().info("Loaded " + groups.size() + " " + root + " action group(s).");
  }

  private static List<String> toStringList(final Object value) {
    final List<String> out = new ArrayList<>();
    // Anything but a list, including a missing key, becomes empty. A group without conditions
    // matches every time.
    if (value instanceof List<?> list) {
      // A YAML number 5 becomes "5"; a null entry becomes the text "null".
      for (final Object o : list) out.add(String.valueOf(o));
    }
    return out;
  }

  /**
   * Evaluates the action groups registered for {@code root} ({@code timer} or
   * {@code stopwatch}) against every player belonging to {@code id}'s scope, and
   * executes the actions of each group whose conditions all hold.
   *
   * @param root        the config root ({@code timer} or {@code stopwatch})
   * @param id          the timer/stopwatch id (scope + key)
   * @param baseContext placeholder values common to all players
   */
  public static void fire(final String root, final ScopedId id, final Map<String, String> baseContext) {
    final List<ActionGroup> groups = registry.get(root);
    // For an unknown root or no groups, this returns before the audience is looked up.
    if (groups == null || groups.isEmpty()) return;

    final Map<String, String> base = new HashMap<>(baseContext);
    base.put("%scope%", id.scope().name().toLowerCase());
    base.put("%owner%", id.owner() == null ? "" : id.owner());
    base.put("%team%", id.scope() == Scope.TEAM ? id.owner() : "");

    for (final Player player : audience(id)) {
      final Map<String, String> context = new HashMap<>(base);
      context.put("%player%", player.getName());

      // Groups run in config order; a matching group does not stop later ones.
      for (final ActionGroup group : groups) {
        if (matches(group, context, player)) {
          execute(group, context, player);
        }
      }
    }
  }

  private static Collection<? extends Player> audience(final ScopedId id) {
    return switch (id.scope()) {
      // Each online player is evaluated separately, so a global "console:" action runs once per
      // matching player. With nobody online it never runs.
      case GLOBAL -> Bukkit.getOnlinePlayers();
      case PLAYER -> {
        // The owner must be a UUID string or UUID.fromString throws. An offline player gives an
        // empty audience.
        final Player player = Bukkit.getPlayer(UUID.fromString(id.owner()));
        yield player != null ? List.of(player) : List.of();
      }
      case TEAM -> Teams.onlineMembers(id.owner());
    };
  }

  // ---------------------------------------------------------------------
  // Condition evaluation
  // ---------------------------------------------------------------------

  private static boolean matches(final ActionGroup group, final Map<String, String> context, final Player player) {
    for (final String condition : group.conditions()) {
      if (!evaluate(condition, context, player)) return false;
    }
    return true;
  }

  private static boolean evaluate(final String condition, final Map<String, String> context, final Player player) {
    final String op = findOperator(condition);
    // A condition without an operator is false, so its group never runs.
    if (op == null) return false;

    // The split happens at the first occurrence in the raw text, before placeholders resolve, so
    // resolved values cannot move it. "a == b == c" compares "a" with "b == c".
    final int idx = condition.indexOf(op);
    final String left = resolve(condition.substring(0, idx).trim(), context, player);
    final String right = resolve(condition.substring(idx + op.length()).trim(), context, player);

    // Comparison is numeric only if both sides parse. "5" == "5.0" holds, while "five" == "5" is
    // compared as text.
    final Double ln = parseDouble(left);
    final Double rn = parseDouble(right);
    final boolean numeric = ln != null && rn != null;

    return switch (op) {
      // doubleValue() matters here, because == on two Double objects compares references.
      case "==" -> numeric ? ln.doubleValue() == rn.doubleValue() : left.equalsIgnoreCase(right);
      case "!=" -> numeric ? ln.doubleValue() != rn.doubleValue() : !left.equalsIgnoreCase(right);
      // Ordering operators give false unless both sides are numbers.
      case ">" -> numeric && ln > rn;
      case "<" -> numeric && ln < rn;
      case ">=" -> numeric && ln >= rn;
      case "<=" -> numeric && ln <= rn;
      default -> false;
    };
  }

  /** Finds the comparison operator in a condition, honoring multi-char operators first. */
  private static String findOperator(final String condition) {
    for (final String op : OPERATORS) {
      if (condition.contains(op)) return op;
    }
    return null;
  }

  // ---------------------------------------------------------------------
  // Action execution
  // ---------------------------------------------------------------------

  private static void execute(final ActionGroup group, final Map<String, String> context, final Player player) {
    for (final String action : group.actions()) {
      // Only the first colon splits, so "message: Time: 5" sends "Time: 5".
      final int idx = action.indexOf(':');
      if (idx < 0) {
        // Only this action is skipped; the rest of the group still runs.
        plugin.getLogger().warning("Action '" + group.id() + "' has no type: " + action);
        continue;
      }

      final String type = action.substring(0, idx).trim().toLowerCase();
      final String payload = resolve(action.substring(idx + 1).trim(), context, player);

      switch (type) {
        case "console" -> Bukkit.dispatchCommand(Bukkit.getConsoleSender(), payload);
        case "player" -> player.performCommand(payload);
        case "message" -> player.sendMessage(ChatUtils.formatColor(payload));
        case "broadcast" -> Bukkit.broadcastMessage(ChatUtils.formatColor(payload));
        default -> plugin.getLogger().warning("Unknown action type '" + type + "' in " + group.id());
      }
    }
  }

  // ---------------------------------------------------------------------
  // Placeholders
  // ---------------------------------------------------------------------

  /**
   * Resolves context placeholders, the dynamic {@code %divisible_by_N%}
   * placeholder, and PlaceholderAPI placeholders for {@code player}.
   */
  private static String resolve(final String value, final Map<String, String> context, final Player player) {
    // Order matters. divisible_by is handled first, and context keys are replaced before
    // PlaceholderAPI runs, so built-in placeholders take precedence over PlaceholderAPI ones.
    String out = applyDivisible(value, context);

    for (final Map.Entry<String, String> entry : context.entrySet()) {
      // Replacement is literal and follows HashMap order, so a value containing another key may or
      // may not be replaced.
      out = out.replace(entry.getKey(), entry.getValue());
    }

    if (SoftDependency.PLACEHOLDERAPI.isPresent()) {
      // Without PlaceholderAPI, unknown %...% tokens stay literal and are compared as text.
      out = PlaceholderAPI.setPlaceholders(player, out);
    }

    return out.trim();
  }

  /** Replaces every {@code %divisible_by_N%} with {@code true}/{@code false} against the current seconds. */
  private static String applyDivisible(final String value, final Map<String, String> context) {
    if (!value.contains("%divisible_by_")) return value;

    // A missing or non-integer %seconds%, such as "5.0", counts as 0, so every divisible_by is
    // false.
    final long seconds = parseLong(context.get("%seconds%"));
    final Matcher m = DIVISIBLE.matcher(value);
    final StringBuilder out = new StringBuilder();
    while (m.find()) {
      // An N too large for a long throws NumberFormatException here.
      final long n = Long.parseLong(m.group(1));
      // An N of 0 gives false instead of dividing by zero, and seconds of 0 or less give false.
      // With seconds 10, N=5 is true and N=3 is false.
      final boolean result = n > 0 && seconds > 0 && seconds % n == 0;
      m.appendReplacement(out, result ? "true" : "false");
    }
    m.appendTail(out);
    return out.toString();
  }

  private static long parseLong(final String s) {
    if (s == null) return 0L;
    try {
      return Long.parseLong(s.trim());
    } catch (final NumberFormatException e) {
      return 0L;
    }
  }

  /**
   * This also accepts "1e3", "NaN" and surrounding blanks; NaN never equals anything numerically.
   */
  private static Double parseDouble(final String s) {
    try {
      return Double.parseDouble(s);
    } catch (final NumberFormatException e) {
      return null;
    }
  }
}
