/*
 * Sends chat lines, sounds, titles and advancements for horde events to whatever player
 * collections callers pass in. It holds no state. Countdown, wave start, wave defeat, final
 * victory and milestone awards are each one static call, and the title methods share sendTitle for
 * the packet sequence.
 */
package com.tormerel.hordenights.ui;

import com.tormerel.hordenights.model.HordePhase;
import com.tormerel.hordenights.model.WaveCatalog;

import java.util.Collection;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitlesAnimationPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

public final class HordeAnnouncements {
    private HordeAnnouncements() {
    }

    public static void countdown(Collection<ServerPlayer> players, int seconds) {
        // At 60 seconds a general approaching message is sent; other values show the number of
        // seconds.
        Component message = seconds == 60
                ? Component.translatable("hordenights.warning.approaching")
                : Component.translatable("hordenights.warning.countdown", seconds);
        players.forEach(player -> player.sendSystemMessage(message));
        // The horn sounds only at 60 and 10 seconds, at pitch 0.75 for 60 and 1.0 for 10.
        if (seconds == 60 || seconds == 10) {
            players.forEach(player -> player.playNotifySound(SoundEvents.RAID_HORN.value(), SoundSource.HOSTILE, 1.0F, seconds == 60 ? 0.75F : 1.0F));
        }
    }

    public static void waveStarted(Collection<ServerPlayer> players, int day) {
        // The final day gets its own title and subtitle. Other days show a number, and a subtitle
        // with the day and the translated name of HordePhase.forDay.
        Component title = day == WaveCatalog.FINAL_DAY
                ? Component.translatable("hordenights.title.final_horde")
                : Component.translatable("hordenights.title.wave", day / 2);
        Component subtitle = day == WaveCatalog.FINAL_DAY
                ? Component.translatable("hordenights.subtitle.final_horde")
                : Component.translatable("hordenights.subtitle.wave", day, Component.translatable(HordePhase.forDay(day).translationKey()));
        players.forEach(player -> sendTitle(player, title, subtitle));
    }

    public static void waveDefeated(Collection<ServerPlayer> players, int day, int nextDay) {
        players.forEach(player -> {
            // Uses the same day / 2 number as waveStarted. The next-day line is left out on and
            // after the final day.
            player.sendSystemMessage(Component.translatable("hordenights.wave.defeated", day / 2));
            if (day < WaveCatalog.FINAL_DAY) {
                player.sendSystemMessage(Component.translatable("hordenights.wave.next", nextDay));
            }
        });
    }

    public static void finalVictory(Collection<ServerPlayer> players) {
        players.forEach(player -> {
            sendTitle(player, Component.translatable("hordenights.title.final_victory"),
                    Component.translatable("hordenights.subtitle.final_victory"));
            player.playNotifySound(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, SoundSource.MASTER, 1.0F, 1.0F);
        });
    }

    public static void grantMilestone(MinecraftServer server, Collection<ServerPlayer> players, String path) {
        // The advancement is looked up by path in the hordenights namespace; if none is loaded,
        // nothing is awarded.
        AdvancementHolder advancement = server.getAdvancements().get(ResourceLocation.fromNamespaceAndPath("hordenights", path));
        if (advancement == null) {
            return;
        }
        for (ServerPlayer player : players) {
            // Each player is awarded the criterion named "trigger" of that advancement.
            player.getAdvancements().award(advancement, "trigger");
        }
    }

    private static void sendTitle(ServerPlayer player, Component title, Component subtitle) {
        // Fade-in 10, stay 70 and fade-out 20 ticks are sent ahead of the text, so the title and
        // subtitle that follow use these timings.
        player.connection.send(new ClientboundSetTitlesAnimationPacket(10, 70, 20));
        player.connection.send(new ClientboundSetTitleTextPacket(title));
        player.connection.send(new ClientboundSetSubtitleTextPacket(subtitle));
    }
}
