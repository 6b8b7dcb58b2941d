/*
 * Tags horde mobs by writing one compound under the entity's persistent data, and reads single
 * fields back from it. mark replaces the whole compound each time. The readers use getCompound,
 * which yields an empty tag for an unmarked entity, so they get false, zero or an empty Optional
 * instead of failing.
 */
package com.tormerel.hordenights.entity;

import java.util.Collection;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.entity.Entity;

public final class HordeEntityData {
    private static final String ROOT = "HordeNights";

    private HordeEntityData() {
    }

    /**
     * Each target UUID is stored as its own small compound under "Id" in a list, in the order the
     * collection gives them.
     */
    public static void mark(Entity entity, UUID waveId, int day, Collection<UUID> eligibleTargets) {
        CompoundTag root = new CompoundTag();
        root.putBoolean("HordeMob", true);
        root.putUUID("WaveId", waveId);
        root.putInt("WaveDay", day);
        ListTag targets = new ListTag();
        for (UUID target : eligibleTargets) {
            CompoundTag compound = new CompoundTag();
            compound.putUUID("Id", target);
            targets.add(compound);
        }
        root.put("Targets", targets);
        entity.getPersistentData().put(ROOT, root);
    }

    public static boolean isHordeMob(Entity entity) {
        return entity.getPersistentData().getCompound(ROOT).getBoolean("HordeMob");
    }

    public static Optional<UUID> waveId(Entity entity) {
        CompoundTag root = entity.getPersistentData().getCompound(ROOT);
        return root.hasUUID("WaveId") ? Optional.of(root.getUUID("WaveId")) : Optional.empty();
    }

    /**
     * An unmarked entity reads as day 0, which is below every valid wave day.
     */
    public static int waveDay(Entity entity) {
        return entity.getPersistentData().getCompound(ROOT).getInt("WaveDay");
    }
}
