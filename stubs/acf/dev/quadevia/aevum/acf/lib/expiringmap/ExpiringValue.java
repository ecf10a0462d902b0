// Stand-in for ACF (Aikar's command framework, relocated to dev.quadevia.aevum.acf), which no registry here serves: a value handed back by an expiring-entry loader.
package dev.quadevia.aevum.acf.lib.expiringmap;

/** A loaded value (expiry settings are not kept here). */
public final class ExpiringValue<V> {

    private final V value;

    public ExpiringValue(V value) {
        this.value = value;
    }

    public V getValue() {
        return value;
    }
}
