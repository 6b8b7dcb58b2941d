/*
 * Builds the /hordenights admin command tree and maps each subcommand to a handler. The handlers
 * read or change HordeSavedData, or drive WaveManager, WaveScheduler and the WaveDefinitionLoader
 * catalog. Each one reports through translatable chat keys and returns a number that Brigadier
 * uses as the command result. That number is a day, a count of groups, mobs or stopped waves, 1
 * for actions that are only started or confirmed, or 0 when a wave day is unknown.
 */
package com.tormerel.hordenights.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.tormerel.hordenights.config.HordeConfig;
import com.tormerel.hordenights.data.ActiveWaveData;
import com.tormerel.hordenights.data.HordeSavedData;
import com.tormerel.hordenights.data.WaveDefinitionLoader;
import com.tormerel.hordenights.model.WaveCatalog;
import com.tormerel.hordenights.model.WaveDefinition;
import com.tormerel.hordenights.time.WaveScheduler;
import com.tormerel.hordenights.wave.WaveManager;

import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public final class HordeCommands {
    /**
     * Checked once by requires() on the root literal, so every subcommand inherits this permission
     * level.
     */
    public static final int REQUIRED_PERMISSION = 2;

    private HordeCommands() {}

    public static void register(RegisterCommandsEvent event) {
        // Plain stop and stop all both reach stopAll. start passes null when no player is named.
        // The day argument is bounded below by WaveCatalog.FIRST_DAY for start and waveinfo, while
        // setday accepts any day from 1. reset runs only through its confirm literal.
        event.getDispatcher().register(Commands.literal("hordenights")
            .requires(source -> source.hasPermission(REQUIRED_PERMISSION))
            .then(Commands.literal("status").executes(context -> status(context.getSource())))
            .then(Commands.literal("start")
                .then(Commands.argument("day", IntegerArgumentType.integer(WaveCatalog.FIRST_DAY))
                    .executes(context -> start(context.getSource(), IntegerArgumentType.getInteger(context, "day"), null))
                    .then(Commands.argument("player", EntityArgument.player())
                        .executes(context -> start(context.getSource(), IntegerArgumentType.getInteger(context, "day"), EntityArgument.getPlayer(context, "player"))))))
            .then(Commands.literal("stop")
                .executes(context -> stopAll(context.getSource()))
                .then(Commands.literal("all").executes(context -> stopAll(context.getSource())))
                .then(Commands.argument("player", EntityArgument.player())
                    .executes(context -> stopPlayer(context.getSource(), EntityArgument.getPlayer(context, "player")))))
            .then(Commands.literal("setday")
                .then(Commands.argument("day", IntegerArgumentType.integer(1))
                    .executes(context -> setDay(context.getSource(), IntegerArgumentType.getInteger(context, "day")))))
            .then(Commands.literal("reset")
                .then(Commands.literal("confirm").executes(context -> reset(context.getSource()))))
            .then(Commands.literal("reload").executes(context -> reload(context.getSource())))
            .then(Commands.literal("waveinfo")
                .then(Commands.argument("day", IntegerArgumentType.integer(WaveCatalog.FIRST_DAY))
                    .executes(context -> waveInfo(context.getSource(), IntegerArgumentType.getInteger(context, "day"))))));
    }

    private static int status(CommandSourceStack source) {
        HordeSavedData data = HordeSavedData.get(source.getServer());
        // next is whatever WaveScheduler reports for the current challenge day; status only
        // displays it and changes no schedule.
        int next = WaveScheduler.INSTANCE.nextScheduledDay(data.challengeDay());
        // A player source sees only the mobs counted for its own UUID. The console or a non-player
        // entity sees the sum of remaining over every active wave.
        int remaining = source.getEntity() instanceof ServerPlayer player
            ? WaveManager.INSTANCE.remainingFor(player.getUUID(), data)
            : data.activeWaves().stream().mapToInt(ActiveWaveData::remaining).sum();
        source.sendSuccess(() -> Component.translatable("hordenights.command.status",
            data.challengeDay(), next, WaveManager.INSTANCE.activeWaveCount(data), remaining, data.pendingDays().size()), false);
        // The challenge day doubles as the command result.
        return data.challengeDay();
    }

    private static int start(CommandSourceStack source, int day, ServerPlayer player) {
        // Days past the final day have no definition but can be generated in infinite mode
        if (WaveDefinitionLoader.INSTANCE.catalog().get(day).isEmpty()
            && (day <= WaveCatalog.FINAL_DAY || !HordeConfig.INFINITE_MODE.get())) {
            // Reached when the day has no catalog definition and either lies at or below FINAL_DAY
            // or infinite mode is off. For example, a missing day past FINAL_DAY with infinite
            // mode on skips this branch and starts anyway.
            source.sendFailure(Component.translatable("hordenights.command.unknown_wave", day));
            return 0;
        }
        // groups is the count startDay returns for this day and optional player, and it is echoed
        // in the message and returned.
        int groups = WaveManager.INSTANCE.startDay(source.getServer(), day, player, true);
        source.sendSuccess(() -> Component.translatable("hordenights.command.started", day, groups), true);
        return groups;
    }

    private static int stopAll(CommandSourceStack source) {
        // stopped is the number WaveManager reports, so it becomes both the message argument and
        // the result.
        int stopped = WaveManager.INSTANCE.stopAll(source.getServer());
        source.sendSuccess(() -> Component.translatable("hordenights.command.stopped", stopped), true);
        return stopped;
    }

    private static int stopPlayer(CommandSourceStack source, ServerPlayer player) {
        int stopped = WaveManager.INSTANCE.stopForPlayer(source.getServer(), player.getUUID());
        source.sendSuccess(() -> Component.translatable("hordenights.command.stopped_player", stopped, player.getDisplayName()), true);
        return stopped;
    }

    private static int setDay(CommandSourceStack source, int day) {
        HordeSavedData data = HordeSavedData.get(source.getServer());
        // The overworld's current day time is stored together with the new day, so both values
        // come from the same moment.
        data.setChallengeDay(day, source.getServer().overworld().getDayTime());
        source.sendSuccess(() -> Component.translatable("hordenights.command.day_set", day), true);
        return day;
    }

    private static int reset(CommandSourceStack source) {
        MinecraftServer server = source.getServer();
        // Running waves are stopped first, and only then is the saved campaign data reset against
        // the current overworld day time.
        WaveManager.INSTANCE.stopAll(server);
        HordeSavedData.get(server).reset(server.overworld().getDayTime());
        source.sendSuccess(() -> Component.translatable("hordenights.command.reset"), true);
        return 1;
    }

    private static int reload(CommandSourceStack source) {
        // The config checks run synchronously. The resource reload that follows is asynchronous,
        // so the command returns 1 before it finishes.
        HordeConfig.validate();
        MinecraftServer server = source.getServer();
        // whenComplete can run off the server thread, so the success or failure message is handed
        // back to the server thread with execute.
        server.reloadResources(server.getPackRepository().getSelectedIds()).whenComplete((unused, error) -> server.execute(() -> {
            if (error == null) {
                source.sendSuccess(() -> Component.translatable("hordenights.command.reloaded"), true);
            } else {
                source.sendFailure(Component.translatable("hordenights.command.reload_failed", error.getMessage()));
            }
        }));
        return 1;
    }

    private static int waveInfo(CommandSourceStack source, int day) {
        // Unlike start, this has no infinite-mode fallback, so a day without a catalog definition
        // always fails here.
        Optional<WaveDefinition> definition = WaveDefinitionLoader.INSTANCE.catalog().get(day);
        if (definition.isEmpty()) {
            source.sendFailure(Component.translatable("hordenights.command.unknown_wave", day));
            return 0;
        }
        source.sendSuccess(() -> Component.translatable("hordenights.command.waveinfo", day, definition.get().totalCount()), false);
        // Lists one line per entry with its entity id, count and armored flag after the total
        // line; the total count is the result.
        definition.get().entries().forEach(entry -> source.sendSuccess(
            () -> Component.translatable("hordenights.command.waveinfo_entry", entry.entityId(), entry.count(), entry.armored()), false));
        return definition.get().totalCount();
    }
}
