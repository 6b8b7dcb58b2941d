/*
 * One queued mob to spawn: its entity id, armor flag, spawn sector, boss flag and count of failed
 * attempts, written to and read back from an NBT compound tag. The compact constructor normalizes
 * every instance, including those made by retry and load.
 */
package com.tormerel.hordenights.wave;

import com.tormerel.hordenights.model.SectorDistributor;

import net.minecraft.nbt.CompoundTag;

public record SpawnRequest(String entityId, boolean armored, int sector, boolean boss, int failures) {

    public SpawnRequest(String entityId, boolean armored, int sector, boolean boss) {
        this(entityId, armored, sector, boss, 0);
    }

    public SpawnRequest {
        // Wraps any sector into 0 to SECTOR_COUNT-1, so -1 becomes SECTOR_COUNT-1.
        sector = Math.floorMod(sector, SectorDistributor.SECTOR_COUNT);
        // A negative failure count becomes 0.
        failures = Math.max(0, failures);
    }

    public SpawnRequest retry() {
        return new SpawnRequest(entityId, armored, sector, boss, failures + 1);
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putString("Entity", entityId);
        tag.putBoolean("Armored", armored);
        tag.putInt("Sector", sector);
        tag.putBoolean("Boss", boss);
        tag.putInt("Failures", failures);
        return tag;
    }

    public static SpawnRequest load(CompoundTag tag) {
        return new SpawnRequest(
                tag.getString("Entity"),
                tag.getBoolean("Armored"),
                tag.getInt("Sector"),
                tag.getBoolean("Boss"),
                tag.getInt("Failures")
        );
    }
}
