package dev.quadevia.aevum.mark;

/**
 * A point in time recorded on a clock.
 *
 * @param seconds     clock seconds at the moment of the mark
 * @param epochMillis epoch time in milliseconds when marked
 */
public record Mark(long seconds, long epochMillis) {}
