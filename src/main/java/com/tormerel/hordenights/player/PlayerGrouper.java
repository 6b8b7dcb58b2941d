/*
 * Splits players into clusters by breadth-first search, starting from each player not yet visited.
 * Two players share a cluster when a chain of pairs links them and each pair is no farther apart
 * than radius. Because links chain, A and C join one cluster when A–B and B–C are each 10 apart
 * with radius 16, even though A–C is 20. Each cluster becomes a PlayerGroup centered on its
 * members' mean position.
 */
package com.tormerel.hordenights.player;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.UUID;

import net.minecraft.server.level.ServerPlayer;

public final class PlayerGrouper {
    private PlayerGrouper() {
    }

    public static List<PlayerGroup> group(List<ServerPlayer> players, double radius) {
        List<PlayerGroup> groups = new ArrayList<>();
        Set<UUID> visited = new HashSet<>();
        // Squared distances are compared, so no square root is needed; radius 16 compares against
        // 256.
        double radiusSquared = radius * radius;

        for (ServerPlayer seed : players) {
            // The seed is marked here, so its own candidate check below skips it. A later entry
            // with the same UUID is treated as already grouped.
            if (!visited.add(seed.getUUID())) {
                continue;
            }
            List<ServerPlayer> members = new ArrayList<>();
            Queue<ServerPlayer> frontier = new ArrayDeque<>();
            frontier.add(seed);

            while (!frontier.isEmpty()) {
                ServerPlayer current = frontier.remove();
                members.add(current);
                for (ServerPlayer candidate : players) {
                    if (!visited.contains(candidate.getUUID()) && current.distanceToSqr(candidate) <= radiusSquared) {
                        // Players are marked when queued rather than when dequeued, so no player
                        // enters the frontier twice.
                        visited.add(candidate.getUUID());
                        frontier.add(candidate);
                    }
                }
            }
            groups.add(PlayerGroup.of(members));
        }
        return groups;
    }
}
