/*
 * Exercises the wave system two ways: command strings passed to run() join players, start and stop
 * waves and advance ticks, while direct calls to WaveSpawner, HordeEquipment and PlayerGrouper
 * check single spawns, gear and grouping. All state lives on the shared TestServer, so each test
 * first calls TestServer.reset() and later reads the active wave back through data(). The helpers
 * build a one-target ActiveWaveData at the target's position and snapshot the spawn queue of the
 * first active wave. Several tests tick in steps and assert between them, so the order of run()
 * calls and tick counts carries the meaning.
 */
package com.tormerel.hordenights;

import static com.tormerel.hordenights.TestServer.data;
import static com.tormerel.hordenights.TestServer.mobs;
import static com.tormerel.hordenights.TestServer.player;
import static com.tormerel.hordenights.TestServer.run;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tormerel.hordenights.config.HordeConfig;
import com.tormerel.hordenights.data.ActiveWaveData;
import com.tormerel.hordenights.entity.HordeEntityData;
import com.tormerel.hordenights.entity.HordeEquipment;
import com.tormerel.hordenights.player.PlayerGroup;
import com.tormerel.hordenights.player.PlayerGrouper;
import com.tormerel.hordenights.wave.SpawnOutcome;
import com.tormerel.hordenights.wave.SpawnRequest;
import com.tormerel.hordenights.wave.WaveSpawner;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** How waves are built, placed, equipped, kept up and ended. */
class WaveTest {
    /**
     * JUnit makes a new test instance per test method by default, so each test gets its own
     * spawner.
     */
    private final WaveSpawner spawner = new WaveSpawner();

    @BeforeEach
    void clean() {
        TestServer.reset();
    }

    /**
     * Builds a wave for the given day with a random id, the target's UUID as the only entry of the
     * first list, and the target's current x, y and z.
     */
    private static ActiveWaveData wave(int day, ServerPlayer target) {
        return new ActiveWaveData(UUID.randomUUID(), day, List.of(target.getUUID()), List.of(), 1, target.getX(), target.getY(), target.getZ(), 0);
    }

    /**
     * The target is always "Alice", so every test that calls this joins Alice first; the request's
     * second argument is always false.
     */
    private SpawnOutcome spawn(int day, String id, int sector, boolean boss, int failures) {
        ServerPlayer target = player("Alice");
        return spawner.spawn(TestServer.server.overworld(), wave(day, target), new SpawnRequest(id, false, sector, boss, failures), List.of(target));
    }

    /**
     * Snapshot of the spawn queue of whichever active wave the iterator yields first; with no
     * active wave, next() throws NoSuchElementException.
     */
    private static List<SpawnRequest> queue() {
        return List.copyOf(data().activeWaves().iterator().next().spawnQueue());
    }

    @Test
    void theMaximumWaveSizeKeepsTheBosses() {
        // Two players on day 60 would queue more than 20 mobs, so the cap must trim non-boss
        // entries and keep the single boss at the front.
        TestServer.config("maximumWaveSize", 20);
        run("join Alice", "join Bob 10 64 0", "hordenights start 60");
        assertEquals(20, queue().size());
        assertTrue(queue().get(0).boss());
        assertEquals(1, queue().stream().filter(SpawnRequest::boss).count());
    }

    @Test
    void dayEightyBossesStandOppositeAndDayHundredBossesOnTheCardinalSectors() {
        run("join Alice", "hordenights start 80");
        List<Integer> withers = queue().stream().filter(SpawnRequest::boss).map(SpawnRequest::sector).toList();
        // Sectors are counted modulo 8, so opposite means a difference of 4: for sectors 6 and 2,
        // floorMod(2 - 6, 8) = 4.
        assertEquals(4, Math.floorMod(withers.get(1) - withers.get(0), 8));

        // With five withers the sectors run 0, 4, 2, 6 and then wrap back to 0 for the fifth.
        TestServer.config("day100WitherCount", 5);
        // The day-80 wave is stopped first because queue() reads only the first active wave.
        run("hordenights stop", "hordenights start 100");
        assertEquals(List.of(0, 4, 2, 6, 0), queue().stream().filter(SpawnRequest::boss).map(SpawnRequest::sector).toList());
    }

    @Test
    void spawnedMobsAreTaggedPlacedInTheirSectorAndMadeSafe() {
        run("join Alice");
        Entity piglin = spawn(30, "minecraft:piglin", 2, false, 0).entity();
        // The angle is taken from (0.5, 0.5), where a plain join puts Alice; atan2(dz, dx) makes
        // sector 2 about 90 degrees, so sectors are 45 degrees wide and 75 to 105 leaves a margin.
        double angle = Math.toDegrees(Math.atan2(piglin.getZ() - 0.5, piglin.getX() - 0.5));
        assertTrue(angle > 75 && angle < 105, "angle " + angle);
        assertTrue(((AbstractPiglin) piglin).isImmuneToZombification() && HordeEntityData.isHordeMob(piglin));
        assertEquals(30, HordeEntityData.waveDay(piglin));

        WitherBoss wither = (WitherBoss) spawn(100, "minecraft:wither", 4, true, 0).entity();
        double distance = Math.hypot(wither.getX() - 0.5, wither.getZ() - 0.5);
        // A boss on day 100 is expected 39 to 51 blocks from the target, and a freshly spawned
        // wither must refuse 10 damage.
        assertTrue(distance > 39 && distance < 51, "distance " + distance);
        assertFalse(wither.hurt(10));

        // Ghasts are expected at least 72 high, well above the target's y of 64.
        assertTrue(spawn(30, "minecraft:ghast", 0, false, 0).entity().getY() >= 72);
    }

    @Test
    void failedSpawnsRetryThenAbandonAndGhastsAndShulkersAreReplaced() {
        // Alice joins so far out that every placement fails, which the first assertion depends on.
        run("join Alice 30000100 64 0");
        SpawnOutcome zombie = spawn(2, "minecraft:zombie", 0, false, 0);
        assertTrue(zombie.retryable() && zombie.entity() == null);
        // With failures one below the limit this attempt is the last allowed, so it must be
        // neither retried nor replaced.
        SpawnOutcome abandoned = spawn(2, "minecraft:zombie", 0, false, HordeConfig.PLACEMENT_RETRY_LIMIT.get() - 1);
        assertFalse(abandoned.retryable());
        assertTrue(abandoned.replacements().isEmpty());
        // One ghast in sector 7 becomes three blazes in sectors 7, 0 and 1, the neighbours
        // wrapping past 7 to 0.
        assertEquals(List.of(new SpawnRequest("minecraft:blaze", false, 7, false), new SpawnRequest("minecraft:blaze", false, 0, false),
                new SpawnRequest("minecraft:blaze", false, 1, false)), spawn(30, "minecraft:ghast", 7, false, 0).replacements());
        assertEquals(List.of(new SpawnRequest("minecraft:enderman", false, 5, false)), spawn(70, "minecraft:shulker", 5, false, 0).replacements());
        SpawnOutcome unknown = spawn(2, "minecraft:unknown", 0, false, 0);
        assertFalse(unknown.retryable());
        assertTrue(unknown.replacements().isEmpty());
        // None of the attempts above, successful replacements included, may leave an entity
        // behind.
        assertTrue(mobs().isEmpty());

        // With only two placement attempts a day-2 wave whose spawns all fail must still end as
        // defeated within 40 ticks.
        TestServer.config("placementRetryLimit", 2);
        assertTrue(run("hordenights start 2", "tick 40").contains("[to Alice] Wave 1 defeated!"));
    }

    @Test
    void armourFollowsTheDaysTier() {
        run("join Alice");
        ServerLevel level = TestServer.server.overworld();
        assertEquals(Set.of("minecraft:leather", "minecraft:golden"), equipped(level, 10, true));
        assertEquals(Set.of("minecraft:chainmail", "minecraft:iron", "minecraft:iron_sword"), equipped(level, 40, true));
        assertEquals(Set.of("minecraft:iron", "minecraft:iron_sword", "power 7"), equipped(level, 70, true));
        assertEquals(Set.of("minecraft:iron", "minecraft:diamond", "minecraft:iron_sword", "minecraft:diamond_sword", "power 15"),
                equipped(level, 90, true));
        // An entry that is not armoured gets no gear at all, even on day 90.
        assertEquals(Set.of(), equipped(level, 90, false));
    }

    /** The materials, weapons and enchanting powers that 200 zombies of the day get. */
    private static Set<String> equipped(ServerLevel level, int day, boolean armoredEntry) {
        Set<String> seen = new HashSet<>();
        // 200 zombies give random picks enough chances to show every material, weapon and power
        // the day allows.
        for (int i = 0; i < 200; i++) {
            Mob zombie = (Mob) BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.tryParse("minecraft:zombie")).orElseThrow().create(level);
            HordeEquipment.equip(level, zombie, day, armoredEntry);
            // Counts the filled slots other than the main hand, so the sword never counts as a
            // piece.
            int pieces = zombie.getEquipment().keySet().stream().filter(slot -> slot != EquipmentSlot.MAINHAND).toList().size();
            // Every zombie wears at most three pieces, and from day 82 an armoured entry wears at
            // least two.
            assertTrue(pieces <= 3 && (day < 82 || !armoredEntry || pieces >= 2), "pieces " + pieces);
            for (ItemStack stack : zombie.getEquipment().values()) {
                String item = stack.getItem().toString();
                // Armour names are cut back to their material, so "minecraft:iron_helmet" becomes
                // "minecraft:iron"; swords keep their full name.
                seen.add(item.endsWith("_sword") ? item : item.substring(0, item.lastIndexOf('_')));
                if (stack.getEnchantPower() > 0) seen.add("power " + stack.getEnchantPower());
            }
        }
        return seen;
    }

    @Test
    void playersChainedWithinTheRadiusShareAGroup() {
        // Alice and Bob are 80 apart and Bob and Carol 80 apart, so with radius 100 all three
        // chain into one group although Alice and Carol are 160 apart; Dave stays alone.
        run("join Alice", "join Bob 80 64 0", "join Carol 160 64 0", "join Dave 1000 64 0");
        List<ServerPlayer> players = TestServer.server.getPlayerList().getPlayers();
        List<PlayerGroup> groups = PlayerGrouper.group(players, 100);
        assertEquals(List.of(players.subList(0, 3), players.subList(3, 4)), groups.stream().map(PlayerGroup::players).toList());
        // Alice at x 0.5 plus Bob at 80 and Carol at 160 gives 240.5 / 3 = 80.1666.
        assertEquals(80.1666, groups.get(0).center().x, 0.001);
        // With radius 50 no two players are close enough, so every player forms a group of their
        // own.
        assertEquals(4, PlayerGrouper.group(players, 50).size());
    }

    @Test
    void lostMobsAreDroppedAndFarMobsBroughtBack() {
        TestServer.config("lostMobSeconds", 5);
        run("join Alice", "hordenights start 2", "tick 20");
        Mob far = mobs().get(0);
        far.teleportTo(1000, 64, 0);
        run("tick 20");
        // After 20 ticks the far mob must be back within 60 blocks of the origin rather than left
        // at x 1000.
        assertTrue(Math.hypot(far.getX(), far.getZ()) < 60, "x " + far.getX());

        mobs().forEach(Entity::discard);
        run("tick 60");
        // 60 ticks are 3 seconds at 20 ticks a second, below the 5-second limit, so all 6
        // discarded mobs still count as remaining.
        assertEquals(6, data().activeWaves().iterator().next().remaining());
        // The next 60 ticks pass the limit, so the lost mobs are dropped and the wave is reported
        // defeated.
        assertTrue(run("tick 60").contains("[to Alice] Wave 1 defeated!"));
    }

    @Test
    void spawningWaitsOutTheRespawnGraceWhenEveryTargetIsDead() {
        // Alice is dead for 100 ticks and back for only 60, and the queue of 6 must still be
        // untouched.
        run("join Alice", "hordenights start 2", "kill Alice", "tick 100", "respawn Alice", "tick 60");
        assertEquals(6, queue().size());
        // Another 60 ticks after the respawn all six mobs must exist and each has a target.
        run("tick 60");
        assertEquals(6, mobs().size());
        assertNotNull(mobs().get(0).getTarget());
    }

    @Test
    void undeadHordeMobsAreKeptFromBurningInDaylight() {
        // Time 6000 is noon, so the undead would burn without protection.
        run("time set 6000", "join Alice", "hordenights start 2", "tick 60");
        List<Mob> undead = mobs().stream().filter(mob -> Set.of("minecraft:zombie", "minecraft:skeleton")
                .contains(BuiltInRegistries.ENTITY_TYPE.getKey(mob.getType()).toString())).toList();
        // Three of the day-2 wave's mobs are zombies or skeletons, and while protected none burns
        // or loses health.
        assertEquals(3, undead.size());
        assertTrue(undead.stream().allMatch(mob -> mob.getRemainingFireTicks() == 0 && mob.getHealth() == 20));

        TestServer.config("sunlightProtection", false);
        run("tick 60");
        // The same mobs must catch fire and lose health once protection is off.
        assertTrue(undead.stream().allMatch(mob -> mob.getRemainingFireTicks() > 0 && mob.getHealth() < 20));
    }
}
