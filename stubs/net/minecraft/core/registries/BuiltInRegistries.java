// Stand-in for Minecraft's BuiltInRegistries: the entity types that the wave data names, with vanilla's sizes and health.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.AbstractSkeleton;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;

public final class BuiltInRegistries {
    public static final Registry<EntityType<?>> ENTITY_TYPE = new Registry<>();

    static {
        // Only these types are registered, far fewer than vanilla's registry, and every type
        // outside the zombie, skeleton, piglin and wither families is built as a plain Mob rather
        // than its own vanilla class, so checks for those classes fail here.
        register("zombie", Zombie::new, 0.6F, 1.95F, 20, "rotten_flesh", true);
        register("husk", Zombie::new, 0.6F, 1.95F, 20, "rotten_flesh", false);
        register("drowned", Zombie::new, 0.6F, 1.95F, 20, "rotten_flesh", true);
        register("zombified_piglin", Zombie::new, 0.6F, 1.95F, 20, "gold_nugget", false);
        register("skeleton", AbstractSkeleton::new, 0.6F, 1.99F, 20, "bone", true);
        register("stray", AbstractSkeleton::new, 0.6F, 1.99F, 20, "bone", true);
        register("wither_skeleton", AbstractSkeleton::new, 0.7F, 2.4F, 20, "coal", false);
        register("piglin", AbstractPiglin::new, 0.6F, 1.95F, 16, "gold_ingot", false);
        register("piglin_brute", AbstractPiglin::new, 0.6F, 1.95F, 50, "golden_axe", false);
        register("wither", WitherBoss::new, 0.9F, 3.5F, 300, "nether_star", false);
        register("spider", Mob::new, 1.4F, 0.9F, 16, "string", false);
        register("cave_spider", Mob::new, 0.7F, 0.5F, 12, "spider_eye", false);
        register("creeper", Mob::new, 0.6F, 1.7F, 20, "gunpowder", false);
        register("blaze", Mob::new, 0.6F, 1.8F, 20, "blaze_rod", false);
        register("magma_cube", Mob::new, 2.04F, 2.04F, 16, "magma_cream", false);
        register("ghast", Mob::new, 4.0F, 4.0F, 10, "ghast_tear", false);
        register("hoglin", Mob::new, 1.3965F, 1.4F, 40, "porkchop", false);
        register("enderman", Mob::new, 0.6F, 2.9F, 40, "ender_pearl", false);
        register("endermite", Mob::new, 0.4F, 0.3F, 8, "air", false);
        register("shulker", Mob::new, 1.0F, 1.0F, 30, "shulker_shell", false);
        register("phantom", Mob::new, 0.9F, 0.5F, 20, "phantom_membrane", true);
        register("witch", Mob::new, 0.6F, 1.95F, 26, "redstone", false);
        register("vindicator", Mob::new, 0.6F, 1.95F, 24, "emerald", false);
        register("evoker", Mob::new, 0.6F, 1.95F, 24, "totem_of_undying", false);
        register("pillager", Mob::new, 0.6F, 1.95F, 24, "arrow", false);
        register("ravager", Mob::new, 1.95F, 2.2F, 100, "saddle", false);
    }

    private BuiltInRegistries() {}

    private static <T extends Entity> void register(String name, EntityType.EntityFactory<T> factory, float width, float height, float health,
                                 String loot, boolean burnsInDaylight) {
        ENTITY_TYPE.register(ResourceLocation.fromNamespaceAndPath("minecraft", name),
                new EntityType<>(factory, width, height, health, "minecraft:" + loot, burnsInDaylight));
    }
}
