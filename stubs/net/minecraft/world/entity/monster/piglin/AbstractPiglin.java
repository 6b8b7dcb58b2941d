// Stand-in for Minecraft's AbstractPiglin: a piglin or piglin brute, which can be made immune to zombification.
package net.minecraft.world.entity.monster.piglin;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

public class AbstractPiglin extends Mob {
    private boolean immuneToZombification;

    public AbstractPiglin(EntityType<? extends AbstractPiglin> type, Level level) {
        super(type, level);
    }

    public void setImmuneToZombification(boolean immune) { immuneToZombification = immune; }

    public boolean isImmuneToZombification() { return immuneToZombification; }

    @Override
    public void save(CompoundTag tag) {
        super.save(tag);
        tag.putBoolean("IsImmuneToZombification", immuneToZombification);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        immuneToZombification = tag.getBoolean("IsImmuneToZombification");
    }
}
