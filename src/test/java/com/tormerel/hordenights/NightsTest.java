/*
 * Integration tests of the night cycle on the shared TestServer. Console lines set the time, tick
 * the server, move players and kill mobs. The assertions read the captured chat, titles, sounds,
 * boss bars and advancements, together with the saved campaign and the live mobs.
 */
package com.tormerel.hordenights;

import static com.tormerel.hordenights.TestServer.count;
import static com.tormerel.hordenights.TestServer.data;
import static com.tormerel.hordenights.TestServer.mobs;
import static com.tormerel.hordenights.TestServer.player;
import static com.tormerel.hordenights.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tormerel.hordenights.data.ActiveWaveData;
import com.tormerel.hordenights.data.HordeSavedData;
import com.tormerel.hordenights.entity.HordeEntityData;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The nights, the waves and the campaign around them. */
class NightsTest {
    @BeforeEach
    void clean() {
        TestServer.reset();
    }

    @Test
    void aWaveDayCountsDownAndStartsTheWave() {
        // The 1200 ticks, 60 seconds at 20 ticks a second, cover the whole countdown and the start
        // of the wave.
        String night = run("join Alice", "time set 35800", "tick 40", "sleep Alice", "tick 1200");
        assertEquals(2, data().challengeDay());
        // The approach warning precedes the 30-second notice, and each of the seconds 10 and 5 to
        // 1 is announced exactly once.
        assertTrue(night.indexOf("[to Alice] The horde is approaching...") < night.indexOf("[to Alice] The horde arrives in 30 seconds"));
        for (int second : new int[] {10, 5, 4, 3, 2, 1}) {
            assertEquals(1, count(night, "[to Alice] The horde arrives in " + second + " seconds"));
        }
        // The raid horn sounds twice, and sleeping during the countdown is refused.
        assertEquals(2, count(night, "[sound to Alice] minecraft:event.raid.horn"));
        assertTrue(night.contains("Alice cannot sleep: OTHER_PROBLEM"));
        assertTrue(night.contains("[title to Alice] Wave 1") && night.contains("[subtitle to Alice] Day 2 - The Awakening"));
        assertTrue(night.contains("[sound to Alice] minecraft:entity.wither.spawn"));
        assertEquals(2, data().lastTriggeredDay());
    }

    @Test
    void aDayDueDuringAWaveIsQueuedAndWaitsOutPeaceful() {
        // A manual day-4 wave is still running when day 2 falls due, so day 2 is queued.
        String queued = run("join Alice", "hordenights start 4", "time set 35800", "tick 20");
        assertTrue(queued.contains("[to Alice] The day 2 wave is queued until the current wave ends"));
        // Even after the wave is cleared, Peaceful keeps the queued day waiting.
        String waiting = run("difficulty peaceful", "kill all", "tick 100");
        assertFalse(waiting.contains("queued day 2"));
        // Back on Normal the queued day gets a 30-second countdown, which the 600 ticks cover.
        String started = run("difficulty normal", "tick 1", "tick 600");
        assertTrue(started.contains("[to Alice] The queued day 2 wave starts in 30 seconds"));
        assertTrue(started.contains("[subtitle to Alice] Day 2 - The Awakening"));
        assertTrue(data().pendingDays().isEmpty());
    }

    @Test
    void aGroupsWaveSpawnsScaledOnTheRingTaggedAndEquipped() {
        run("join Alice", "join Bob 20.5 64 0.5", "hordenights start 2", "tick 20");
        List<Mob> mobs = mobs();
        // The two players get 11 mobs in total. Each mob is 29 to 52 blocks from the point between
        // them, tagged, persistent and already targeting, and 2 zombies wear equipment.
        assertEquals(11, mobs.size());
        for (Mob mob : mobs) {
            double distance = Math.hypot(mob.getX() - 10.5, mob.getZ() - 0.5);
            assertTrue(distance >= 29 && distance <= 52, "distance " + distance);
            assertTrue(HordeEntityData.isHordeMob(mob) && mob.isPersistenceRequired() && mob.getTarget() != null);
        }
        assertEquals(2, mobs.stream().filter(mob -> mob instanceof Zombie && !mob.getEquipment().isEmpty()).count());
    }

    @Test
    void deathsCountDownTheBarAndAClearedWaveIsDefeated() {
        run("join Alice", "hordenights start 2", "tick 20");
        // One kill out of 6 leaves the bar at 5 of 6, progress 5 / 6 ≈ 0.83.
        String first = run("kill " + mobs().get(0).getUUID());
        assertTrue(first.contains("[bossbar to Alice] Horde: 5 of 6 remaining 0.83 GREEN"), first);
        // A cleared wave announces its defeat and the next day, grants the first-wave advancement
        // and records day 2 as completed.
        String cleared = run("kill all", "tick 20");
        assertTrue(cleared.contains("[to Alice] Wave 1 defeated!"));
        assertTrue(cleared.contains("[to Alice] The next horde comes on day 4"));
        assertTrue(cleared.contains("[advancement to Alice] hordenights:first_wave"));
        assertTrue(data().completedDays().contains(2) && data().activeWaves().isEmpty());
    }

    @Test
    void aPlayerOutsideTheOverworldGetsTheWaveTenSecondsAfterComingBack() {
        // With Bob in the Nether the wave stays pending for him and no wave exists.
        String away = run("join Bob", "tp Bob 0 64 0 the_nether", "hordenights start 4", "tick 40");
        assertTrue(away.contains("[to Bob] The day 4 wave waits for you in the Overworld"));
        assertTrue(data().activeWaves().isEmpty());
        String back = run("tp Bob 0 64 0 overworld", "tick 20");
        // The wave waits 10 seconds after his return, 200 ticks, so 220 ticks are enough for the
        // day-4 wave, Wave 2, to start.
        assertTrue(back.contains("[to Bob] Welcome back: your queued wave starts in 10 seconds"));
        assertTrue(run("tick 220").contains("[title to Bob] Wave 2"));
        assertTrue(data().pendingPlayers().isEmpty());
    }

    @Test
    void dropsFollowTheDropConfig() {
        TestServer.config("artificialEquipmentDropChance", 1.0);
        run("join Alice", "hordenights start 98", "tick 40");
        Mob armored = mobs().stream().filter(mob -> mob instanceof Zombie && !mob.getEquipment().isEmpty()).findFirst().orElseThrow();
        String kept = run("kill " + armored.getUUID());
        // With a drop chance of 1.0, the armored zombie's comma-separated drop list holds one
        // entry per equipment piece plus one more.
        assertEquals(1 + armored.getEquipment().size(), kept.substring(kept.indexOf("dropped")).split(",").length, kept);

        TestServer.config("dropsEnabled", false);
        assertTrue(run("kill " + mobs().get(0).getUUID()).contains("dropped []"));
    }

    @Test
    void sleepIsRefusedDuringACountdownOrTheSleepersWave() {
        // Only Alice's wave is counting down, so only she is refused sleep, until blockSleep is
        // turned off.
        run("join Alice", "join Bob 1000 64 0", "time set 14000", "hordenights start 2 Alice");
        assertTrue(run("sleep Alice").contains("[to Alice] You cannot sleep while the horde approaches"));
        assertTrue(run("sleep Bob").contains("Bob sleeps"));
        TestServer.config("blockSleep", false);
        assertTrue(run("sleep Alice").contains("Alice sleeps"));
    }

    @Test
    void theCampaignIsSavedWithTheWorldAndReadBack() throws Exception {
        // Bob in the End leaves a pending player entry, and 3 ticks after the start the wave
        // already has mobs when it is saved.
        run("join Alice", "join Bob", "tp Bob 0 64 0 the_end", "hordenights setday 7", "hordenights start 6", "tick 3", "save");
        HordeSavedData saved = data();
        ActiveWaveData wave = saved.activeWaves().iterator().next();

        // A second server on the same world directory reads the data back. Each saved mob id
        // resolves to a persistent mob still tagged with the wave's id.
        MinecraftServer restarted = new MinecraftServer(TestServer.DIRECTORY.resolve("world"));
        HordeSavedData read = HordeSavedData.get(restarted);
        assertEquals(7, read.challengeDay());
        assertEquals(saved.pendingPlayers(), read.pendingPlayers());
        ActiveWaveData back = read.activeWave(wave.id());
        assertEquals(wave.mobIds(), back.mobIds());
        assertEquals(List.copyOf(wave.spawnQueue()), List.copyOf(back.spawnQueue()));
        assertEquals(wave.totalCount(), back.totalCount());
        assertFalse(wave.mobIds().isEmpty());
        for (UUID id : wave.mobIds()) {
            Mob mob = (Mob) restarted.overworld().getEntity(id);
            assertEquals(Optional.of(wave.id()), HordeEntityData.waveId(mob));
            assertTrue(mob.isPersistenceRequired());
        }
    }

    @Test
    void stoppingTheServerClearsTheBossBars() {
        run("join Alice", "hordenights start 2", "tick 20");
        // Stopping removes the boss bars, and the next ticks show the bar again with all 6 mobs
        // left.
        assertTrue(run("stop").contains("[bossbar removed for Alice]"));
        assertTrue(run("tick 20").contains("[bossbar to Alice] Horde: 6 of 6 remaining"));
    }

    @Test
    void infiniteModeRunsDaysPastOneHundredAsDayNinetyEight() {
        assertTrue(run("join Alice", "hordenights start 102").contains("There is no Horde Nights wave for day 102"));
        // Without infinite mode, a night reached on day 102 runs the final day 100. On day 104 the
        // campaign is marked complete and no wave exists.
        run("hordenights setday 102", "time set 11800", "tick 1300");
        assertEquals(100, data().activeWaves().iterator().next().day());
        run("kill all", "tick 20", "hordenights setday 104", "time set 11800", "tick 1300");
        assertTrue(data().campaignComplete() && data().activeWaves().isEmpty());

        // With infinite mode on, days 102 and 104 both get a wave of 174 mobs.
        TestServer.config("infiniteMode", true);
        assertTrue(run("hordenights start 102").contains("[subtitle to Alice] Day 102 - The Final Horde"));
        assertEquals(174, data().activeWaves().iterator().next().totalCount());
        run("hordenights stop", "tick 1300");
        assertEquals(104, data().activeWaves().iterator().next().day());
        assertEquals(174, data().activeWaves().iterator().next().totalCount());
    }
}
