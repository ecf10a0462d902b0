package dev.quadevia.aevum.acf.lib.timings;

// A timing that records nothing
class EmptyTiming extends MCTiming {
    /**
     * Returns itself so chained calls still work while nothing is recorded.
     */
    @Override
    public final MCTiming startTiming() {
        return this;
    }

    @Override
    public final void stopTiming() {
    }
}
