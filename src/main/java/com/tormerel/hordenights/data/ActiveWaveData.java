/*
 * Holds the mutable state of one running wave (its players, queued spawn requests, ids of spawned
 * mobs, total count, spawn centre and two tick deadlines) and converts it to and from an NBT
 * compound. The public constructor starts a wave with no tracked mobs and a resume-targeting tick
 * of 0. load goes through the private constructor to restore every field. Callers change the
 * collections through the live references the accessors return, and save writes whatever they then
 * hold, in iteration order, so queue and mob order survive a save and load.
 */
package com.tormerel.hordenights.data;

import com.tormerel.hordenights.wave.SpawnRequest;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;

public final class ActiveWaveData {
    private final UUID id;
    private final int day;
    /**
     * A List, so it keeps the creator's order and any duplicates; HordeSavedData.hasActiveWaveFor
     * checks membership with contains, a linear scan.
     */
    private final List<UUID> playerIds;
    private final Deque<SpawnRequest> spawnQueue;
    /**
     * Ids of spawned mobs still counted toward the wave; the LinkedHashSet drops a repeated id and
     * keeps insertion order for save.
     */
    private final Set<UUID> mobIds;
    /**
     * Not final, because addToTotal adjusts it after construction.
     */
    private int totalCount;
    private final double centerX;
    private final double centerY;
    private final double centerZ;
    private long nextSpawnTick;
    private long resumeTargetingTick;

    public ActiveWaveData(
            UUID id,
            int day,
            Collection<UUID> playerIds,
            Collection<SpawnRequest> spawnQueue,
            int totalCount,
            double centerX,
            double centerY,
            double centerZ,
            long nextSpawnTick
    ) {
        // A new wave has no spawned mobs yet and a resumeTargetingTick of 0; only load supplies
        // those two values.
        this(id, day, playerIds, spawnQueue, Set.of(), totalCount, centerX, centerY, centerZ, nextSpawnTick, 0L);
    }

    private ActiveWaveData(
            UUID id,
            int day,
            Collection<UUID> playerIds,
            Collection<SpawnRequest> spawnQueue,
            Collection<UUID> mobIds,
            int totalCount,
            double centerX,
            double centerY,
            double centerZ,
            long nextSpawnTick,
            long resumeTargetingTick
    ) {
        this.id = id;
        this.day = day;
        // Each collection is copied into a fresh mutable one, so later changes to the caller's
        // collections do not reach this wave, and the reverse also holds.
        this.playerIds = new ArrayList<>(playerIds);
        this.spawnQueue = new ArrayDeque<>(spawnQueue);
        this.mobIds = new LinkedHashSet<>(mobIds);
        this.totalCount = totalCount;
        this.centerX = centerX;
        this.centerY = centerY;
        this.centerZ = centerZ;
        this.nextSpawnTick = nextSpawnTick;
        this.resumeTargetingTick = resumeTargetingTick;
    }

    public UUID id() { return id; }

    public int day() { return day; }

    /**
     * These accessors return the live collections, so callers pop spawn requests and add or remove
     * mob ids directly on them.
     */
    public List<UUID> playerIds() { return playerIds; }

    public Deque<SpawnRequest> spawnQueue() { return spawnQueue; }

    public Set<UUID> mobIds() { return mobIds; }

    public int totalCount() { return totalCount; }

    public double centerX() { return centerX; }

    public double centerY() { return centerY; }

    public double centerZ() { return centerZ; }

    public long nextSpawnTick() { return nextSpawnTick; }

    public long resumeTargetingTick() { return resumeTargetingTick; }

    /**
     * Counts outstanding work as queued requests plus tracked mobs, e.g. 3 queued and 2 alive give
     * 5; totalCount plays no part.
     */
    public int remaining() { return spawnQueue.size() + mobIds.size(); }

    public void setNextSpawnTick(long tick) { nextSpawnTick = tick; }

    public void setResumeTargetingTick(long tick) { resumeTargetingTick = tick; }

    /**
     * Clamps at zero: a total of 4 with amount -6 becomes 0, not -2.
     */
    public void addToTotal(int amount) { totalCount = Math.max(0, totalCount + amount); }

    /**
     * Player and mob UUIDs are each wrapped in a compound under "Id", the shape load reads back;
     * the queue is written head first through SpawnRequest.save.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.putUUID("Id", id);
        tag.putInt("Day", day);
        tag.putInt("Total", totalCount);
        tag.putDouble("CenterX", centerX);
        tag.putDouble("CenterY", centerY);
        tag.putDouble("CenterZ", centerZ);
        tag.putLong("NextSpawnTick", nextSpawnTick);
        tag.putLong("ResumeTargetingTick", resumeTargetingTick);

        ListTag players = new ListTag();
        for (UUID playerId : playerIds) {
            CompoundTag player = new CompoundTag();
            player.putUUID("Id", playerId);
            players.add(player);
        }
        tag.put("Players", players);

        ListTag queue = new ListTag();
        spawnQueue.forEach(request -> queue.add(request.save()));
        tag.put("Queue", queue);

        ListTag mobs = new ListTag();
        for (UUID mobId : mobIds) {
            CompoundTag mob = new CompoundTag();
            mob.putUUID("Id", mobId);
            mobs.add(mob);
        }
        tag.put("Mobs", mobs);
        return tag;
    }

    public static ActiveWaveData load(CompoundTag tag) {
        List<UUID> players = new ArrayList<>();
        // getList yields an empty list when the key is absent or holds no compound list, so such a
        // tag loads with empty collections.
        ListTag playerTags = tag.getList("Players", Tag.TAG_COMPOUND);
        for (int i = 0; i < playerTags.size(); i++) {
            players.add(playerTags.getCompound(i).getUUID("Id"));
        }

        List<SpawnRequest> queue = new ArrayList<>();
        ListTag queueTags = tag.getList("Queue", Tag.TAG_COMPOUND);
        for (int i = 0; i < queueTags.size(); i++) {
            queue.add(SpawnRequest.load(queueTags.getCompound(i)));
        }

        Set<UUID> mobs = new LinkedHashSet<>();
        ListTag mobTags = tag.getList("Mobs", Tag.TAG_COMPOUND);
        for (int i = 0; i < mobTags.size(); i++) {
            mobs.add(mobTags.getCompound(i).getUUID("Id"));
        }

        // Uses the private constructor so mob ids and resumeTargetingTick are restored instead of
        // being reset.
        return new ActiveWaveData(
                tag.getUUID("Id"),
                tag.getInt("Day"),
                players,
                queue,
                mobs,
                tag.getInt("Total"),
                tag.getDouble("CenterX"),
                tag.getDouble("CenterY"),
                tag.getDouble("CenterZ"),
                tag.getLong("NextSpawnTick"),
                tag.getLong("ResumeTargetingTick")
        );
    }
}
