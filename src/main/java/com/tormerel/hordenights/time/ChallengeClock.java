/*
 * Pure arithmetic that turns world day time into a one-based challenge day counter that never goes
 * backward. It also finds the most recent wave day on a fixed interval, capped at the final day
 * unless infinite mode is on.
 */
package com.tormerel.hordenights.time;

public final class ChallengeClock {
    public static final long TICKS_PER_DAY = 24000L;

    private ChallengeClock() {
    }

    public static long vanillaDay(long dayTime) {
        // floorDiv rounds negative times down, so -1 gives day -1 rather than 0.
        return Math.floorDiv(dayTime, TICKS_PER_DAY);
    }

    public static int advance(int currentChallengeDay, long referenceVanillaDay, long highestObservedVanillaDay, long currentDayTime) {
        long currentVanillaDay = vanillaDay(currentDayTime);
        long monotoneVanillaDay = Math.max(highestObservedVanillaDay, currentVanillaDay);
        long elapsed = Math.max(0L, monotoneVanillaDay - referenceVanillaDay);
        // Elapsed 0 gives day 1, and a result lower than the stored day is ignored.
        long calculated = Math.max(currentChallengeDay, elapsed + 1L);
        return (int) Math.min(Integer.MAX_VALUE, calculated);
    }

    public static int latestScheduledDay(int challengeDay, int firstWaveDay, int interval, int finalDay, boolean infiniteMode) {
        if (interval <= 0 || challengeDay < firstWaveDay) {
            return 0;
        }
        // For first day 2, interval 2 and challenge day 7, this gives 2 + floor(5/2)*2 = 6.
        int latest = firstWaveDay + Math.floorDiv(challengeDay - firstWaveDay, interval) * interval;
        return infiniteMode ? latest : Math.min(latest, finalDay);
    }
}
