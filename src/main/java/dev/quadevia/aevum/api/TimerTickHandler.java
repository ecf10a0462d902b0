package dev.quadevia.aevum.api;

import dev.quadevia.aevum.scope.ScopedId;

/** Handler invoked on each tick of a timer instance. */
@FunctionalInterface
public interface TimerTickHandler {
  /**
   * @param id               identifies the timer instance
   * @param remainingSeconds the time remaining in seconds
   */
  void onTick(ScopedId id, long remainingSeconds);
}
