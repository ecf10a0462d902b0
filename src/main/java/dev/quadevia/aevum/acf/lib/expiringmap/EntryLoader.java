/*
 * Single-method callback that maps a key to a value, usable as a lambda.
 */
package dev.quadevia.aevum.acf.lib.expiringmap;

public interface EntryLoader<K, V> {
  V load(K key);
}
