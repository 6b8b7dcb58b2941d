/*
 * Pure tests of the wave model, with no server running. They cover catalog validation over the
 * shipped definitions, the construction rules for definitions and entries, and the JSON loader.
 * They also cover scaling, the order of spawn sectors, and the sleep and progress rules.
 */
package com.tormerel.hordenights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonParser;
import com.tormerel.hordenights.data.WaveDefinitionLoader;
import com.tormerel.hordenights.model.HordePhase;
import com.tormerel.hordenights.model.SectorDistributor;
import com.tormerel.hordenights.model.WaveCatalog;
import com.tormerel.hordenights.model.WaveDefinition;
import com.tormerel.hordenights.model.WaveEntry;
import com.tormerel.hordenights.model.WaveScaling;
import com.tormerel.hordenights.util.HordeRules;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.jupiter.api.Test;

/** The wave catalog, its definitions and the pure rules the waves are built from. */
class ModelTest {
    /**
     * Four zombies with one armored, reused across tests.
     */
    private static final WaveEntry ZOMBIES = new WaveEntry("minecraft:zombie", 4, 1);

    /**
     * Builds a catalog that treats every id except unknownId as known, and returns the message of
     * the exception it must throw.
     */
    private static String catalogErrors(List<WaveDefinition> definitions, String unknownId) {
        return assertThrows(IllegalArgumentException.class,
                () -> new WaveCatalog(definitions, id -> !id.equals(unknownId))).getMessage();
    }

    @Test
    void catalogDemandsOneWaveForEachEvenDayAndKnownEntities() {
        List<WaveDefinition> shipped = List.copyOf(WaveDefinitionLoader.INSTANCE.catalog().all());
        assertEquals(50, new WaveCatalog(shipped, id -> true).size());

        List<WaveDefinition> broken = new ArrayList<>(shipped);
        // Dropping day 4 and adding a second day 2 still leaves 50 definitions, yet 49 is
        // reported, so distinct days are counted. All three errors come in one message.
        broken.removeIf(definition -> definition.day() == 4);
        broken.add(new WaveDefinition(2, List.of(ZOMBIES)));
        String errors = catalogErrors(broken, "");
        assertTrue(errors.contains("Duplicate wave day 2") && errors.contains("Missing wave day 4"), errors);
        assertTrue(errors.contains("Expected 50 wave definitions but found 49"), errors);

        List<WaveDefinition> extra = new ArrayList<>(shipped);
        extra.add(new WaveDefinition(102, List.of(ZOMBIES)));
        // The husk is reported on day 2, so entity ids are checked as well as days.
        assertTrue(catalogErrors(extra, "minecraft:husk").contains("Unknown entity id minecraft:husk on day 2"));
        assertTrue(catalogErrors(extra, "").contains("Expected 50 wave definitions but found 51"));
        assertTrue(WaveDefinitionLoader.INSTANCE.catalog().get(3).isEmpty());
    }

    @Test
    void definitionsAndEntriesRefuseBadValues() {
        // A day must be even and positive, and a definition needs an entry. An entry needs a
        // non-blank id, a count of at least 1, and an armored count from 0 to its count.
        assertThrows(IllegalArgumentException.class, () -> new WaveDefinition(3, List.of(ZOMBIES)));
        assertThrows(IllegalArgumentException.class, () -> new WaveDefinition(0, List.of(ZOMBIES)));
        assertThrows(IllegalArgumentException.class, () -> new WaveDefinition(2, List.of()));
        assertThrows(IllegalArgumentException.class, () -> new WaveEntry(" ", 1, 0));
        assertThrows(IllegalArgumentException.class, () -> new WaveEntry("minecraft:zombie", 0, 0));
        assertThrows(IllegalArgumentException.class, () -> new WaveEntry("minecraft:zombie", 2, 3));
        assertThrows(IllegalArgumentException.class, () -> new WaveEntry("minecraft:zombie", 2, -1));

        // One entity's counts add up across entries, 4 + 4 = 8, and the total is 9. Only the
        // wither entry is a boss.
        WaveDefinition definition = new WaveDefinition(60, List.of(ZOMBIES, new WaveEntry("minecraft:wither", 1, 0), ZOMBIES));
        assertEquals(8, definition.count("minecraft:zombie"));
        assertEquals(9, definition.totalCount());
        assertEquals(HordePhase.THE_INFERNAL_HORDE, definition.phase());
        assertTrue(definition.entries().get(1).boss());
        assertFalse(ZOMBIES.boss());
    }

    @Test
    void loaderReadsTheWaveFormatAndRefusesAMissingField() {
        String json = "{\"waves\": [{\"day\": 4, \"mobs\": [{\"entity\": \"minecraft:zombie\", \"count\": 3}]}]}";
        // An omitted armored field reads as 0.
        List<WaveDefinition> read = WaveDefinitionLoader.parseDefinitions(JsonParser.parseString(json));
        assertEquals(List.of(new WaveDefinition(4, List.of(new WaveEntry("minecraft:zombie", 3, 0)))), read);
        assertThrows(RuntimeException.class, () -> WaveDefinitionLoader.parseDefinitions(
                JsonParser.parseString("{\"waves\": [{\"day\": 4, \"mobs\": [{\"count\": 3}]}]}")));
    }

    @Test
    void scalingGrowsOrdinaryCountsAndLeavesBossesUnlessAsked() {
        // The numbers fit 1 + (n − 1) × rate, giving 1 + 2 × 0.5 = 2.0. For n = 2 at 0.75, the 3
        // zombies become 3 × 1.75 = 5.25, rounded down to 5. An n of 0 is refused.
        assertEquals(2.0, WaveScaling.multiplier(3, 0.5));
        assertThrows(IllegalArgumentException.class, () -> WaveScaling.multiplier(0, 0.5));
        assertEquals(5, WaveScaling.scaledCount(new WaveEntry("minecraft:zombie", 3, 0), 2, 0.75, false));
        WaveEntry wither = new WaveEntry("minecraft:wither", 2, 0);
        // A boss count stays 2 unless the last flag is set, which doubles it to 4 at multiplier 2.
        assertEquals(2, WaveScaling.scaledCount(wither, 3, 0.5, false));
        assertEquals(4, WaveScaling.scaledCount(wither, 3, 0.5, true));
    }

    @Test
    void sectorsFollowOnFromARandomStartAndEachBlockOfEightIsShuffled() {
        // Three sectors follow on from the random start modulo 8. Twenty fill two full blocks of
        // all 8 sectors, then 4 distinct ones.
        List<Integer> three = SectorDistributor.distribute(3, new Random(5));
        assertEquals(List.of(three.get(0), (three.get(0) + 1) % 8, (three.get(0) + 2) % 8), three);
        List<Integer> twenty = SectorDistributor.distribute(20, new Random(5));
        assertEquals(Set.of(0, 1, 2, 3, 4, 5, 6, 7), new HashSet<>(twenty.subList(0, 8)));
        assertEquals(Set.of(0, 1, 2, 3, 4, 5, 6, 7), new HashSet<>(twenty.subList(8, 16)));
        assertEquals(4, new HashSet<>(twenty.subList(16, 20)).size());
        assertTrue(SectorDistributor.distribute(0, new Random()).isEmpty());
        assertThrows(IllegalArgumentException.class, () -> SectorDistributor.distribute(-1, new Random()));
    }

    @Test
    void rulesBlockSleepOnlyWhenConfiguredAndClampProgress() {
        // Sleep is blocked only when the first flag is on and at least one of the other two holds.
        assertFalse(HordeRules.shouldBlockSleep(false, true, true));
        assertFalse(HordeRules.shouldBlockSleep(true, false, false));
        assertTrue(HordeRules.shouldBlockSleep(true, true, false));
        assertTrue(HordeRules.shouldBlockSleep(true, false, true));
        // Progress 15 / 60 is 0.25. It is clamped to 1 above the maximum, and to 0 for a negative
        // value or a maximum of 0.
        assertEquals(0.25F, HordeRules.progress(15, 60));
        assertEquals(1F, HordeRules.progress(80, 60));
        assertEquals(0F, HordeRules.progress(5, 0));
        assertEquals(0F, HordeRules.progress(-1, 60));
        assertEquals(HordePhase.THE_FINAL_HORDE, HordePhase.forDay(150));
        assertEquals("hordenights.phase.the_nether_breach", HordePhase.forDay(22).translationKey());
    }
}
