/*
 * Declares the mod's common config. A static initializer fills one ModConfigSpec builder section
 * by section (campaign, multiplayer, spawning, behavior, interface, finale). It stores each value
 * in a public static field that other code reads with get(), then builds SPEC, which HordeNights
 * registers. defineInRange bounds each number on its own, but the minimum and maximum spawn
 * distances are reconciled only by the helper getters. validate() just logs that mismatch and one
 * overlapping flag pair, and HordeNights calls it on load and reload.
 */
package com.tormerel.hordenights.config;

import com.tormerel.hordenights.HordeNights;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class HordeConfig {
    /**
     * A single shared builder; each push in the static block is matched by a pop, so every later
     * define lands in its own section rather than nested under the previous one.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.BooleanValue ENABLED;
    public static final ModConfigSpec.IntValue FIRST_WAVE_DAY;
    public static final ModConfigSpec.IntValue WAVE_INTERVAL_DAYS;
    public static final ModConfigSpec.IntValue TRIGGER_TIME;
    public static final ModConfigSpec.IntValue WARNING_SECONDS;
    public static final ModConfigSpec.IntValue SPAWN_MIN_DISTANCE;
    public static final ModConfigSpec.IntValue SPAWN_MAX_DISTANCE;
    public static final ModConfigSpec.IntValue GROUP_RADIUS;
    public static final ModConfigSpec.DoubleValue ADDITIONAL_PLAYER_MULTIPLIER;
    public static final ModConfigSpec.BooleanValue SCALE_BOSSES;
    public static final ModConfigSpec.IntValue MAX_WAVE_SIZE;
    public static final ModConfigSpec.IntValue MAX_ACTIVE_MOBS;
    public static final ModConfigSpec.IntValue BATCH_SIZE;
    public static final ModConfigSpec.IntValue BATCH_INTERVAL_TICKS;
    public static final ModConfigSpec.IntValue PLACEMENT_ATTEMPTS;
    public static final ModConfigSpec.IntValue PLACEMENT_RETRY_LIMIT;
    public static final ModConfigSpec.BooleanValue BLOCK_SLEEP;
    public static final ModConfigSpec.BooleanValue OVERWORLD_ONLY;
    public static final ModConfigSpec.BooleanValue PERSISTENT_MOBS;
    public static final ModConfigSpec.BooleanValue SUNLIGHT_PROTECTION;
    public static final ModConfigSpec.BooleanValue REPOSITION_STUCK_MOBS;
    public static final ModConfigSpec.IntValue STUCK_SECONDS;
    public static final ModConfigSpec.IntValue LOST_MOB_SECONDS;
    public static final ModConfigSpec.BooleanValue DROPS_ENABLED;
    public static final ModConfigSpec.DoubleValue EQUIPMENT_DROP_CHANCE;
    public static final ModConfigSpec.BooleanValue SHOW_ANNOUNCEMENTS;
    public static final ModConfigSpec.BooleanValue SHOW_BOSS_BAR;
    public static final ModConfigSpec.IntValue FINAL_WITHER_COUNT;
    public static final ModConfigSpec.BooleanValue STOP_AFTER_DAY_100;
    public static final ModConfigSpec.BooleanValue INFINITE_MODE;
    public static final ModConfigSpec.IntValue QUEUED_WARNING_SECONDS;
    public static final ModConfigSpec.IntValue RESPAWN_GRACE_SECONDS;
    public static final ModConfigSpec.IntValue GHAST_REPLACEMENT_BLAZES;
    /**
     * Assigned last in the static block, once every section has been defined and popped.
     */
    public static final ModConfigSpec SPEC;

    static {
        // Each push opens a TOML section named by its string, and each define key sits inside it,
        // e.g. campaign.enabled; the comment() text goes into the file above that key.
        BUILDER.comment("Core Horde Nights campaign settings.").push("campaign");
        ENABLED = BUILDER.comment("Master switch for automatic Horde Nights scheduling.").define("enabled", true);
        // Keys come from the define strings, not the field names, so renaming a field leaves
        // existing config files intact while renaming a key does not.
        FIRST_WAVE_DAY = BUILDER.comment("First challenge day on which a wave can occur.").defineInRange("firstWaveDay", 2, 1, 1_000_000);
        WAVE_INTERVAL_DAYS = BUILDER.comment("Challenge days between automatic waves.").defineInRange("waveIntervalDays", 2, 1, 1_000);
        // The range 0 to 23999 spans one 24000-tick vanilla day; values outside it are rejected by
        // the spec.
        TRIGGER_TIME = BUILDER.comment("Vanilla day time at which the horde starts.").defineInRange("triggerTime", 13000, 0, 23999);
        WARNING_SECONDS = BUILDER.comment("Countdown duration before a scheduled wave.").defineInRange("warningSeconds", 60, 5, 600);
        // These two switches can both be on at once; validate() then only logs an info line, and
        // the combination stays allowed.
        STOP_AFTER_DAY_100 = BUILDER.comment("Stop automatic scheduling after the final day.").define("stopAfterDay100", true);
        INFINITE_MODE = BUILDER.comment("Continue generating scaled repeats after day 100. Disabled by default.")
            .define("infiniteMode", false);
        BUILDER.pop();

        BUILDER.comment("Multiplayer grouping and scaling.").push("multiplayer");
        // Bounded to 1 through 512 blocks with a default of 100.
        GROUP_RADIUS = BUILDER.comment("Transitive grouping radius in blocks.").defineInRange("groupRadius", 100, 1, 512);
        // Bounded from 0.0 to 5.0; the default 0.5 applies for each player after the first.
        ADDITIONAL_PLAYER_MULTIPLIER = BUILDER.comment("Extra ordinary-mob multiplier per player after the first.")
            .defineInRange("additionalPlayerMultiplier", 0.5D, 0.0D, 5.0D);
        SCALE_BOSSES = BUILDER.comment("Whether boss counts use multiplayer scaling.").define("scaleBosses", false);
        RESPAWN_GRACE_SECONDS = BUILDER.comment("Aggro grace after all group members die.")
            .defineInRange("respawnGraceSeconds", 10, 0, 120);
        BUILDER.pop();

        BUILDER.comment("Spawn placement and server load controls.").push("spawning");
        // The minimum and maximum ranges (1 to 256 and 2 to 512) overlap, so a file can legally
        // hold a maximum at or below the minimum; minimumSpawnDistance and maximumSpawnDistance
        // correct that at read time.
        SPAWN_MIN_DISTANCE = BUILDER.comment("Minimum spawn ring radius.").defineInRange("minimumDistance", 30, 1, 256);
        SPAWN_MAX_DISTANCE = BUILDER.comment("Maximum spawn ring radius.").defineInRange("maximumDistance", 50, 2, 512);
        MAX_WAVE_SIZE = BUILDER.comment("Maximum queued entities per group after scaling.").defineInRange("maximumWaveSize", 240, 1, 2000);
        MAX_ACTIVE_MOBS = BUILDER.comment("Maximum active ordinary horde mobs per group, excluding bosses.")
            .defineInRange("maximumActiveMobs", 120, 1, 500);
        // With the defaults of 5 entities every 1 tick, up to 100 spawn attempts are made per
        // second at 20 ticks per second.
        BATCH_SIZE = BUILDER.comment("Entities attempted in each spawn batch.").defineInRange("batchSize", 5, 1, 50);
        BATCH_INTERVAL_TICKS = BUILDER.comment("Ticks between spawn batches.").defineInRange("batchIntervalTicks", 1, 1, 200);
        // Bounded to 1 through 200 attempts with a default of 24.
        PLACEMENT_ATTEMPTS = BUILDER.comment("Placement attempts before a safe replacement or warning.")
            .defineInRange("placementAttempts", 24, 1, 200);
        PLACEMENT_RETRY_LIMIT = BUILDER.comment("Full placement cycles retried before an impossible ordinary spawn is abandoned.")
            .defineInRange("placementRetryLimit", 20, 1, 200);
        GHAST_REPLACEMENT_BLAZES = BUILDER.comment("Blazes queued when a ghast has no valid air volume.")
            .defineInRange("ghastReplacementBlazes", 3, 1, 20);
        BUILDER.pop();

        BUILDER.comment("Wave entity behavior.").push("behavior");
        PERSISTENT_MOBS = BUILDER.comment("Prevent natural despawning of tagged horde mobs.").define("persistentMobs", true);
        SUNLIGHT_PROTECTION = BUILDER.comment("Protect tagged undead from direct daylight burning.")
            .define("sunlightProtection", true);
        REPOSITION_STUCK_MOBS = BUILDER.comment("Reposition ordinary mobs that remain stuck or far away.")
            .define("repositionStuckMobs", true);
        STUCK_SECONDS = BUILDER.comment("Seconds before an unmoving ordinary mob may be repositioned.")
            .defineInRange("stuckSeconds", 30, 5, 600);
        LOST_MOB_SECONDS = BUILDER.comment("Seconds an unresolved UUID is retained before considering the mob lost.")
            .defineInRange("lostMobSeconds", 60, 5, 3600);
        DROPS_ENABLED = BUILDER.comment("Keep normal vanilla and modded loot processing for horde mobs.")
            .define("dropsEnabled", true);
        // Bounded as a probability from 0.0 to 1.0, with a default of 0.0.
        EQUIPMENT_DROP_CHANCE = BUILDER.comment("Drop chance for equipment applied by Horde Nights, from 0.0 to 1.0.")
            .defineInRange("artificialEquipmentDropChance", 0.0D, 0.0D, 1.0D);
        BUILDER.pop();

        BUILDER.comment("Player-facing behavior.").push("interface");
        BLOCK_SLEEP = BUILDER.comment("Block affected players from sleeping during warnings and active waves.")
            .define("blockSleep", true);
        OVERWORLD_ONLY = BUILDER.comment("Queue waves for players outside the Overworld.").define("overworldOnly", true);
        SHOW_ANNOUNCEMENTS = BUILDER.comment("Show countdown, titles and victory messages.").define("showAnnouncements", true);
        SHOW_BOSS_BAR = BUILDER.comment("Show per-group remaining-mob boss bars.").define("showBossBar", true);
        QUEUED_WARNING_SECONDS = BUILDER.comment("Warning before a queued wave starts after the previous wave.")
            .defineInRange("queuedWarningSeconds", 30, 1, 300);
        BUILDER.pop();

        BUILDER.comment("Finale settings.").push("finale");
        // Stored under finale.day100WitherCount, bounded to 1 through 16 with a default of 4.
        FINAL_WITHER_COUNT = BUILDER.comment("Withers spawned on day 100 per group.").defineInRange("day100WitherCount", 4, 1, 16);
        BUILDER.pop();

        SPEC = BUILDER.build();
    }

    private HordeConfig() {}

    /**
     * Returns the configured minimum, never below 1.
     */
    public static int minimumSpawnDistance() {
        return Math.max(1, SPAWN_MIN_DISTANCE.get());
    }

    /**
     * Keeps the maximum at least one block past the minimum. Example: a minimum of 60 and a
     * maximum of 50 give 61, while 30 and 50 give 50 unchanged.
     */
    public static int maximumSpawnDistance() {
        return Math.max(minimumSpawnDistance() + 1, SPAWN_MAX_DISTANCE.get());
    }

    /**
     * Only logs and rewrites no value. The warning reports the corrected distance from
     * maximumSpawnDistance, e.g. 61 for a minimum of 60 and a maximum of 50.
     */
    public static void validate() {
        if (SPAWN_MAX_DISTANCE.get() <= SPAWN_MIN_DISTANCE.get()) {
            HordeNights.LOGGER.warn("Horde Nights config has maximumDistance <= minimumDistance; runtime will use {}.",
                maximumSpawnDistance());
        }
        // An info line is logged whenever both flags are on, and nothing is changed.
        if (INFINITE_MODE.get() && STOP_AFTER_DAY_100.get()) {
            HordeNights.LOGGER.info("Horde Nights infiniteMode overrides stopAfterDay100 while enabled.");
        }
    }
}
