// Stand-in for Minecraft's Entity: id, position, box, fire, persistent data, saving and removal in a stand-in level.
package net.minecraft.world.entity;

import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public class Entity {
    private final EntityType<?> type;
    private CompoundTag persistentData = new CompoundTag();
    protected final Random random = new Random();
    protected ServerLevel level;
    protected UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private boolean removed;
    private int remainingFireTicks;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = (ServerLevel) level;
    }

    public EntityType<?> getType() { return type; }

    public Level level() { return level; }

    public MinecraftServer getServer() { return level.getServer(); }

    public UUID getUUID() { return uuid; }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public Vec3 position() { return new Vec3(x, y, z); }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public float getBbWidth() { return type.width; }

    public float getBbHeight() { return type.height; }

    public CompoundTag getPersistentData() { return persistentData; }

    public Random getRandom() { return random; }

    public void moveTo(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public void moveTo(double x, double y, double z, float yaw, float pitch) {
        moveTo(x, y, z);
    }

    public void teleportTo(double x, double y, double z) {
        moveTo(x, y, z);
    }

    public double distanceToSqr(Entity other) {
        return position().distanceToSqr(other.position());
    }

    public boolean isAlive() { return !removed; }

    public boolean isRemoved() { return removed; }

    public void discard() {
        removed = true;
        level.removeEntity(this);
    }

    public int getRemainingFireTicks() { return remainingFireTicks; }

    public void setRemainingFireTicks(int ticks) { remainingFireTicks = ticks; }

    public void clearFire() { remainingFireTicks = 0; }

    public void tick() {
    }

    /** Writes the type, id, position, fire and persistent data; subclasses add what they keep. */
    public void save(CompoundTag tag) {
        tag.putString("id", String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(type)));
        tag.putUUID("UUID", uuid);
        tag.putDouble("X", x);
        tag.putDouble("Y", y);
        tag.putDouble("Z", z);
        tag.putInt("Fire", remainingFireTicks);
        tag.put("NeoForgeData", persistentData);
    }

    public void load(CompoundTag tag) {
        uuid = tag.getUUID("UUID");
        moveTo(tag.getDouble("X"), tag.getDouble("Y"), tag.getDouble("Z"));
        remainingFireTicks = tag.getInt("Fire");
        persistentData = tag.getCompound("NeoForgeData");
    }
}
