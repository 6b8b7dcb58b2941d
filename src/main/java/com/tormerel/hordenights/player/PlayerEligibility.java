package com.tormerel.hordenights.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

public final class PlayerEligibility {
    private PlayerEligibility() {
    }

    /**
     * Spectators and creative players are left out. A dead player stays eligible, so WaveManager's
     * respawn grace can count on dead targets.
     */
    public static boolean eligible(ServerPlayer player) {
        return !player.isSpectator() && !player.isCreative();
    }

    public static boolean inOverworld(ServerPlayer player) {
        return player.level().dimension() == Level.OVERWORLD;
    }
}
