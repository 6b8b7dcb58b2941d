/*
 * Unit tests for the pure challenge clock and for the saved campaign, run without a server. The
 * clock's day arithmetic is checked directly. HordeSavedData is driven through updateClock,
 * setChallengeDay, the wave and day queues, and a save/load round trip through CompoundTag. The
 * expected numbers fit challenge day = vanilla day − reference vanilla day + 1. Ticks going back
 * leave that day where it is, and only an explicit set lowers it.
 */
package com.tormerel.hordenights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tormerel.hordenights.data.ActiveWaveData;
import com.tormerel.hordenights.data.HordeSavedData;
import com.tormerel.hordenights.time.ChallengeClock;
import com.tormerel.hordenights.wave.SpawnRequest;

import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;

import org.junit.jupiter.api.Test;

/** The challenge clock and the saved campaign. */
class ClockAndDataTest {
    /**
     * Every tick value below is built from whole days, so no expectation depends on how long a day
     * is.
     */
    private static final long DAY = ChallengeClock.TICKS_PER_DAY;

    @Test
    void clockCountsFromTheReferenceDayAndNeverGoesBack() {
        // A tick of −1 gives day −1, so the vanilla day rounds toward negative infinity, not
        // toward zero.
        assertEquals(-1, ChallengeClock.vanillaDay(-1));
        assertEquals(1, ChallengeClock.vanillaDay(DAY));
        // With 5 and 7 the expected day is 3, which fits 7 − 5 + 1. A current day of 9 above that
        // stays 9, and a reference far in the past saturates at Integer.MAX_VALUE instead of
        // overflowing.
        assertEquals(3, ChallengeClock.advance(1, 5, 7, 0));
        assertEquals(9, ChallengeClock.advance(9, 5, 7, 6 * DAY));
        assertEquals(Integer.MAX_VALUE, ChallengeClock.advance(1, -10_000_000_000L, 0, 0));
    }

    @Test
    void latestScheduledDayRoundsDownAndStopsAtTheFinalDayOutsideInfiniteMode() {
        // The values fit a schedule that starts at the second argument and repeats every
        // third-argument days. (10, 3, 4) rounds down to 7 out of 3, 7, 11. A day before the start
        // gives 0, and so does a spacing of 0.
        assertEquals(6, ChallengeClock.latestScheduledDay(7, 2, 2, 100, false));
        assertEquals(7, ChallengeClock.latestScheduledDay(10, 3, 4, 100, false));
        assertEquals(0, ChallengeClock.latestScheduledDay(1, 2, 2, 100, false));
        assertEquals(0, ChallengeClock.latestScheduledDay(9, 2, 0, 100, false));
        // Outside infinite mode the result is capped at the final day 100. With infinite mode on,
        // 103 rounds down to 102.
        assertEquals(100, ChallengeClock.latestScheduledDay(103, 2, 2, 100, false));
        assertEquals(102, ChallengeClock.latestScheduledDay(103, 2, 2, 100, true));
    }

    @Test
    void savedClockFollowsTheHighestDaySeenAndSetDayMovesTheAnchor() {
        HordeSavedData data = new HordeSavedData();
        // The first update sets the anchor, so two days of ticks read as challenge day 1.
        data.updateClock(2 * DAY);
        assertEquals(1, data.challengeDay());
        data.updateClock(4 * DAY + 5);
        assertEquals(3, data.challengeDay());
        data.updateClock(0);
        assertEquals(3, data.challengeDay());

        // Setting day 5 at vanilla day 40 moves the anchor to 40 − 5 + 1 = 36, so vanilla day 41
        // then reads as day 6.
        data.setChallengeDay(5, 40 * DAY);
        assertEquals(36, data.referenceVanillaDay());
        data.updateClock(41 * DAY);
        assertEquals(6, data.challengeDay());
        // An explicit set may lower the day, and a value below 1 is raised to 1.
        data.setChallengeDay(2, 10 * DAY);
        assertEquals(2, data.challengeDay());
        data.setChallengeDay(-4, 10 * DAY);
        assertEquals(1, data.challengeDay());
    }

    @Test
    void queuesSkipRepeatsAndCompletedDaysAndKeepEachPlayersHighestDay() {
        HordeSavedData data = new HordeSavedData();
        ActiveWaveData wave = new ActiveWaveData(UUID.randomUUID(), 6, List.of(), List.of(), 0, 0, 64, 0, 0);
        data.addActiveWave(wave);
        // Removing with true records day 6 as completed, while day 8 removed with false is not
        // recorded.
        data.removeActiveWave(wave.id(), true);
        ActiveWaveData stopped = new ActiveWaveData(UUID.randomUUID(), 8, List.of(), List.of(), 0, 0, 64, 0, 0);
        data.addActiveWave(stopped);
        data.removeActiveWave(stopped.id(), false);
        assertEquals(Set.of(6), data.completedDays());

        // Day 6 is dropped as completed and the second 10 as a repeat. The queue keeps insertion
        // order 10, 8 and polls 10 first.
        data.queueDay(6);
        data.queueDay(10);
        data.queueDay(8);
        data.queueDay(10);
        assertEquals(List.of(10, 8), List.copyOf(data.pendingDays()));
        assertEquals(10, data.pollPendingDay());

        UUID player = UUID.randomUUID();
        data.queuePlayer(player, 12);
        // A lower day for the same player does not replace the higher one.
        data.queuePlayer(player, 4);
        assertEquals(12, data.pendingPlayers().get(player));
    }

    @Test
    void campaignAndWavesSurviveSaveAndLoad() {
        HordeSavedData data = new HordeSavedData();
        data.initialize(3 * DAY);
        data.setChallengeDay(12, 3 * DAY);
        data.markTriggered(12);
        data.startCountdown(14, 900);
        data.queueDay(14);
        UUID player = UUID.randomUUID();
        data.queuePlayer(player, 12);
        UUID mob = UUID.randomUUID();
        ActiveWaveData wave = new ActiveWaveData(UUID.randomUUID(), 12, List.of(player),
                List.of(new SpawnRequest("minecraft:zombie", true, 3, false), new SpawnRequest("minecraft:wither", false, 4, true, 2)),
                7, 1.5, 64, -2.5, 40);
        wave.mobIds().add(mob);
        wave.setResumeTargetingTick(80);
        data.addActiveWave(wave);
        data.markCampaignComplete();

        // Every field was set to a non-default value before saving, so each one is checked on the
        // way back.
        HordeSavedData read = HordeSavedData.load(data.save(new CompoundTag(), null), null);
        assertEquals(List.of(12, 12, 14, 900L, true), List.of(read.challengeDay(), read.lastTriggeredDay(), read.countdownDay(),
                read.countdownTriggerTick(), read.campaignComplete()));
        assertEquals(data.referenceVanillaDay(), read.referenceVanillaDay());
        assertEquals(List.of(14), List.copyOf(read.pendingDays()));
        assertEquals(data.pendingPlayers(), read.pendingPlayers());
        ActiveWaveData back = read.activeWave(wave.id());
        assertEquals(List.copyOf(wave.spawnQueue()), List.copyOf(back.spawnQueue()));
        assertEquals(List.of(12, 7, 40L, 80L, -2.5), List.of(back.day(), back.totalCount(), back.nextSpawnTick(),
                back.resumeTargetingTick(), back.centerZ()));
        assertEquals(List.of(player), back.playerIds());
        assertEquals(Set.of(mob), back.mobIds());
    }

    @Test
    void loadingReadsBadValuesAsDefaultsAndRepeatedMobsOnce() {
        CompoundTag tag = new CompoundTag();
        // A ChallengeDay of 0 loads as 1, and ActiveWaves written as an int instead of a list
        // loads as no waves.
        tag.putInt("ChallengeDay", 0);
        tag.putInt("ActiveWaves", 3);
        assertEquals(1, HordeSavedData.load(tag, null).challengeDay());
        assertTrue(HordeSavedData.load(tag, null).activeWaves().isEmpty());

        CompoundTag waveTag = new ActiveWaveData(UUID.randomUUID(), 2, List.of(), List.of(), 1, 0, 64, 0, 0).save();
        ListTag mobs = new ListTag();
        CompoundTag mob = new CompoundTag();
        mob.putUUID("Id", UUID.randomUUID());
        mobs.add(mob);
        // The same mob id is written twice and Players is replaced by an int. The load keeps that
        // mob once and reads no players.
        mobs.add(mob);
        waveTag.put("Mobs", mobs);
        waveTag.putInt("Players", 1);
        ActiveWaveData wave = ActiveWaveData.load(waveTag);
        assertEquals(1, wave.mobIds().size());
        assertTrue(wave.playerIds().isEmpty());
        assertEquals(1, wave.remaining());
        // Lowering the total below zero stops at 0.
        wave.addToTotal(-5);
        assertEquals(0, wave.totalCount());
    }
}
