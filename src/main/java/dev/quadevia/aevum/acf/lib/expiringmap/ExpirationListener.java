/*
 * Single-method callback that receives a key and its value, usable as a lambda.
 */
package dev.quadevia.aevum.acf.lib.expiringmap;

public interface ExpirationListener<K, V> {
  void expired(K key, V value);
}
