// Stand-in for Minecraft's WitherBoss: invulnerable for 220 ticks after makeInvulnerable, as when summoned.
package net.minecraft.world.entity.boss.wither;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class WitherBoss extends Mob {
    private int invulnerableTicks;

    public WitherBoss(EntityType<? extends WitherBoss> type, Level level) {
        super(type, level);
    }

    public void makeInvulnerable() {
        invulnerableTicks = 220;
        setHealth(getMaxHealth() / 3.0F);
    }

    public int getInvulnerableTicks() { return invulnerableTicks; }

    @Override
    protected boolean isInvulnerable() { return invulnerableTicks > 0; }

    @Override
    public void tick() {
        super.tick();
        // Only counts down, whereas Minecraft's wither also heals every 10 ticks and explodes when
        // this reaches zero.
        if (invulnerableTicks > 0) invulnerableTicks--;
    }

    @Override
    public void save(CompoundTag tag) {
        super.save(tag);
        tag.putInt("Invul", invulnerableTicks);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        invulnerableTicks = tag.getInt("Invul");
    }
}
