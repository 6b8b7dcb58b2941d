/*
 * Result of one spawn attempt, in one of three shapes: a spawned entity, a failure carrying
 * replacement requests, or a request to retry later.
 */
package com.tormerel.hordenights.wave;

import java.util.List;

import net.minecraft.world.entity.Entity;

import org.jetbrains.annotations.Nullable;

public record SpawnOutcome(@Nullable Entity entity, List<SpawnRequest> replacements, boolean retryable) {
    public static SpawnOutcome spawned(Entity entity) {
        return new SpawnOutcome(entity, List.of(), false);
    }

    public static SpawnOutcome failed(List<SpawnRequest> replacements) {
        // Copies the list, so later changes to the caller's list don't reach the outcome.
        return new SpawnOutcome(null, List.copyOf(replacements), false);
    }

    public static SpawnOutcome retryLater() {
        return new SpawnOutcome(null, List.of(), true);
    }

    @Nullable
    public Entity entity() {
        return entity;
    }
}
