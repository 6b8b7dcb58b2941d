// Stand-in for Minecraft's EntityType: builds the entity class for a type, with its size, health, loot and daylight burning.
package net.minecraft.world.entity;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;

public class EntityType<T extends Entity> {
    private final EntityFactory<T> factory;
    final float width;
    final float height;
    final float maxHealth;
    final Item loot;
    final boolean burnsInDaylight;

    public EntityType(EntityFactory<T> factory, float width, float height, float maxHealth, String loot, boolean burnsInDaylight) {
        this.factory = factory;
        this.width = width;
        this.height = height;
        this.maxHealth = maxHealth;
        this.loot = new Item(loot);
        this.burnsInDaylight = burnsInDaylight;
    }

    public T create(Level level) {
        return factory.create(this, level);
    }

    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }
}
