/*
 * Runs horde waves on the server. startDay turns a day's wave definition into seeded,
 * sector-assigned spawn requests for each player group and stores them as active waves in the
 * saved data. tick spawns queued requests in batches, and once per second (every 20 game ticks) it
 * prunes dead or lost mobs, retargets and repositions the rest, refreshes boss bars and completes
 * waves whose remaining count reaches zero. The persisted ActiveWaveData holds the wave state,
 * while trackedMobs and pendingReturnTicks are in-memory helpers that are rebuilt lazily and
 * cleared by shutdown. Players outside the overworld are queued and started later by
 * processReturningPlayers.
 */
package com.tormerel.hordenights.wave;

import com.tormerel.hordenights.HordeNights;
import com.tormerel.hordenights.config.HordeConfig;
import com.tormerel.hordenights.data.ActiveWaveData;
import com.tormerel.hordenights.data.HordeSavedData;
import com.tormerel.hordenights.data.WaveDefinitionLoader;
import com.tormerel.hordenights.entity.HordeEntityData;
import com.tormerel.hordenights.model.SectorDistributor;
import com.tormerel.hordenights.model.WaveCatalog;
import com.tormerel.hordenights.model.WaveDefinition;
import com.tormerel.hordenights.model.WaveEntry;
import com.tormerel.hordenights.model.WaveScaling;
import com.tormerel.hordenights.player.PlayerEligibility;
import com.tormerel.hordenights.player.PlayerGroup;
import com.tormerel.hordenights.player.PlayerGrouper;
import com.tormerel.hordenights.ui.HordeAnnouncements;
import com.tormerel.hordenights.ui.HordeBossBars;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

public final class WaveManager {
    /**
     * The single shared instance; its in-memory maps last for the server session and are cleared
     * only by shutdown.
     */
    public static final WaveManager INSTANCE = new WaveManager();

    private final WaveSpawner spawner = new WaveSpawner();
    private final HordeBossBars bossBars = new HordeBossBars();
    /**
     * Keyed by wave id, then mob UUID: last seen position, consecutive stationary checks and
     * consecutive checks in which the mob could not be found. None of this is saved, so after a
     * restart entries start fresh.
     */
    private final Map<UUID, Map<UUID, TrackedMob>> trackedMobs = new HashMap<>();
    /**
     * Game tick at which each returning queued player's wave may start; created on first sight
     * back in the overworld, dropped when they leave again or the wave starts.
     */
    private final Map<UUID, Long> pendingReturnTicks = new HashMap<>();

    private WaveManager() {
    }

    /**
     * Overworld game time is the single clock for every wave, whatever level its players or mobs
     * are in.
     */
    public void tick(MinecraftServer server) {
        HordeSavedData data = HordeSavedData.get(server);
        long now = server.overworld().getGameTime();
        if (now % 20L == 0L) {
            processReturningPlayers(server, data, now);
        }
        // Iterates a copy because completeWave removes waves from data.activeWaves() inside this
        // loop.
        for (ActiveWaveData wave : List.copyOf(data.activeWaves())) {
            List<ServerPlayer> targets = onlineTargets(server, wave);
            boolean anyLiving = targets.stream().anyMatch(LivingEntity::isAlive);
            // With no living target the wave pauses: at tick 1000 with a 10 second grace,
            // resumeTargetingTick becomes 1200. It is re-armed only after the previous deadline
            // has passed, so it isn't pushed forward on every tick while players stay dead.
            if (!anyLiving && wave.resumeTargetingTick() <= now) {
                wave.setResumeTargetingTick(now + HordeConfig.RESPAWN_GRACE_SECONDS.get() * 20L);
                data.setDirty();
            }
            // Spawning needs a living target, an elapsed grace period and the batch timer set by
            // spawnBatch.
            if (anyLiving && now >= wave.resumeTargetingTick() && now >= wave.nextSpawnTick()) {
                spawnBatch(server.overworld(), data, wave, targets, now);
            }
            // Runs every tick, unlike the once-per-second maintenance below, so fire on exposed
            // mobs is cleared as soon as it appears.
            protectFromSunlight(server, wave);
            if (now % 20L == 0L) {
                maintainWave(server, data, wave, targets, now);
                if (HordeConfig.SHOW_BOSS_BAR.get()) {
                    bossBars.update(server, wave);
                } else {
                    bossBars.remove(wave.id());
                }
                // Checked after maintainWave has pruned dead and unresolved mob ids in the same
                // pass.
                if (wave.remaining() == 0) {
                    completeWave(server, data, wave);
                }
            }
        }
    }

    /**
     * Returns how many groups started a wave; 0 can mean no definition, peaceful difficulty or
     * everything queued. onlyPlayer limits the start to that one player, and manual stops the day
     * from being queued when no one was eligible.
     */
    public int startDay(MinecraftServer server, int requestedDay, @Nullable ServerPlayer onlyPlayer, boolean manual) {
        HordeSavedData data = HordeSavedData.get(server);
        // Beyond day 100 in infinite mode, the day 98 definition is reused.
        int day = requestedDay > WaveCatalog.FINAL_DAY && HordeConfig.INFINITE_MODE.get() ? 98 : requestedDay;
        // Only this lookup uses the mapped day; the stored wave, announcements and queues keep
        // requestedDay, so day 130 in infinite mode spawns day 98's mobs but runs and completes as
        // day 130.
        Optional<WaveDefinition> definition = WaveDefinitionLoader.INSTANCE.catalog().get(day);
        if (definition.isEmpty()) {
            return 0;
        }
        // Peaceful difficulty defers the whole day instead of spawning: the day is queued in saved
        // data and the eligible players are told.
        if (server.overworld().getDifficulty() == Difficulty.PEACEFUL) {
            data.queueDay(requestedDay);
            eligiblePlayers(server).forEach(player -> player.sendSystemMessage(
                    Component.translatable("hordenights.peaceful.queued", requestedDay)));
            return 0;
        }
        // With onlyPlayer set, only that player is considered, and only while still eligible.
        List<ServerPlayer> players = onlyPlayer == null
                ? eligiblePlayers(server)
                : (PlayerEligibility.eligible(onlyPlayer) ? List.of(onlyPlayer) : List.of());
        List<ServerPlayer> inAllowedDimension = new ArrayList<>();
        for (ServerPlayer player : players) {
            // With OVERWORLD_ONLY set, players elsewhere get a per-player queue entry, which
            // processReturningPlayers starts once they are back in the overworld.
            if (HordeConfig.OVERWORLD_ONLY.get() && !PlayerEligibility.inOverworld(player)) {
                data.queuePlayer(player.getUUID(), requestedDay);
                player.sendSystemMessage(Component.translatable("hordenights.dimension.queued", requestedDay));
            } else {
                inAllowedDimension.add(player);
            }
        }
        int started = 0;
        for (PlayerGroup group : PlayerGrouper.group(inAllowedDimension, HordeConfig.GROUP_RADIUS.get())) {
            // A group in which anyone already has an active wave is not started; the day is queued
            // instead and every member of the group is told, including those not in a wave.
            if (group.players().stream().anyMatch(player -> data.hasActiveWaveFor(player.getUUID()))) {
                data.queueDay(requestedDay);
                group.players().forEach(player -> player.sendSystemMessage(
                        Component.translatable("hordenights.wave.queued", requestedDay)));
                continue;
            }
            if (startGroup(server, data, requestedDay, definition.get(), group)) {
                started++;
            }
        }
        // Only an automatic start with no eligible players queues the day here; players queued by
        // dimension above are not queued a second time.
        if (started == 0 && players.isEmpty() && !manual) {
            data.queueDay(requestedDay);
        }
        return started;
    }

    /**
     * Only entities tagged with a wave id count. Removing the id from mobIds also acts as the
     * guard: if the id was already pruned or the wave has ended, nothing else happens.
     */
    public void onMobDeath(Entity entity) {
        HordeEntityData.waveId(entity).ifPresent(waveId -> {
            MinecraftServer server = entity.getServer();
            if (server == null) {
                return;
            }
            HordeSavedData data = HordeSavedData.get(server);
            ActiveWaveData wave = data.activeWave(waveId);
            if (wave != null && wave.mobIds().remove(entity.getUUID())) {
                trackedMobs.computeIfAbsent(waveId, ignored -> new HashMap<>()).remove(entity.getUUID());
                data.setDirty();
                if (HordeConfig.SHOW_BOSS_BAR.get()) {
                    bossBars.update(server, wave);
                }
            }
        });
    }

    /**
     * The count is taken before any removal; the copy is needed because stopWave removes each
     * wave. The countdown in saved data is cleared as well.
     */
    public int stopAll(MinecraftServer server) {
        HordeSavedData data = HordeSavedData.get(server);
        int count = data.activeWaves().size();
        for (ActiveWaveData wave : List.copyOf(data.activeWaves())) {
            stopWave(server, data, wave);
        }
        data.clearCountdown();
        return count;
    }

    /**
     * Stops every wave listing the player, discarding all of its loaded mobs, even when the wave
     * is shared with other players.
     */
    public int stopForPlayer(MinecraftServer server, UUID playerId) {
        HordeSavedData data = HordeSavedData.get(server);
        List<ActiveWaveData> affected = data.activeWaves().stream()
                .filter(wave -> wave.playerIds().contains(playerId))
                .toList();
        affected.forEach(wave -> stopWave(server, data, wave));
        return affected.size();
    }

    /**
     * Sums over all waves listing the player; startDay refuses groups where any member already has
     * a wave.
     */
    public int remainingFor(UUID playerId, HordeSavedData data) {
        return data.activeWaves().stream()
                .filter(wave -> wave.playerIds().contains(playerId))
                .mapToInt(ActiveWaveData::remaining)
                .sum();
    }

    public int activeWaveCount(HordeSavedData data) {
        return data.activeWaves().size();
    }

    /**
     * Clears only in-memory state; active waves stay in saved data and continue on the next tick,
     * with their mob tracking rebuilt by maintainWave.
     */
    public void shutdown() {
        bossBars.clear();
        trackedMobs.clear();
        pendingReturnTicks.clear();
    }

    /**
     * The seed is the group id's high bits XOR the day, so the same group on the same day builds
     * the same requests. It returns false when the definition yields no requests, so startDay does
     * not count the group. The wave's total starts as the request count, which spawnBatch later
     * adjusts.
     */
    private boolean startGroup(MinecraftServer server, HordeSavedData data, int day, WaveDefinition definition, PlayerGroup group) {
        List<SpawnRequest> requests = buildRequests(definition, group.players().size(), group.id().getMostSignificantBits() ^ day);
        if (requests.isEmpty()) {
            return false;
        }
        long now = server.overworld().getGameTime();
        ActiveWaveData wave = new ActiveWaveData(
                group.id(),
                day,
                group.players().stream().map(Entity::getUUID).toList(),
                requests,
                requests.size(),
                group.center().x,
                group.center().y,
                group.center().z,
                now);
        data.addActiveWave(wave);
        HordeAnnouncements.waveStarted(group.players(), day);
        group.players().forEach(player -> player.playNotifySound(SoundEvents.WITHER_SPAWN, SoundSource.HOSTILE, 0.75F, 1F));
        return true;
    }

    /**
     * Expands each entry into drafts, splits off bosses, trims the ordinary mobs to the wave size,
     * then assigns a sector to each draft. All random choices come from one seeded Random.
     */
    private List<SpawnRequest> buildRequests(WaveDefinition definition, int players, long seed) {
        Random random = new Random(seed);
        List<DraftRequest> requests = new ArrayList<>();
        List<DraftRequest> bosses = new ArrayList<>();
        for (WaveEntry entry : definition.entries()) {
            int count = definition.day() == WaveCatalog.FINAL_DAY && entry.boss()
                    ? HordeConfig.FINAL_WITHER_COUNT.get()
                    : WaveScaling.scaledCount(entry, players,
                    HordeConfig.ADDITIONAL_PLAYER_MULTIPLIER.get(),
                    HordeConfig.SCALE_BOSSES.get());
            // Keeps the entry's armored share after scaling: an entry of 10 with 3 armored, scaled
            // to 25, gives round(7.5) = 8 armored, capped at the count.
            int armored = entry.armored() == 0 ? 0 : Math.min(count,
                    (int) Math.round(count * ((double) entry.armored() / entry.count())));
            for (int i = 0; i < count; i++) {
                // The first drafts of each entry get the armor, but the shuffle below mixes them
                // before trimming, so armored mobs are not the first to be cut.
                DraftRequest draft = new DraftRequest(entry.entityId(), i < armored, entry.boss());
                if (entry.boss()) {
                    bosses.add(draft);
                } else {
                    requests.add(draft);
                }
            }
        }
        // Bosses are always kept; ordinary mobs are trimmed at random to fit the wave size.
        int ordinaryLimit = Math.max(0, HordeConfig.MAX_WAVE_SIZE.get() - bosses.size());
        // With a limit of 50 and 3 bosses, at most 47 ordinary mobs remain; if the bosses alone
        // exceed the limit, it is 0 and the wave holds only bosses.
        if (requests.size() > ordinaryLimit) {
            Collections.shuffle(requests, random);
            requests = new ArrayList<>(requests.subList(0, ordinaryLimit));
        }
        // Bosses come first, so they lead the request list handed to ActiveWaveData.
        List<DraftRequest> combined = new ArrayList<>(bosses.size() + requests.size());
        combined.addAll(bosses);
        combined.addAll(requests);
        // This uses the Random the shuffle already drew from, so reordering any random call
        // changes the sectors produced for a given seed.
        List<Integer> sectors = SectorDistributor.distribute(combined.size(), random);
        List<SpawnRequest> result = new ArrayList<>(combined.size());
        int bossIndex = 0;
        int oppositeRotation = random.nextInt(SectorDistributor.SECTOR_COUNT);
        int[] cardinal = {0, 4, 2, 6};
        for (int i = 0; i < combined.size(); i++) {
            DraftRequest draft = combined.get(i);
            int sector = sectors.get(i);
            if (draft.boss()) {
                // Day 100 bosses take the cardinal sectors, day 80 bosses opposite sectors.
                if (definition.day() == WaveCatalog.FINAL_DAY) {
                    // The fifth and later bosses wrap around and reuse sectors 0, 4, 2 and 6.
                    sector = cardinal[bossIndex % cardinal.length];
                } else if (definition.day() == 80) {
                    // With a rotation of 3, bosses alternate between sector 3 and (3 + 4) %
                    // SECTOR_COUNT; bosses on other days keep their distributed sectors.
                    sector = (oppositeRotation + bossIndex * 4) % SectorDistributor.SECTOR_COUNT;
                }
                bossIndex++;
            }
            result.add(new SpawnRequest(draft.entityId(), draft.armored(), sector, draft.boss()));
        }
        return result;
    }

    /**
     * Takes up to BATCH_SIZE requests from the head of the queue. The cap counts the loaded mobs
     * that are not Withers, and a non-boss request is peeked before removal, so hitting
     * MAX_ACTIVE_MOBS leaves it at the head for the next batch. Boss requests bypass the cap.
     */
    private void spawnBatch(ServerLevel level, HordeSavedData data, ActiveWaveData wave, List<ServerPlayer> targets, long now) {
        int currentNonBosses = (int) loadedEntities(level.getServer(), wave).stream()
                .filter(entity -> !(entity instanceof WitherBoss))
                .count();
        for (int i = 0; i < HordeConfig.BATCH_SIZE.get() && !wave.spawnQueue().isEmpty(); i++) {
            SpawnRequest request = wave.spawnQueue().peekFirst();
            if (!request.boss() && currentNonBosses >= HordeConfig.MAX_ACTIVE_MOBS.get()) {
                break;
            }
            request = wave.spawnQueue().removeFirst();
            SpawnOutcome result = spawner.spawn(level, wave, request, targets);
            if (result.entity() != null) {
                wave.mobIds().add(result.entity().getUUID());
                trackedMobs.computeIfAbsent(wave.id(), ignored -> new HashMap<>())
                        .put(result.entity().getUUID(), new TrackedMob(result.entity().position(), 0, 0));
                if (!(result.entity() instanceof WitherBoss)) {
                    currentNonBosses++;
                }
            }
            // A retry goes to the back with failures + 1 and the total unchanged. Replacements
            // replace one mob, so 3 replacements raise the total by 2. A failure with no
            // replacements lowers the total by 1, so the wave can still reach zero.
            if (result.retryable()) {
                wave.spawnQueue().addLast(request.retry());
            } else if (!result.replacements().isEmpty()) {
                wave.spawnQueue().addAll(result.replacements());
                wave.addToTotal(result.replacements().size() - 1);
            } else if (result.entity() == null) {
                wave.addToTotal(-1);
            }
        }
        // The timer resets even when nothing spawned, so a capped wave tries again after
        // BATCH_INTERVAL_TICKS.
        wave.setNextSpawnTick(now + HordeConfig.BATCH_INTERVAL_TICKS.get());
        data.setDirty();
    }

    /**
     * Called once per second, so missing and stationary counts are effectively seconds. An id
     * unresolved for LOST_MOB_SECONDS consecutive checks is dropped with a warning; a mob found
     * again gets its missing count reset by maintainEntity.
     */
    private void maintainWave(MinecraftServer server, HordeSavedData data, ActiveWaveData wave, List<ServerPlayer> targets, long now) {
        Map<UUID, TrackedMob> tracked = trackedMobs.computeIfAbsent(wave.id(), ignored -> new HashMap<>());
        Iterator<UUID> iterator = wave.mobIds().iterator();
        while (iterator.hasNext()) {
            UUID mobId = iterator.next();
            Entity entity = findEntity(server, mobId);
            // Ids with no state, as after shutdown or a restart, start from Vec3.ZERO, so their
            // first check sees them as having moved unless they stand near the origin.
            TrackedMob state = tracked.computeIfAbsent(mobId, ignored -> new TrackedMob(Vec3.ZERO, 0, 0));
            if (entity == null) {
                int missing = state.missingChecks() + 1;
                if (missing >= HordeConfig.LOST_MOB_SECONDS.get()) {
                    iterator.remove();
                    tracked.remove(mobId);
                    HordeNights.LOGGER.warn("Removed unresolved horde mob UUID {} from wave {} after {} seconds.",
                            mobId, wave.id(), missing);
                } else {
                    tracked.put(mobId, state.withMissingChecks(missing));
                }
                continue;
            }
            // A mob that is found but dead or removed is dropped quietly, covering deaths that
            // onMobDeath did not record.
            if (!entity.isAlive() || entity.isRemoved()) {
                iterator.remove();
                tracked.remove(mobId);
                continue;
            }
            tracked.put(mobId, maintainEntity(server, wave, entity, targets, state, now));
        }
        data.setDirty();
    }

    /**
     * Once the grace period is over, a Mob targets the nearest living target in its own level. The
     * mob is then checked for being stuck or too far and may be teleported. It returns fresh state
     * with the current position and the missing count reset to 0.
     */
    private TrackedMob maintainEntity(MinecraftServer server, ActiveWaveData wave, Entity entity, List<ServerPlayer> targets,
                                      TrackedMob state, long now) {
        if (entity instanceof Mob mob && now >= wave.resumeTargetingTick()) {
            targets.stream()
                    .filter(LivingEntity::isAlive)
                    .filter(player -> player.level() == mob.level())
                    .min(Comparator.comparingDouble(mob::distanceToSqr))
                    .ifPresent(mob::setTarget);
        }
        double moved = entity.position().distanceToSqr(state.lastPosition());
        // A squared distance under 1.0 means less than one block moved since the last check a
        // second ago.
        int stationary = moved < 1.0D ? state.stationaryChecks() + 1 : 0;
        // Only targets in the mob's own level count. With none, nearest is 0, so a mob then never
        // counts as too far. The 128-block limit is compared squared.
        double nearest = targets.stream().filter(player -> player.level() == entity.level())
                .mapToDouble(entity::distanceToSqr).min().orElse(0D);
        boolean tooFar = nearest > 128D * 128D;
        boolean stuck = stationary >= HordeConfig.STUCK_SECONDS.get();
        // Withers are never moved. The teleport lands on the centre of the found block. The
        // stationary count resets even when no position is found, so the next attempt waits
        // another STUCK_SECONDS.
        if (HordeConfig.REPOSITION_STUCK_MOBS.get() && !(entity instanceof WitherBoss) && (tooFar || stuck)
                && entity.level() instanceof ServerLevel level) {
            spawner.findReposition(level, entity, wave, targets)
                    .ifPresent(position -> entity.teleportTo(position.getX() + 0.5D, position.getY(), position.getZ() + 0.5D));
            stationary = 0;
        }
        return new TrackedMob(entity.position(), stationary, 0);
    }

    /**
     * Only zombies and skeleton types standing in daylight under open sky have their fire cleared;
     * unloaded ids resolve to null and fail the type checks.
     */
    private static void protectFromSunlight(MinecraftServer server, ActiveWaveData wave) {
        if (!HordeConfig.SUNLIGHT_PROTECTION.get()) {
            return;
        }
        for (UUID mobId : wave.mobIds()) {
            Entity entity = findEntity(server, mobId);
            if ((entity instanceof Zombie || entity instanceof AbstractSkeleton)
                    && entity.level() instanceof ServerLevel level
                    && level.isDay() && level.canSeeSky(entity.blockPosition())) {
                entity.clearFire();
            }
        }
    }

    /**
     * Players are looked up before the wave is removed, and only online ones get the announcements
     * and milestones. Removal passes true here, while stopWave passes false.
     */
    private void completeWave(MinecraftServer server, HordeSavedData data, ActiveWaveData wave) {
        List<ServerPlayer> players = onlinePlayers(server, wave.playerIds());
        bossBars.remove(wave.id());
        trackedMobs.remove(wave.id());
        data.removeActiveWave(wave.id(), true);
        if (wave.day() == WaveCatalog.FINAL_DAY) {
            // Completing the final day marks the campaign complete instead of announcing a next
            // wave.
            data.markCampaignComplete();
            HordeAnnouncements.finalVictory(players);
            HordeAnnouncements.grantMilestone(server, players, "final_victory");
        } else {
            // The next day is announced as day plus WAVE_INTERVAL_DAYS, for example day 10 with an
            // interval of 2 announces day 12.
            HordeAnnouncements.waveDefeated(players, wave.day(), wave.day() + HordeConfig.WAVE_INTERVAL_DAYS.get());
            if (wave.day() == WaveCatalog.FIRST_DAY) {
                HordeAnnouncements.grantMilestone(server, players, "first_wave");
            }
            if (wave.day() == 22) {
                HordeAnnouncements.grantMilestone(server, players, "nether_breach");
            }
            if (wave.day() == 60) {
                HordeAnnouncements.grantMilestone(server, players, "first_wither");
            }
        }
    }

    /**
     * Only mobs that are loaded and still carry horde data are discarded; ids whose entities
     * aren't loaded are simply dropped with the wave.
     */
    private void stopWave(MinecraftServer server, HordeSavedData data, ActiveWaveData wave) {
        for (UUID id : Set.copyOf(wave.mobIds())) {
            Entity entity = findEntity(server, id);
            if (entity != null && HordeEntityData.isHordeMob(entity)) {
                entity.discard();
            }
        }
        bossBars.remove(wave.id());
        trackedMobs.remove(wave.id());
        data.removeActiveWave(wave.id(), false);
    }

    /**
     * Iterates a copy because starting a wave removes the player's pending entry. A player who is
     * offline, ineligible or outside the overworld loses their timer, so the full delay restarts
     * on return, but their queued day stays in saved data.
     */
    private void processReturningPlayers(MinecraftServer server, HordeSavedData data, long now) {
        for (Map.Entry<UUID, Integer> pending : new LinkedHashMap<>(data.pendingPlayers()).entrySet()) {
            ServerPlayer player = server.getPlayerList().getPlayer(pending.getKey());
            if (player == null || !PlayerEligibility.eligible(player) || !PlayerEligibility.inOverworld(player)) {
                pendingReturnTicks.remove(pending.getKey());
                continue;
            }
            // Returning players get a ten second (200 tick) delay before their queued wave starts.
            long readyAt = pendingReturnTicks.computeIfAbsent(pending.getKey(), ignored -> {
                player.sendSystemMessage(Component.translatable("hordenights.dimension.returned", 10));
                return now + 200L;
            });
            // A player still fighting another wave keeps waiting, with the timer kept.
            if (now >= readyAt && !data.hasActiveWaveFor(player.getUUID())) {
                int day = pending.getValue();
                data.removePendingPlayer(player.getUUID());
                pendingReturnTicks.remove(player.getUUID());
                startDay(server, day, player, false);
            }
        }
    }

    private static List<ServerPlayer> eligiblePlayers(MinecraftServer server) {
        return server.getPlayerList().getPlayers().stream().filter(PlayerEligibility::eligible).toList();
    }

    /**
     * Offline players drop out of the lookup and ineligible ones are filtered; the level a player
     * is in is not checked here.
     */
    private static List<ServerPlayer> onlineTargets(MinecraftServer server, ActiveWaveData wave) {
        return onlinePlayers(server, wave.playerIds()).stream().filter(PlayerEligibility::eligible).toList();
    }

    private static List<ServerPlayer> onlinePlayers(MinecraftServer server, Collection<UUID> ids) {
        return ids.stream().map(server.getPlayerList()::getPlayer).filter(Objects::nonNull).toList();
    }

    /**
     * Only mobs currently loaded in some level are returned; the rest are skipped rather than
     * counted.
     */
    private static List<Entity> loadedEntities(MinecraftServer server, ActiveWaveData wave) {
        return wave.mobIds().stream().map(id -> findEntity(server, id)).filter(Objects::nonNull).collect(Collectors.toList());
    }

    @Nullable
    private static Entity findEntity(MinecraftServer server, UUID id) {
        for (ServerLevel level : server.getAllLevels()) {
            Entity entity = level.getEntity(id);
            if (entity != null) {
                return entity;
            }
        }
        return null;
    }

    /**
     * A request before its sector is assigned.
     */
    private record DraftRequest(String entityId, boolean armored, boolean boss) {
    }

    /**
     * Per-mob maintenance state; a successful maintainEntity pass always resets missingChecks to
     * 0.
     */
    private record TrackedMob(Vec3 lastPosition, int stationaryChecks, int missingChecks) {
        TrackedMob withMissingChecks(int missing) {
            return new TrackedMob(lastPosition, stationaryChecks, missing);
        }
    }
}
