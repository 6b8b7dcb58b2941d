// Stand-in for Minecraft's Player: a living entity that stays in the world when it dies, until it respawns.
package net.minecraft.world.entity.player;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

public abstract class Player extends LivingEntity {
    public enum BedSleepingProblem { NOT_POSSIBLE_HERE, NOT_POSSIBLE_NOW, OTHER_PROBLEM }

    protected Player(EntityType<?> type, Level level) {
        super(type, level);
    }
}
