/*
 * Two-constant enum, ACCESSED and CREATED, with no fields or methods.
 */
package dev.quadevia.aevum.acf.lib.expiringmap;

public enum ExpirationPolicy {
  ACCESSED,
  CREATED
}
