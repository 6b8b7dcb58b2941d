/*
 * Holds one day's wave: an even day number and its non-empty list of spawn entries, with the phase
 * and totals derived from them.
 */
package com.tormerel.hordenights.model;

import java.util.List;

public record WaveDefinition(int day, List<WaveEntry> entries) {
    public WaveDefinition {
        if (day < WaveCatalog.FIRST_DAY || day % 2 != 0) {
            throw new IllegalArgumentException("Wave day must be an even number greater than or equal to 2");
        }
        if (entries == null || entries.isEmpty()) {
            throw new IllegalArgumentException("Wave day " + day + " has no entries");
        }
        // List.copyOf makes an unmodifiable copy and throws on null elements, so changes to the
        // caller's list cannot reach the record.
        entries = List.copyOf(entries);
    }

    public HordePhase phase() {
        return HordePhase.forDay(day);
    }

    /**
     * These totals are unscaled counts, and count sums every entry that shares the same entity id.
     */
    public int totalCount() {
        return entries.stream().mapToInt(WaveEntry::count).sum();
    }

    public int count(String entityId) {
        return entries.stream()
                .filter(entry -> entry.entityId().equals(entityId))
                .mapToInt(WaveEntry::count)
                .sum();
    }
}
