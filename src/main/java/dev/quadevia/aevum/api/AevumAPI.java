/*
 * Static facade that forwards each call to TimerManager or StopwatchManager and keeps no state of
 * its own. The create methods hand the manager the full ScopedId, and the global variants build
 * that id with ScopedId.global(name). Every other per-instance call reduces the ScopedId to
 * id.key() before forwarding, so the managers look instances up by that key alone. Scope and name
 * queries take plain strings, and tick handlers are passed to each manager's add and remove
 * methods.
 */
package dev.quadevia.aevum.api;

import dev.quadevia.aevum.mark.Mark;
import dev.quadevia.aevum.scope.Scope;
import dev.quadevia.aevum.scope.ScopedId;
import dev.quadevia.aevum.stopwatch.managers.StopwatchManager;
import dev.quadevia.aevum.timer.managers.TimerManager;

import java.util.Map;
import java.util.Set;

/**
 * Public API for third-party plugins to interact with Aevum's timers and
 * stopwatches.
 * <p>
 * Timer and stopwatch owners are referenced with a {@link ScopedId}, which
 * captures both the scope and the owner in a single parameter. A global
 * instance is identified with {@link ScopedId#global(String)}.
 */
public final class AevumAPI {
  /**
   * Private constructor stops instantiation, since every member is static.
   */
  private AevumAPI() {
  }

  // Timer operations

  public static void createTimer(final ScopedId id, final long seconds) {
    // Unlike the later timer calls, this one passes the whole ScopedId, so the manager receives
    // both the scope and the owner.
    TimerManager.createTimer(id, seconds);
  }

  public static void createGlobalTimer(final String name, final long seconds) {
    // Same as createTimer(ScopedId.global(name), seconds).
    TimerManager.createTimer(ScopedId.global(name), seconds);
  }

  public static void removeTimer(final ScopedId id) {
    // Only id.key() is forwarded, so the manager gets no separate scope.
    TimerManager.removeTimer(id.key());
  }

  public static void stopTimer(final ScopedId id) {
    TimerManager.stopTimer(id.key());
  }

  public static void pauseTimer(final ScopedId id) {
    TimerManager.pauseTimer(id.key());
  }

  public static void resumeTimer(final ScopedId id) {
    TimerManager.resumeTimer(id.key());
  }

  public static void addTimerTime(final ScopedId id, final long seconds) {
    // Seconds are forwarded unchanged and are not checked here, so zero or negative values reach
    // the manager as given.
    TimerManager.addTime(id.key(), seconds);
  }

  public static void removeTimerTime(final ScopedId id, final long seconds) {
    TimerManager.removeTime(id.key(), seconds);
  }

  public static void setTimerTime(final ScopedId id, final long seconds) {
    // Sets the timer to an absolute value, unlike addTimerTime and removeTimerTime, which adjust
    // it relative to the current value.
    TimerManager.setTime(id.key(), seconds);
  }

  public static long getTimerRemaining(final ScopedId id) {
    // Returns whatever the manager reports, with no default applied here.
    return TimerManager.getRemainingTime(id.key());
  }

  public static String getTimerFormatted(final ScopedId id) {
    return TimerManager.getFormattedTime(id.key());
  }

  public static boolean isTimerRunning(final ScopedId id) {
    return TimerManager.isRunning(id.key());
  }

  public static boolean isTimerPaused(final ScopedId id) {
    return TimerManager.isPaused(id.key());
  }

  public static boolean timerExists(final ScopedId id) {
    return TimerManager.exists(id.key());
  }

  /** @return the scope the named timer instance belongs to. */
  public static Scope getTimerScope(final String name) {
    // Takes a plain string rather than a ScopedId.
    return TimerManager.getScope(name);
  }

  /** @return the names of the timer instances. */
  public static Set<String> getTimerNames() {
    return TimerManager.getNames();
  }

  // Timer marks

  /** Creates a labeled mark on the timer. */
  public static Mark markTimer(final ScopedId id, final String label) {
    // The returned Mark comes straight from the manager.
    return TimerManager.mark(id.key(), label);
  }

  public static long getTimerMark(final ScopedId id, final String label) {
    // Reads the mark's seconds value, while getTimerMarkEpoch reads the epoch value of the same
    // label through a separate manager method.
    return TimerManager.getMarkSeconds(id.key(), label);
  }

  public static long getTimerMarkEpoch(final ScopedId id, final String label) {
    return TimerManager.getMarkEpoch(id.key(), label);
  }

  public static boolean removeTimerMark(final ScopedId id, final String label) {
    // The boolean result is passed through from the manager.
    return TimerManager.removeMark(id.key(), label);
  }

  public static void clearTimerMarks(final ScopedId id) {
    TimerManager.clearMarks(id.key());
  }

  public static Map<String, Mark> getTimerMarks(final ScopedId id) {
    // Returns the manager's map without wrapping it.
    return TimerManager.getMarks(id.key());
  }

  // Stopwatch operations

  public static void createStopwatch(final ScopedId id) {
    // Creates the stopwatch without an offset, passing the full ScopedId.
    StopwatchManager.createStopwatch(id);
  }

  public static void createStopwatch(final ScopedId id, final long offset) {
    // This overload also forwards an initial offset along with the full ScopedId.
    StopwatchManager.createStopwatch(id, offset);
  }

  public static void createGlobalStopwatch(final String name) {
    // Same as createStopwatch(ScopedId.global(name)), with no offset.
    StopwatchManager.createStopwatch(ScopedId.global(name));
  }

  public static void removeStopwatch(final ScopedId id) {
    StopwatchManager.removeStopwatch(id.key());
  }

  public static void startStopwatch(final ScopedId id) {
    // The start, pause, stop and reset calls all forward only id.key().
    StopwatchManager.startStopwatch(id.key());
  }

  public static void pauseStopwatch(final ScopedId id) {
    StopwatchManager.pauseStopwatch(id.key());
  }

  public static void stopStopwatch(final ScopedId id) {
    StopwatchManager.stopStopwatch(id.key());
  }

  public static void resetStopwatch(final ScopedId id) {
    StopwatchManager.resetStopwatch(id.key());
  }

  public static void addStopwatchTime(final ScopedId id, final long seconds) {
    // Seconds are forwarded unchanged and are not checked here.
    StopwatchManager.addTime(id.key(), seconds);
  }

  public static void removeStopwatchTime(final ScopedId id, final long seconds) {
    StopwatchManager.removeTime(id.key(), seconds);
  }

  public static void setStopwatchElapsed(final ScopedId id, final long seconds) {
    // Sets elapsed time to an absolute value, unlike the add and remove calls, which adjust it
    // relative to the current value.
    StopwatchManager.setElapsed(id.key(), seconds);
  }

  public static long getStopwatchElapsed(final ScopedId id) {
    return StopwatchManager.getElapsedTime(id.key());
  }

  public static String getStopwatchFormatted(final ScopedId id) {
    return StopwatchManager.getFormattedTime(id.key());
  }

  public static boolean isStopwatchRunning(final ScopedId id) {
    return StopwatchManager.isRunning(id.key());
  }

  public static boolean isStopwatchPaused(final ScopedId id) {
    return StopwatchManager.isPaused(id.key());
  }

  public static boolean stopwatchExists(final ScopedId id) {
    return StopwatchManager.exists(id.key());
  }

  /** @return the scope the named stopwatch instance belongs to. */
  public static Scope getStopwatchScope(final String name) {
    // Takes a plain string rather than a ScopedId.
    return StopwatchManager.getScope(name);
  }

  /** @return the names of the stopwatch instances. */
  public static Set<String> getStopwatchNames() {
    return StopwatchManager.getNames();
  }

  // Stopwatch marks

  /** Creates a labeled mark on the stopwatch. */
  public static Mark markStopwatch(final ScopedId id, final String label) {
    // The returned Mark comes straight from the manager.
    return StopwatchManager.mark(id.key(), label);
  }

  public static long getStopwatchMark(final ScopedId id, final String label) {
    return StopwatchManager.getMarkSeconds(id.key(), label);
  }

  public static long getStopwatchMarkEpoch(final ScopedId id, final String label) {
    // Reads the epoch value of the mark, as opposed to getStopwatchMark, which reads its seconds
    // value.
    return StopwatchManager.getMarkEpoch(id.key(), label);
  }

  public static boolean removeStopwatchMark(final ScopedId id, final String label) {
    return StopwatchManager.removeMark(id.key(), label);
  }

  public static void clearStopwatchMarks(final ScopedId id) {
    StopwatchManager.clearMarks(id.key());
  }

  public static Map<String, Mark> getStopwatchMarks(final ScopedId id) {
    return StopwatchManager.getMarks(id.key());
  }

  // Event listeners

  public static void onTimerTick(final TimerTickHandler handler) {
    // Registers the handler with TimerManager only, so it receives timer ticks but not stopwatch
    // ticks.
    TimerManager.addTickHandler(handler);
  }

  public static void removeTimerTick(final TimerTickHandler handler) {
    // Removal is requested with a handler reference, so keep the registered instance in order to
    // remove it later.
    TimerManager.removeTickHandler(handler);
  }

  public static void onStopwatchTick(final StopwatchTickHandler handler) {
    // Registers the handler with StopwatchManager only, so it receives stopwatch ticks but not
    // timer ticks.
    StopwatchManager.addTickHandler(handler);
  }

  public static void removeStopwatchTick(final StopwatchTickHandler handler) {
    // Removal is requested with a handler reference, so keep the registered instance in order to
    // remove it later.
    StopwatchManager.removeTickHandler(handler);
  }
}
