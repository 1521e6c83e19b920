/*
 * Lists the fixed war outcome kinds, each with a lowercase string id, and maps a free-form id back
 * to its kind.
 */
package com.ralrora.data.war;

import java.util.Locale;

/**
 * War outcome types.
 */
public enum WarType {
  SKIRMISH("skirmish"),
  ANNEXATION("annexation"),
  TRIBUTE("tribute"),
  PUPPET("puppet"),
  NUCLEAR("nuclear"),
  /** Puppet seeks independence. */
  FREEDOM("freedom");

  private final String id;

  WarType(String id) {
    this.id = id;
  }

  public String id() {
    return id;
  }

  public static WarType fromId(String id) {
    if (id == null) return SKIRMISH;
    // Trimming and lowercasing with the root locale makes " Annexation " match ANNEXATION; null,
    // blank and unknown ids all return SKIRMISH.
    String key = id.trim().toLowerCase(Locale.ROOT);
    for (WarType v : values()) {
      if (v.id.equals(key)) return v;
    }
    return SKIRMISH;
  }
}
