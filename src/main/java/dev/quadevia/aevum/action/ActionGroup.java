package dev.quadevia.aevum.action;

import java.util.List;

/**
 * A parsed action group from config: a set of conditions and the actions to run
 * when all conditions hold.
 * <p>
 * Strings are kept raw here; placeholder resolution and condition evaluation
 * happen later, against the live timer/stopwatch state, in {@link ActionManager}.
 */
public final class ActionGroup {
  private final String id;
  private final List<String> conditions;
  private final List<String> actions;

  public ActionGroup(final String id, final List<String> conditions, final List<String> actions) {
    this.id = id;
    // List.copyOf makes unmodifiable copies, so later edits to the caller's list don't reach the
    // group. A null list or null element throws.
    this.conditions = List.copyOf(conditions);
    this.actions = List.copyOf(actions);
  }

  public String id() {
    return this.id;
  }

  public List<String> conditions() {
    return this.conditions;
  }

  public List<String> actions() {
    return this.actions;
  }
}
