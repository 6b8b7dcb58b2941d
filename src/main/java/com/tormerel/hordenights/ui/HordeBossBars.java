/*
 * Keeps one server boss bar per wave id, showing remaining and total counts, with a colour chosen
 * by the HordePhase of the wave's day. update creates the bar on its first call for a wave,
 * refreshes the name and progress, then syncs viewers to the wave's player ids. remove and clear
 * detach all viewers and drop bars. The map lives only in memory, so bars are rebuilt by later
 * update calls.
 */
package com.tormerel.hordenights.ui;

import com.tormerel.hordenights.data.ActiveWaveData;
import com.tormerel.hordenights.model.HordePhase;
import com.tormerel.hordenights.util.HordeRules;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerBossEvent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.BossEvent;

public final class HordeBossBars {
    private final Map<UUID, ServerBossEvent> bars = new HashMap<>();

    public void update(MinecraftServer server, ActiveWaveData wave) {
        // Colour is fixed when the bar is created; later updates change only the name and
        // progress.
        ServerBossEvent bar = bars.computeIfAbsent(wave.id(), ignored -> new ServerBossEvent(
                Component.translatable("hordenights.bossbar.remaining", wave.remaining(), wave.totalCount()),
                color(HordePhase.forDay(wave.day())),
                BossEvent.BossBarOverlay.PROGRESS
        ));
        bar.setName(Component.translatable("hordenights.bossbar.remaining", wave.remaining(), wave.totalCount()));
        bar.setProgress(HordeRules.progress(wave.remaining(), wave.totalCount()));
        Set<UUID> expected = new HashSet<>(wave.playerIds());
        // Iterates a copy so removing viewers does not modify the set being looped over.
        for (ServerPlayer current : Set.copyOf(bar.getPlayers())) {
            if (!expected.contains(current.getUUID())) {
                bar.removePlayer(current);
            }
        }
        for (UUID playerId : wave.playerIds()) {
            // Offline players are skipped and are added on a later update once they are online
            // again.
            ServerPlayer player = server.getPlayerList().getPlayer(playerId);
            if (player != null) {
                bar.addPlayer(player);
            }
        }
    }

    public void remove(UUID waveId) {
        // An unknown wave id does nothing.
        ServerBossEvent bar = bars.remove(waveId);
        if (bar != null) {
            bar.removeAllPlayers();
        }
    }

    public void clear() {
        bars.values().forEach(ServerBossEvent::removeAllPlayers);
        bars.clear();
    }

    private static BossEvent.BossBarColor color(HordePhase phase) {
        // The switch expression has no default, so adding a HordePhase constant without a case
        // here fails to compile.
        return switch (phase) {
            case THE_AWAKENING -> BossEvent.BossBarColor.GREEN;
            case THE_NETHER_BREACH -> BossEvent.BossBarColor.YELLOW;
            case THE_CORRUPTED_INVASION -> BossEvent.BossBarColor.PURPLE;
            case THE_INFERNAL_HORDE, THE_APOCALYPSE, THE_FINAL_HORDE -> BossEvent.BossBarColor.RED;
        };
    }
}
