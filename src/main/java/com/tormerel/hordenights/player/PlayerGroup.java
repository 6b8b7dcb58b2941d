/*
 * An immutable group of server players with a random id and the mean position of its members. The
 * compact constructor copies the list, so later changes to the caller's list do not reach the
 * group.
 */
package com.tormerel.hordenights.player;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;

public record PlayerGroup(UUID id, List<ServerPlayer> players, Vec3 center) {
    public PlayerGroup {
        players = List.copyOf(players);
    }

    public static PlayerGroup of(List<ServerPlayer> players) {
        double x = players.stream().mapToDouble(ServerPlayer::getX).average().orElse(0.0D);
        // With an empty list the center falls back to (0, 64, 0).
        double y = players.stream().mapToDouble(ServerPlayer::getY).average().orElse(64.0D);
        double z = players.stream().mapToDouble(ServerPlayer::getZ).average().orElse(0.0D);
        return new PlayerGroup(UUID.randomUUID(), players, new Vec3(x, y, z));
    }
}
