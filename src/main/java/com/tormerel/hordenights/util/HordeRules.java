/*
 * Stateless checks for whether sleep is blocked, and a remaining-over-total fraction.
 */
package com.tormerel.hordenights.util;

public final class HordeRules {
    private HordeRules() {
    }

    public static boolean shouldBlockSleep(boolean configured, boolean warningActive, boolean playerWaveActive) {
        return configured && (warningActive || playerWaveActive);
    }

    public static float progress(int remaining, int total) {
        // Yields 0 to 1: 15 of 60 gives 0.25, and an excess caps at 1.
        return total <= 0 || remaining <= 0 ? 0F : Math.min(1F, remaining / (float) total);
    }
}
