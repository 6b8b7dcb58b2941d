/*
 * Integration tests for the /hordenights commands, run as console lines on the shared TestServer.
 * Chat, titles and errors are printed to captured output, which the assertions search. Each test
 * starts from TestServer.reset, joins players at chosen positions and runs commands. It then
 * checks the printed text together with the saved campaign from data() and the live mobs from
 * mobs().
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
import com.tormerel.hordenights.entity.HordeEntityData;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Set;

import net.minecraft.commands.CommandSourceStack;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The /hordenights commands. */
class CommandsTest {
    /**
     * Every test shares one server, so state left over from another test is cleared first.
     */
    @BeforeEach
    void clean() {
        TestServer.reset();
    }

    @Test
    void statusShowsThePlayersOwnCountOrEveryWaveAndReturnsTheDay() throws Exception {
        // Carol joins 1000 blocks away and is not made an operator, and start 2 then makes two
        // waves of 6 mobs.
        run("join Alice", "op Alice", "join Carol 1000 64 0", "hordenights setday 3", "hordenights start 2", "tick 20");
        // A player sees only their own wave's 6 mobs, while the console sees both waves, 12.
        assertTrue(run("Alice: hordenights status").contains("[to Alice] Challenge day 3; next wave day 4; active waves 2; remaining mobs 6; queued days 0"));
        assertTrue(run("hordenights status").contains("Challenge day 3; next wave day 4; active waves 2; remaining mobs 12; queued days 0"));
        // The command's integer result is the challenge day, 3.
        assertEquals(3, TestServer.server.getCommandDispatcher().execute("hordenights status", new CommandSourceStack(TestServer.server, null, 4)));
        // Without operator rights the command does not exist for Carol.
        assertTrue(run("Carol: hordenights status").contains("[to Carol] Unknown or incomplete command"));
    }

    @Test
    void startRefusesUnknownDaysStartsForOnePlayerOrEachGroupAndQueuesOnPeaceful() {
        // Day 3 is refused by the catalog, and 1 is refused by the argument's lower bound of 2.
        String refused = run("join Alice", "join Bob 60 64 0", "join Carol 1000 64 0", "hordenights start 3", "hordenights start 1");
        assertTrue(refused.contains("There is no Horde Nights wave for day 3"));
        assertTrue(refused.contains("Integer must not be less than 2, found 1"));

        String carol = run("hordenights start 2 Carol");
        assertTrue(carol.contains("Started the day 2 wave for 1 group(s)") && carol.contains("[title to Carol] Wave 1"));
        assertFalse(carol.contains("[title to Alice]"));

        // Alice and Bob, 60 blocks apart, form one group. Carol is already in a wave and is
        // queued, so only 1 group starts.
        String groups = run("hordenights start 2");
        assertTrue(groups.contains("Started the day 2 wave for 1 group(s)"));
        assertTrue(groups.contains("[to Carol] The day 2 wave is queued until the current wave ends"));
        assertTrue(data().activeWaves().stream().anyMatch(wave -> wave.playerIds().equals(
                List.of(player("Alice").getUUID(), player("Bob").getUUID()))));

        // On Peaceful the day goes onto the pending queue and no wave starts.
        String peaceful = run("hordenights stop", "difficulty peaceful", "hordenights start 4");
        assertTrue(peaceful.contains("[to Alice] The day 4 wave waits until the difficulty is not Peaceful"));
        assertTrue(data().pendingDays().contains(4) && data().activeWaves().isEmpty());
    }

    @Test
    void stopEndsOnePlayersWavesOrAllAndRemovesTheirMobs() {
        run("join Alice", "join Carol 1000 64 0", "hordenights start 2", "tick 20");
        ActiveWaveData carols = data().activeWaves().stream()
                .filter(wave -> wave.playerIds().contains(player("Carol").getUUID())).findFirst().orElseThrow();
        assertEquals(12, mobs().size());

        assertTrue(run("hordenights stop Alice").contains("Stopped 1 wave(s) of Alice"));
        // After Alice's wave is stopped, every mob left carries Carol's wave id, so stop removes
        // only the named player's mobs.
        assertEquals(Set.of(carols.id()), Set.copyOf(mobs().stream().map(mob -> HordeEntityData.waveId(mob).orElseThrow()).toList()));
        assertTrue(run("hordenights stop all").contains("Stopped 1 wave(s)"));
        assertTrue(mobs().isEmpty());
        assertTrue(run("hordenights stop").contains("Stopped 0 wave(s)"));
    }

    @Test
    void setDayMovesTheCampaignAndResetClearsIt() {
        run("join Alice", "hordenights setday 40");
        assertEquals(40, data().challengeDay());
        // Moving the time forward takes the day from the set 40 to 42, so setday re-anchors the
        // clock rather than freezing it.
        run("time set 48000", "tick 20");
        assertEquals(42, data().challengeDay());

        run("hordenights start 40", "tick 5");
        // Reset also removes the running day-40 wave and its mobs, and clears the last triggered
        // day.
        assertTrue(run("hordenights reset confirm").contains("The Horde Nights campaign has been reset"));
        assertEquals(1, data().challengeDay());
        assertTrue(data().activeWaves().isEmpty() && mobs().isEmpty());
        assertEquals(0, data().lastTriggeredDay());
    }

    @Test
    void reloadTakesAValidDatapackCatalogAndRefusesAnInvalidOne() throws Exception {
        // A datapack file at the same resource path as the mod's own waves.json replaces the
        // shipped catalog on reload.
        Path waves = TestServer.DIRECTORY.resolve("world/datapacks/test/data/hordenights/horde_waves/waves.json");
        Files.createDirectories(waves.getParent());
        String mod = new String(getClass().getResourceAsStream("/data/hordenights/horde_waves/waves.json").readAllBytes());
        try {
            // The regex replaces only day 2's mob list with 7 ghasts, so every other day stays
            // valid.
            Files.writeString(waves, mod.replaceFirst("\\{\"day\": 2, \"mobs\": \\[[^\\]]*\\]", "{\"day\": 2, \"mobs\": [{\"entity\": \"minecraft:ghast\", \"count\": 7}]"));
            assertTrue(run("hordenights reload", "hordenights waveinfo 2").contains("- minecraft:ghast x7 (0 armored)"));

            // An unknown entity id makes the reload fail, and the previous catalog with the ghasts
            // stays in use.
            Files.writeString(waves, mod.replace("minecraft:skeleton", "minecraft:skeletor"));
            String refused = run("hordenights reload", "hordenights waveinfo 2");
            assertTrue(refused.contains("Unknown entity id minecraft:skeletor on day 2"));
            assertTrue(refused.contains("- minecraft:ghast x7 (0 armored)"));

            Files.writeString(waves, "{not json");
            assertTrue(run("hordenights reload", "hordenights waveinfo 2").contains("- minecraft:ghast x7 (0 armored)"));
        } finally {
            // The file is deleted and the catalog reloaded even after a failure, because later
            // tests on the shared server expect the shipped waves.
            Files.delete(waves);
            run("hordenights reload");
        }
    }

    @Test
    void waveInfoListsTheDaysTotalAndEntries() {
        String info = run("hordenights waveinfo 60", "hordenights waveinfo 61");
        // Day 60 totals 109 mobs over 11 entries, counted by their line prefix.
        assertTrue(info.contains("Day 60 wave: 109 mobs"));
        assertTrue(info.contains("- minecraft:zombie x19 (10 armored)"));
        assertEquals(11, count(info, "\n- "));
        assertTrue(info.contains("There is no Horde Nights wave for day 61"));
    }
}
