/*
 * Like EntryLoader, except that load returns the value wrapped in an ExpiringValue.
 */
package dev.quadevia.aevum.acf.lib.expiringmap;

public interface ExpiringEntryLoader<K, V> {
  ExpiringValue<V> load(K key);
}
