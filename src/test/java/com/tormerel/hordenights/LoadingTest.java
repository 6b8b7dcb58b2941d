/*
 * Checks that loading the mod writes its default config and that an edited file is reloaded on the
 * next console line. It also checks that inconsistent values only produce warnings.
 */
package com.tormerel.hordenights;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.tormerel.hordenights.config.HordeConfig;

import java.nio.file.Files;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class LoadingTest {
    @BeforeEach
    void clean() {
        TestServer.reset();
    }

    @Test
    void modLoadsItsConfigChecksItAndReachesItsListeners() throws Exception {
        assertTrue(Files.readString(TestServer.CONFIG).contains("maximumWaveSize = 240"));

        TestServer.config("minimumDistance", 60);
        String reloaded = TestServer.run("join Alice", "hordenights status");
        // The stored 60 is kept unchanged, and only the runtime substitutes 61.
        assertEquals(60, HordeConfig.SPAWN_MIN_DISTANCE.get());
        assertTrue(reloaded.contains("maximumDistance <= minimumDistance; runtime will use 61"), reloaded);
        assertTrue(reloaded.contains("Challenge day 1; next wave day 2"), reloaded);

        TestServer.config("minimumDistance", 30);
        TestServer.config("infiniteMode", true);
        assertTrue(TestServer.run("tick 1").contains("infiniteMode overrides stopAfterDay100"));
    }
}
