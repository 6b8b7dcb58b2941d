/*
 * Scales a wave entry's spawn count linearly with the number of players.
 */
package com.tormerel.hordenights.model;

public final class WaveScaling {
    private WaveScaling() {
    }

    /**
     * Each player beyond the first adds the extra multiplier, so 3 players at 0.25 gives 1.5.
     */
    public static double multiplier(int players, double additionalPlayerMultiplier) {
        if (players < 1) {
            throw new IllegalArgumentException("Player count must be at least one");
        }
        return 1.0 + additionalPlayerMultiplier * (players - 1);
    }

    public static int scaledCount(WaveEntry entry, int players, double additionalPlayerMultiplier, boolean scaleBosses) {
        if (entry.boss() && !scaleBosses) {
            return entry.count();
        }
        // The result is rounded and never drops below one. For example, count 3 times 1.5 is 4.5,
        // which rounds to 5.
        return Math.max(1, (int) Math.round(entry.count() * multiplier(players, additionalPlayerMultiplier)));
    }
}
