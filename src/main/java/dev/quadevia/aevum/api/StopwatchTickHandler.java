package dev.quadevia.aevum.api;

import dev.quadevia.aevum.scope.ScopedId;

/** Handler invoked on each tick of a stopwatch instance. */
@FunctionalInterface
public interface StopwatchTickHandler {
  /**
   * @param id             identifies the stopwatch instance
   * @param elapsedSeconds the current elapsed time in seconds
   */
  void onTick(ScopedId id, long elapsedSeconds);
}
