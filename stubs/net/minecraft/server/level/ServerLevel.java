// Stand-in for Minecraft's ServerLevel: a flat world of blocks and entities for the mod to run in; its entities are saved in its folder.
package net.minecraft.server.level;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.Mth;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.storage.DimensionDataStorage;

/**
 * Models one dimension as a flat world of generated layers, overridden only where setBlock stored
 * a state. Its entities are kept by UUID in insertion order and are read from and written to
 * entities.dat in its folder; saved data lives under its data folder. The server sets its times on
 * load, and each tick advances both times by one. Difficulty always comes from the server.
 */
public class ServerLevel extends Level {
    private static final HolderLookup.Provider REGISTRIES = new HolderLookup.Provider() {};
    private final MinecraftServer server;
    private final ResourceKey<Level> dimension;
    private final Path folder;
    private final DimensionDataStorage dataStorage;
    private final WorldBorder worldBorder = new WorldBorder();
    private final Map<BlockPos, BlockState> changedBlocks = new HashMap<>();
    private final Map<UUID, Entity> entities = new LinkedHashMap<>();
    private int highestChangedY = Integer.MIN_VALUE;
    private long dayTime;
    private long gameTime;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, Path folder) {
        this.server = server;
        this.dimension = dimension;
        this.folder = folder;
        this.dataStorage = new DimensionDataStorage(folder.resolve("data"), REGISTRIES);
    }

    @Override
    public ResourceKey<Level> dimension() { return dimension; }

    @Override
    public MinecraftServer getServer() { return server; }

    public DimensionDataStorage getDataStorage() { return dataStorage; }

    public HolderLookup.Provider registryAccess() { return REGISTRIES; }

    public WorldBorder getWorldBorder() { return worldBorder; }

    public long getDayTime() { return dayTime; }

    public void setDayTime(long dayTime) { this.dayTime = dayTime; }

    public long getGameTime() { return gameTime; }

    public void setGameTime(long gameTime) { this.gameTime = gameTime; }

    public Difficulty getDifficulty() { return server.getDifficulty(); }

    /**
     * Returns the plain difficulty, whereas vanilla returns a DifficultyInstance that also scales
     * with time spent in the chunk and with the moon phase.
     */
    public Difficulty getCurrentDifficultyAt(BlockPos pos) { return getDifficulty(); }

    /** Only the overworld has a day; it lasts until beds work, from 12542 to 23459. */
    public boolean isDay() {
        long time = Math.floorMod(dayTime, 24000L);
        return dimension == OVERWORLD && (time < 12542L || time >= 23460L);
    }

    public int getMinBuildHeight() { return -64; }

    public int getMaxBuildHeight() { return 320; }

    /** Bedrock at -64, stone up to 62, grass at 63 and air above, unless changed. */
    public BlockState getBlockState(BlockPos pos) {
        BlockState changed = changedBlocks.get(pos);
        if (changed != null) return changed;
        int y = pos.getY();
        if (y < getMinBuildHeight() || y > 63) return Blocks.AIR.defaultBlockState();
        return (y == getMinBuildHeight() ? Blocks.BEDROCK : y < 63 ? Blocks.STONE : Blocks.GRASS_BLOCK).defaultBlockState();
    }

    public void setBlock(BlockPos pos, BlockState state) {
        changedBlocks.put(pos, state);
        highestChangedY = Math.max(highestChangedY, pos.getY());
    }

    public FluidState getFluidState(BlockPos pos) {
        return getBlockState(pos).getFluidState();
    }

    /** One above the highest block that is not air. */
    public int getHeight(Heightmap.Types type, int x, int z) {
        for (int y = Math.min(getMaxBuildHeight() - 1, Math.max(63, highestChangedY)); y >= getMinBuildHeight(); y--) {
            if (getBlockState(new BlockPos(x, y, z)).getBlock() != Blocks.AIR) return y + 1;
        }
        return getMinBuildHeight();
    }

    public boolean canSeeSky(BlockPos pos) {
        return pos.getY() >= getHeight(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, pos.getX(), pos.getZ());
    }

    /** True when the entity's box at its position meets no full block. */
    public boolean noCollision(Entity entity) {
        double half = entity.getBbWidth() / 2.0D;
        for (int x = Mth.floor(entity.getX() - half); x <= Mth.floor(entity.getX() + half - 1.0E-7); x++) {
            for (int y = Mth.floor(entity.getY()); y <= Mth.floor(entity.getY() + entity.getBbHeight() - 1.0E-7); y++) {
                for (int z = Mth.floor(entity.getZ() - half); z <= Mth.floor(entity.getZ() + half - 1.0E-7); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (getBlockState(pos).isCollisionShapeFullBlock(this, pos)) return false;
                }
            }
        }
        return true;
    }

    public Entity getEntity(UUID id) { return entities.get(id); }

    public Collection<Entity> getAllEntities() { return List.copyOf(entities.values()); }

    public boolean addFreshEntity(Entity entity) {
        if (entity.isRemoved() || entities.containsKey(entity.getUUID())) return false;
        entities.put(entity.getUUID(), entity);
        return true;
    }

    public void removeEntity(Entity entity) {
        entities.remove(entity.getUUID(), entity);
    }

    /** Writes the level's entities to entities.dat in its folder. */
    public void saveEntities() throws IOException {
        ListTag list = new ListTag();
        for (Entity entity : entities.values()) {
            CompoundTag tag = new CompoundTag();
            entity.save(tag);
            list.add(tag);
        }
        CompoundTag root = new CompoundTag();
        root.put("Entities", list);
        NbtIo.write(root, folder.resolve("entities.dat"));
    }

    /** Reads the entities saved with the level back into it. */
    public void loadEntities() throws IOException {
        Path file = folder.resolve("entities.dat");
        if (!Files.exists(file)) return;
        ListTag list = NbtIo.read(file).getList("Entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.getCompound(i);
            Entity entity = BuiltInRegistries.ENTITY_TYPE.getOptional(ResourceLocation.tryParse(tag.getString("id"))).orElseThrow().create(this);
            entity.load(tag);
            addFreshEntity(entity);
        }
    }

    /**
     * Only the two clocks advance and the entities tick. No mob spawning, weather, block ticks or
     * daylight-cycle gamerule happen here, unlike a vanilla level tick.
     */
    public void tick() {
        gameTime++;
        dayTime++;
        for (Entity entity : getAllEntities()) {
            if (!entity.isRemoved()) entity.tick();
        }
    }
}
