// Stand-in for ACF (Aikar's command framework, relocated to dev.quadevia.aevum.acf), which no registry here serves: a timing section (no timings are kept here).
package dev.quadevia.aevum.acf.lib.timings;

/** A timing section. */
public abstract class MCTiming {

    public abstract MCTiming startTiming();

    public abstract void stopTiming();
}
