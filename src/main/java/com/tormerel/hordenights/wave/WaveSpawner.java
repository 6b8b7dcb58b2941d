/*
 * Spawns the mobs of an active horde wave and finds new spots for wave mobs already in the world.
 * Each spawn creates the entity, sets it up at the averaged position of the wave's living players,
 * then searches a ring around that centre in the request's direction, first with random attempts
 * and then with a fixed sweep. Every candidate check moves the entity itself, so the search relies
 * on the entity not yet being in the level or being moved back afterwards. A failed spawn becomes
 * replacement requests, a later retry, or an abandoned request.
 */
package com.tormerel.hordenights.wave;

import com.tormerel.hordenights.HordeNights;
import com.tormerel.hordenights.config.HordeConfig;
import com.tormerel.hordenights.data.ActiveWaveData;
import com.tormerel.hordenights.entity.HordeEntityData;
import com.tormerel.hordenights.entity.HordeEquipment;
import com.tormerel.hordenights.model.SectorDistributor;
import com.tormerel.hordenights.model.WaveCatalog;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps no per-wave state; randomness comes from the level's random source and limits from
 * HordeConfig.
 */
public final class WaveSpawner {
    /**
     * Matched against the request's raw id string; these mobs are placed in open air above the
     * centre instead of on the ground.
     */
    private static final Set<String> FLYING = Set.of("minecraft:ghast", "minecraft:phantom");
    /**
     * Blocks a ground spot may not have as floor, feet or head; unsafe also rejects any block
     * holding a fluid.
     */
    private static final Set<Block> UNSAFE_BLOCKS = Set.of(
            Blocks.LAVA, Blocks.FIRE, Blocks.SOUL_FIRE, Blocks.CACTUS, Blocks.POWDER_SNOW,
            Blocks.MAGMA_BLOCK, Blocks.SWEET_BERRY_BUSH, Blocks.CAMPFIRE, Blocks.SOUL_CAMPFIRE);

    public SpawnOutcome spawn(ServerLevel level, ActiveWaveData wave, SpawnRequest request, List<ServerPlayer> targets) {
        // A malformed id gives null and is treated like an id missing from the registry; both end
        // the request with no replacement and no retry.
        ResourceLocation id = ResourceLocation.tryParse(request.entityId());
        Optional<EntityType<?>> type = id == null ? Optional.empty() : BuiltInRegistries.ENTITY_TYPE.getOptional(id);
        if (type.isEmpty()) {
            HordeNights.LOGGER.warn("Skipping unknown Horde Nights entity {} in wave {}.", request.entityId(), wave.id());
            return SpawnOutcome.failed(List.of());
        }

        Entity entity = type.get().create(level);
        // A null from create goes through the normal failure path, so ghasts and shulkers can
        // still be replaced.
        if (entity == null) return failedSpawn(request, wave, "entity creation returned null");
        // The entity sits at the player centre before finalizeSpawn, so the local difficulty is
        // read at that spot.
        SpawnCenter center = currentCenter(level, wave, targets);
        entity.moveTo(center.x(), center.y(), center.z());
        if (entity instanceof Mob mob) {
            mob.finalizeSpawn(level, level.getCurrentDifficultyAt(BlockPos.containing(center.x(), center.y(), center.z())), MobSpawnType.EVENT, null);
        }

        // The search moves the entity through each candidate; on failure it is discarded because
        // it was never added to the level.
        Optional<BlockPos> position = findPosition(level, entity, wave, request, center);
        if (position.isEmpty()) {
            entity.discard();
            return failedSpawn(request, wave, "no collision-free position was found");
        }
        BlockPos pos = position.get();
        // Centres the mob in the chosen block column and gives it a random yaw from 0 to 360
        // degrees.
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, level.random.nextFloat() * 360.0F, 0.0F);

        // Tagging, persistence, equipment and targeting all happen before addFreshEntity, so the
        // mob joins the level already carrying its wave data.
        HordeEntityData.mark(entity, wave.id(), wave.day(), wave.playerIds());
        if (entity instanceof Mob mob) {
            if (HordeConfig.PERSISTENT_MOBS.get()) mob.setPersistenceRequired();
            if (mob instanceof AbstractPiglin piglin) {
                piglin.setImmuneToZombification(true);
            }
            HordeEquipment.equip(level, mob, wave.day(), request.armored());
            // With no living player in the same level, no target is set here.
            nearestTarget(mob, targets).ifPresent(mob::setTarget);
        }
        if (entity instanceof WitherBoss wither) wither.makeInvulnerable();

        // The entity can be refused by addFreshEntity or be dead or removed afterwards; each case
        // is handled like any other placement failure.
        if (!level.addFreshEntity(entity) || !entity.isAlive() || entity.isRemoved()) {
            entity.discard();
            return failedSpawn(request, wave, "the server rejected the entity");
        }
        return SpawnOutcome.spawned(entity);
    }

    /**
     * Runs the spawn search for a mob already in the world, with a request built from its registry
     * id and a random sector. On success the last check has already left the entity at the
     * returned block's centre; the caller only gets the position.
     */
    public Optional<BlockPos> findReposition(ServerLevel level, Entity entity, ActiveWaveData wave, List<ServerPlayer> targets) {
        SpawnRequest request = new SpawnRequest(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()).toString(), false, level.random.nextInt(SectorDistributor.SECTOR_COUNT), false);
        // The checks move the live mob, so it goes back where it was when no position passes.
        Vec3 start = entity.position();
        Optional<BlockPos> position = findPosition(level, entity, wave, request, currentCenter(level, wave, targets));
        if (position.isEmpty()) entity.moveTo(start.x, start.y, start.z);
        return position;
    }

    /**
     * Tries the configured number of random spots in the request's sector, then falls back to the
     * fixed sweep. The first spot that passes is returned.
     */
    private Optional<BlockPos> findPosition(ServerLevel level, Entity entity, ActiveWaveData wave, SpawnRequest request, SpawnCenter center) {
        int attempts = HordeConfig.PLACEMENT_ATTEMPTS.get();
        boolean flying = FLYING.contains(request.entityId());
        // Final-day boss requests use a fixed 40 to 50 block ring; all other requests use the
        // configured distance band.
        int minimumDistance = request.boss() && wave.day() == WaveCatalog.FINAL_DAY ? 40 : HordeConfig.minimumSpawnDistance();
        int maximumDistance = request.boss() && wave.day() == WaveCatalog.FINAL_DAY ? 50 : HordeConfig.maximumSpawnDistance();
        for (int attempt = 0; attempt < attempts; attempt++) {
            // Each sector step is π/4; sector 2 gives π/2, so with no jitter and radius 30 around
            // (0, 64, 0) the column is x = floor(cos(π/2) × 30) = 0, z = 30.
            double sectorAngle = request.sector() * (Math.PI / 4.0D);
            // The random offset spans π/8 in total, from −π/16 to +π/16 around the sector angle.
            double jitter = (level.random.nextDouble() - 0.5D) * (Math.PI / 8.0D);
            double radius = Mth.lerp(level.random.nextDouble(), minimumDistance, maximumDistance);
            int x = Mth.floor(center.x() + Math.cos(sectorAngle + jitter) * radius);
            int z = Mth.floor(center.z() + Math.sin(sectorAngle + jitter) * radius);
            if (flying) {
                // nextInt(17) gives 0 to 16, so flyers start 8 to 24 blocks above the centre
                // before the clamp keeps them inside the build range.
                int y = Mth.floor(center.y()) + 8 + level.random.nextInt(17);
                BlockPos candidate = new BlockPos(x, Mth.clamp(y, level.getMinBuildHeight() + 4, level.getMaxBuildHeight() - 8), z);
                if (validAir(level, entity, candidate)) return Optional.of(candidate);
            } else {
                // Ground mobs get a search of up to 12 blocks above and below the centre height in
                // the chosen column.
                Optional<BlockPos> ground = findGroundAt(level, entity, x, z, Mth.floor(center.y()), 12);
                if (ground.isPresent()) return ground;
            }
        }
        // Reached only after every random attempt has failed.
        return findFallbackPosition(level, entity, request, center, minimumDistance, maximumDistance, flying);
    }

    /**
     * Radii use integer division for the middle one: a band of 25 to 50 gives 25, 37 and 50.
     */
    private Optional<BlockPos> findFallbackPosition(ServerLevel level, Entity entity, SpawnRequest request, SpawnCenter center, int minimumDistance, int maximumDistance, boolean flying) {
        // Deterministic sweep over every sector and three radii, used once the
        // random attempts have all failed.
        int[] radii = {minimumDistance, (minimumDistance + maximumDistance) / 2, maximumDistance};
        for (int sectorOffset = 0; sectorOffset < SectorDistributor.SECTOR_COUNT; sectorOffset++) {
            // Starts at the requested sector and wraps; with SECTOR_COUNT of 8, sector 6 tries 6,
            // 7, 0, 1 and so on.
            int sector = (request.sector() + sectorOffset) % SectorDistributor.SECTOR_COUNT;
            double angle = sector * (Math.PI / 4.0D);
            for (int radius : radii) {
                int x = Mth.floor(center.x() + Math.cos(angle) * radius);
                int z = Mth.floor(center.z() + Math.sin(angle) * radius);
                if (flying) {
                    // Flyers test heights 8, 16, 24 and 32 above the centre, each clamped like the
                    // random attempts.
                    for (int yOffset = 8; yOffset <= 32; yOffset += 8) {
                        int y = Mth.clamp(Mth.floor(center.y()) + yOffset, level.getMinBuildHeight() + 4, level.getMaxBuildHeight() - 8);
                        BlockPos candidate = new BlockPos(x, y, z);
                        if (validAir(level, entity, candidate)) return Optional.of(candidate);
                    }
                } else {
                    // The sweep widens the vertical search to 20 blocks each way.
                    Optional<BlockPos> ground = findGroundAt(level, entity, x, z, Mth.floor(center.y()), 20);
                    if (ground.isPresent()) return ground;
                }
            }
        }
        return Optional.empty();
    }

    /**
     * Scans outward from centreY, testing the block above before the one below at each distance,
     * so ties go to the higher spot and the centre height is tested once. If no height passes, the
     * column's heightmap surface, ignoring leaves, is the last candidate.
     */
    private Optional<BlockPos> findGroundAt(ServerLevel level, Entity entity, int x, int z, int centerY, int verticalRange) {
        for (int delta = 0; delta <= verticalRange; delta++) {
            BlockPos upper = new BlockPos(x, centerY + delta, z);
            if (validGround(level, entity, upper)) return Optional.of(upper);
            if (delta > 0) {
                BlockPos lower = new BlockPos(x, centerY - delta, z);
                if (validGround(level, entity, lower)) return Optional.of(lower);
            }
        }
        int surfaceY = level.getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        BlockPos surface = new BlockPos(x, surfaceY, z);
        return validGround(level, entity, surface) ? Optional.of(surface) : Optional.empty();
    }

    private boolean validGround(ServerLevel level, Entity entity, BlockPos pos) {
        // Requiring y above the minimum build height keeps pos.below() inside the build range.
        if (!level.getWorldBorder().isWithinBounds(pos) || pos.getY() <= level.getMinBuildHeight() || pos.getY() >= level.getMaxBuildHeight() - 3) return false;
        BlockState floor = level.getBlockState(pos.below());
        BlockState feet = level.getBlockState(pos);
        BlockState head = level.getBlockState(pos.above());
        // The floor must be a full collision block, so slabs, fences and open blocks fail even
        // when not listed as unsafe.
        if (!floor.isCollisionShapeFullBlock(level, pos.below()) || unsafe(floor) || unsafe(feet) || unsafe(head)
                || !feet.getFluidState().isEmpty() || !head.getFluidState().isEmpty()) return false;
        // The entity is moved only after the block checks pass; noCollision then tests its whole
        // bounding box, which covers mobs taller than the two blocks checked.
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        return level.noCollision(entity);
    }

    private boolean validAir(ServerLevel level, Entity entity, BlockPos pos) {
        if (!level.getWorldBorder().isWithinBounds(pos)) return false;
        entity.moveTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5);
        // Air spots need no floor; only the world border, fluid in that one block and bounding-box
        // collision are checked.
        return level.getFluidState(pos).isEmpty() && level.noCollision(entity);
    }

    private static boolean unsafe(BlockState state) {
        // The fluid test catches water and lava sources as well as waterlogged blocks.
        return UNSAFE_BLOCKS.contains(state.getBlock()) || !state.getFluidState().isEmpty();
    }

    /**
     * Picks the closest living player in the mob's level by squared distance; an empty or
     * filtered-out list gives no target.
     */
    private static Optional<ServerPlayer> nearestTarget(Mob mob, List<ServerPlayer> targets) {
        return targets.stream()
                .filter(LivingEntity::isAlive)
                .filter(player -> player.level() == mob.level())
                .min((left, right) -> Double.compare(mob.distanceToSqr(left), mob.distanceToSqr(right)));
    }

    /**
     * Averages the living players in this level: players at x 10 and 30 give a centre x of 20.
     * With none, the wave's stored centre is used.
     */
    private static SpawnCenter currentCenter(ServerLevel level, ActiveWaveData wave, List<ServerPlayer> targets) {
        List<ServerPlayer> localTargets = targets.stream()
                .filter(LivingEntity::isAlive)
                .filter(player -> player.level() == level)
                .toList();
        if (localTargets.isEmpty()) return new SpawnCenter(wave.centerX(), wave.centerY(), wave.centerZ());
        return new SpawnCenter(
                localTargets.stream().mapToDouble(Entity::getX).average().orElse(wave.centerX()),
                localTargets.stream().mapToDouble(Entity::getY).average().orElse(wave.centerY()),
                localTargets.stream().mapToDouble(Entity::getZ).average().orElse(wave.centerZ()));
    }

    /**
     * Replacements take priority over retries, so a replaced request never counts a failure.
     */
    private static SpawnOutcome failedSpawn(SpawnRequest request, ActiveWaveData wave, String reason) {
        SpawnOutcome replacement = replacement(request);
        if (!replacement.replacements().isEmpty()) {
            HordeNights.LOGGER.warn("Replacing {} in wave {} after spawn failure: {}.", request.entityId(), wave.id(), reason);
            return replacement;
        }
        // With a retry limit of 20, a request with 19 failures is abandoned, and one with 0 to 18
        // is retried.
        int nextFailure = request.failures() + 1;
        if (nextFailure >= HordeConfig.PLACEMENT_RETRY_LIMIT.get()) {
            HordeNights.LOGGER.error("Abandoning impossible spawn {} in wave {} after {} full placement cycles: {}.",
                    request.entityId(), wave.id(), nextFailure, reason);
            return SpawnOutcome.failed(List.of());
        }
        // Logs only the first failure and every fifth one, for example the 1st, 5th and 10th.
        if (nextFailure == 1 || nextFailure % 5 == 0) {
            HordeNights.LOGGER.warn("Retrying {} in wave {} ({}/{}): {}.",
                    request.entityId(), wave.id(), nextFailure, HordeConfig.PLACEMENT_RETRY_LIMIT.get(), reason);
        }
        return SpawnOutcome.retryLater();
    }

    /**
     * A ghast becomes the configured number of blazes in consecutive sectors, and a shulker
     * becomes one enderman in the same sector. With a blaze count of 0, or any other id, the list
     * is empty and the caller takes the retry path.
     */
    private static SpawnOutcome replacement(SpawnRequest request) {
        List<SpawnRequest> replacements = new ArrayList<>();
        if (request.entityId().equals("minecraft:ghast")) {
            for (int index = 0; index < HordeConfig.GHAST_REPLACEMENT_BLAZES.get(); index++) {
                replacements.add(new SpawnRequest("minecraft:blaze", false, (request.sector() + index) % SectorDistributor.SECTOR_COUNT, false));
            }
        } else if (request.entityId().equals("minecraft:shulker")) {
            replacements.add(new SpawnRequest("minecraft:enderman", false, request.sector(), false));
        }
        return SpawnOutcome.failed(replacements);
    }

    /**
     * The x, y and z point that the placement ring is measured from.
     */
    private record SpawnCenter(double x, double y, double z) {}
}
