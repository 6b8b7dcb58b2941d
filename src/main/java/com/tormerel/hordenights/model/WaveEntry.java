/*
 * Holds one spawn line in a wave: an entity id, how many to spawn, and how many of those get
 * armor.
 */
package com.tormerel.hordenights.model;

import java.util.Set;

public record WaveEntry(String entityId, int count, int armored) {
    private static final Set<String> BOSSES = Set.of("minecraft:wither");

    public WaveEntry {
        if (entityId == null || entityId.isBlank()) {
            throw new IllegalArgumentException("Wave entity id cannot be blank");
        }
        if (count <= 0) {
            throw new IllegalArgumentException("Wave entity count must be positive for " + entityId);
        }
        // armored is part of count, so it must lie between 0 and count; for example, count 5
        // allows 0 to 5.
        if (armored < 0 || armored > count) {
            throw new IllegalArgumentException("Armored count must be between zero and total count for " + entityId);
        }
    }

    /**
     * Only the wither counts as a boss; WaveScaling uses this to skip player scaling.
     */
    public boolean boss() {
        return BOSSES.contains(entityId);
    }
}
