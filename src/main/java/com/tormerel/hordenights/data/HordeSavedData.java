/*
 * Persists one campaign's progress in the overworld's data storage: a challenge-day clock anchored
 * to a reference vanilla day, countdown and trigger markers, completed and pending days, players
 * waiting for a wave, and the active waves. get loads or creates the instance and anchors the
 * clock on first use; updateClock then moves the challenge day forward from the observed day time
 * through ChallengeClock. The mutators call setDirty so the game writes the state through save,
 * and load rebuilds it, handing each active wave to ActiveWaveData. pendingDays, pendingPlayers
 * and activeWaves return live collections, and changes made through them do not mark the data
 * dirty.
 */
package com.tormerel.hordenights.data;

import com.tormerel.hordenights.time.ChallengeClock;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

public final class HordeSavedData extends SavedData {
    private static final String DATA_NAME = "hordenights_campaign";
    private static final SavedData.Factory<HordeSavedData> FACTORY = new SavedData.Factory<>(
            HordeSavedData::new,
            HordeSavedData::load
    );

    /**
     * Long.MIN_VALUE marks a clock that has not yet been anchored; initialize replaces it with the
     * current vanilla day.
     */
    private long referenceVanillaDay = Long.MIN_VALUE;
    private long highestObservedVanillaDay = Long.MIN_VALUE;
    /**
     * Starts at 1; setChallengeDay and load clamp it to at least 1 as well.
     */
    private int challengeDay = 1;
    private int lastTriggeredDay;
    private int countdownDay;
    /**
     * -1 means no countdown is running, the value clearCountdown and reset restore.
     */
    private long countdownTriggerTick = -1L;
    private final Set<Integer> completedDays = new LinkedHashSet<>();
    private final Deque<Integer> pendingDays = new ArrayDeque<>();
    /**
     * Maps each waiting player to the highest day queued for them, since queuePlayer merges with
     * Math.max.
     */
    private final Map<UUID, Integer> pendingPlayers = new LinkedHashMap<>();
    /**
     * Keyed by wave id; LinkedHashMap keeps creation order, which save writes out.
     */
    private final Map<UUID, ActiveWaveData> activeWaves = new LinkedHashMap<>();
    private boolean campaignComplete;

    /**
     * computeIfAbsent returns the stored instance or builds one through FACTORY; initialize runs
     * on every call but changes state only while the sentinel is still present.
     */
    public static HordeSavedData get(MinecraftServer server) {
        HordeSavedData data = server.overworld().getDataStorage().computeIfAbsent(FACTORY, DATA_NAME);
        data.initialize(server.overworld().getDayTime());
        return data;
    }

    public void initialize(long dayTime) {
        if (referenceVanillaDay == Long.MIN_VALUE) {
            referenceVanillaDay = ChallengeClock.vanillaDay(dayTime);
            highestObservedVanillaDay = referenceVanillaDay;
            challengeDay = 1;
            setDirty();
        }
    }

    /**
     * The highest observed day only rises, so winding the time back (highest 10, observed 8) keeps
     * 10 and the challenge day cannot fall through this path; setDirty runs only when either value
     * changed.
     */
    public void updateClock(long dayTime) {
        initialize(dayTime);
        long observed = ChallengeClock.vanillaDay(dayTime);
        long previousHighest = highestObservedVanillaDay;
        int previousDay = challengeDay;
        highestObservedVanillaDay = Math.max(highestObservedVanillaDay, observed);
        challengeDay = ChallengeClock.advance(
                challengeDay,
                referenceVanillaDay,
                highestObservedVanillaDay,
                dayTime
        );
        if (previousHighest != highestObservedVanillaDay || previousDay != challengeDay) {
            setDirty();
        }
    }

    public long referenceVanillaDay() { return referenceVanillaDay; }
    public long highestObservedVanillaDay() { return highestObservedVanillaDay; }
    public int challengeDay() { return challengeDay; }
    public int lastTriggeredDay() { return lastTriggeredDay; }
    public int countdownDay() { return countdownDay; }
    public long countdownTriggerTick() { return countdownTriggerTick; }
    public boolean campaignComplete() { return campaignComplete; }
    /**
     * Returns an immutable copy, unlike the accessors below, which hand out the live collections.
     */
    public Set<Integer> completedDays() { return Set.copyOf(completedDays); }
    public Deque<Integer> pendingDays() { return pendingDays; }
    public Map<UUID, Integer> pendingPlayers() { return pendingPlayers; }
    public Collection<ActiveWaveData> activeWaves() { return activeWaves.values(); }

    /**
     * Re-anchors the clock so the current vanilla day maps to the given challenge day: at vanilla
     * day 20, day 5 gives reference 20 - 5 + 1 = 16; a day of 0 or less becomes 1.
     */
    public void setChallengeDay(int day, long currentDayTime) {
        challengeDay = Math.max(1, day);
        referenceVanillaDay = ChallengeClock.vanillaDay(currentDayTime) - challengeDay + 1L;
        highestObservedVanillaDay = ChallengeClock.vanillaDay(currentDayTime);
        setDirty();
    }

    /**
     * Never lowers the marker: with 4 recorded, markTriggered(3) keeps 4; any running countdown is
     * cleared either way.
     */
    public void markTriggered(int day) {
        lastTriggeredDay = Math.max(lastTriggeredDay, day);
        clearCountdown();
        setDirty();
    }

    public void startCountdown(int day, long triggerTick) {
        countdownDay = day;
        countdownTriggerTick = triggerTick;
        setDirty();
    }

    public void clearCountdown() {
        countdownDay = 0;
        countdownTriggerTick = -1L;
        setDirty();
    }

    /**
     * A day is skipped if it is already pending or already completed, so each day appears at most
     * once in the FIFO queue.
     */
    public void queueDay(int day) {
        if (!pendingDays.contains(day) && !completedDays.contains(day)) {
            pendingDays.addLast(day);
            setDirty();
        }
    }

    /**
     * Returns null when nothing is pending, and marks the data dirty only when a day was actually
     * removed.
     */
    public Integer pollPendingDay() {
        Integer day = pendingDays.pollFirst();
        if (day != null) setDirty();
        return day;
    }

    /**
     * Keeps the larger day per player: queuing day 3 and then day 2 leaves 3.
     */
    public void queuePlayer(UUID playerId, int day) {
        pendingPlayers.merge(playerId, day, Math::max);
        setDirty();
    }

    public void removePendingPlayer(UUID playerId) {
        if (pendingPlayers.remove(playerId) != null) setDirty();
    }

    public void addActiveWave(ActiveWaveData wave) {
        activeWaves.put(wave.id(), wave);
        setDirty();
    }

    public ActiveWaveData activeWave(UUID id) {
        return activeWaves.get(id);
    }

    /**
     * A day counts as completed only when the wave existed and completed is true; setDirty runs
     * even if no wave had that id.
     */
    public void removeActiveWave(UUID id, boolean completed) {
        ActiveWaveData removed = activeWaves.remove(id);
        if (removed != null && completed) {
            completedDays.add(removed.day());
        }
        setDirty();
    }

    /**
     * Scans every active wave's player list.
     */
    public boolean hasActiveWaveFor(UUID playerId) {
        return activeWaves.values().stream().anyMatch(wave -> wave.playerIds().contains(playerId));
    }

    public void markCampaignComplete() {
        campaignComplete = true;
        setDirty();
    }

    /**
     * Re-anchors the clock at the current day and clears every progress field, including
     * campaignComplete.
     */
    public void reset(long dayTime) {
        referenceVanillaDay = ChallengeClock.vanillaDay(dayTime);
        highestObservedVanillaDay = referenceVanillaDay;
        challengeDay = 1;
        lastTriggeredDay = 0;
        countdownDay = 0;
        countdownTriggerTick = -1L;
        completedDays.clear();
        pendingDays.clear();
        pendingPlayers.clear();
        activeWaves.clear();
        campaignComplete = false;
        setDirty();
    }

    /**
     * Day sets are stored as int arrays and pending players as a list of compounds, each in its
     * collection's iteration order, which load reads back in the same order.
     */
    @Override
    public CompoundTag save(CompoundTag tag, HolderLookup.Provider registries) {
        tag.putLong("ReferenceVanillaDay", referenceVanillaDay);
        tag.putLong("HighestObservedVanillaDay", highestObservedVanillaDay);
        tag.putInt("ChallengeDay", challengeDay);
        tag.putInt("LastTriggeredDay", lastTriggeredDay);
        tag.putInt("CountdownDay", countdownDay);
        tag.putLong("CountdownTriggerTick", countdownTriggerTick);
        tag.putBoolean("CampaignComplete", campaignComplete);
        tag.putIntArray("CompletedDays", completedDays.stream().mapToInt(Integer::intValue).toArray());
        tag.putIntArray("PendingDays", pendingDays.stream().mapToInt(Integer::intValue).toArray());

        ListTag pendingPlayerTags = new ListTag();
        pendingPlayers.forEach((playerId, day) -> {
            CompoundTag pending = new CompoundTag();
            pending.putUUID("Player", playerId);
            pending.putInt("Day", day);
            pendingPlayerTags.add(pending);
        });
        tag.put("PendingPlayers", pendingPlayerTags);

        ListTag waveTags = new ListTag();
        activeWaves.values().forEach(wave -> waveTags.add(wave.save()));
        tag.put("ActiveWaves", waveTags);
        return tag;
    }

    /**
     * Missing keys read as 0, false or empty, so initialize re-anchors a loaded instance only if
     * the stored reference day is the sentinel itself.
     */
    public static HordeSavedData load(CompoundTag tag, HolderLookup.Provider registries) {
        HordeSavedData data = new HordeSavedData();
        data.referenceVanillaDay = tag.getLong("ReferenceVanillaDay");
        data.highestObservedVanillaDay = tag.getLong("HighestObservedVanillaDay");
        data.challengeDay = Math.max(1, tag.getInt("ChallengeDay"));
        data.lastTriggeredDay = tag.getInt("LastTriggeredDay");
        data.countdownDay = tag.getInt("CountdownDay");
        data.countdownTriggerTick = tag.getLong("CountdownTriggerTick");
        data.campaignComplete = tag.getBoolean("CampaignComplete");
        for (int day : tag.getIntArray("CompletedDays")) data.completedDays.add(day);
        for (int day : tag.getIntArray("PendingDays")) data.pendingDays.add(day);

        ListTag pendingPlayerTags = tag.getList("PendingPlayers", Tag.TAG_COMPOUND);
        for (int i = 0; i < pendingPlayerTags.size(); i++) {
            CompoundTag pending = pendingPlayerTags.getCompound(i);
            data.pendingPlayers.put(pending.getUUID("Player"), pending.getInt("Day"));
        }

        ListTag waveTags = tag.getList("ActiveWaves", Tag.TAG_COMPOUND);
        for (int i = 0; i < waveTags.size(); i++) {
            ActiveWaveData wave = ActiveWaveData.load(waveTags.getCompound(i));
            // A repeated wave id overwrites the earlier entry, leaving one wave per id.
            data.activeWaves.put(wave.id(), wave);
        }
        return data;
    }
}
