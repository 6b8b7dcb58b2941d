// Stand-in for NeoForge's LivingDropsEvent: the stacks a dying entity is about to drop; what is left drops.
package net.neoforged.neoforge.event.entity.living;

import java.util.List;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.Event;

public class LivingDropsEvent extends Event {
    private final LivingEntity entity;
    private final List<ItemStack> drops;

    public LivingDropsEvent(LivingEntity entity, List<ItemStack> drops) {
        this.entity = entity;
        this.drops = drops;
    }

    public LivingEntity getEntity() {
        return entity;
    }

    public List<ItemStack> getDrops() {
        return drops;
    }
}
