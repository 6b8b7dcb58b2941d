// Stand-in for Minecraft's LivingEntity: health, burning in daylight, death with its events and drops.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;

public abstract class LivingEntity extends Entity {
    private float health;
    private int burningTicks;

    protected LivingEntity(EntityType<?> type, Level level) {
        super(type, level);
        health = type.maxHealth;
    }

    public float getHealth() { return health; }

    public float getMaxHealth() { return getType().maxHealth; }

    public void setHealth(float health) { this.health = Math.max(0, Math.min(health, getMaxHealth())); }

    @Override
    public boolean isAlive() { return super.isAlive() && health > 0; }

    protected boolean isInvulnerable() { return false; }

    /** Undead of the overworld catch fire in daylight under open sky; fire hurts once a second. */
    @Override
    public void tick() {
        if (getRemainingFireTicks() <= 0) burningTicks = 0;
        if (getType().burnsInDaylight && level.dimension() == Level.OVERWORLD && level.isDay() && level.canSeeSky(blockPosition())) {
            setRemainingFireTicks(Math.max(getRemainingFireTicks(), 160));
        }
        if (getRemainingFireTicks() > 0) {
            setRemainingFireTicks(getRemainingFireTicks() - 1);
            if (++burningTicks % 20 == 0) hurt(1.0F);
        }
    }

    public boolean hurt(float amount) {
        if (!isAlive() || isInvulnerable()) return false;
        setHealth(health - amount);
        if (health <= 0) die();
        return true;
    }

    /** Dies whatever its invulnerability, as /kill does; returns what dropped. */
    public List<ItemStack> kill() {
        if (!isAlive()) return List.of();
        setHealth(0);
        return die();
    }

    protected List<ItemStack> die() {
        NeoForge.EVENT_BUS.post(new LivingDeathEvent(this));
        List<ItemStack> drops = new ArrayList<>();
        // Drops one stack of the type's fixed loot item, whereas Minecraft rolls the entity's loot
        // table.
        if (!getType().loot.isAir()) drops.add(new ItemStack(getType().loot));
        dropEquipment(drops);
        return NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, drops)).getDrops();
    }

    protected void dropEquipment(List<ItemStack> drops) {
    }

    @Override
    public void save(CompoundTag tag) {
        super.save(tag);
        // Written as a double here, whereas Minecraft stores Health as a float tag.
        tag.putDouble("Health", health);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        health = (float) tag.getDouble("Health");
    }
}
