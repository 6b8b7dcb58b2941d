// Stand-in for Minecraft's Level: the dimension keys and what every level offers.
package net.minecraft.world.level;

import java.util.Random;

import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;

public abstract class Level {
    public static final ResourceKey<Level> OVERWORLD = key("overworld");
    public static final ResourceKey<Level> NETHER = key("the_nether");
    public static final ResourceKey<Level> END = key("the_end");
    /**
     * Here this is a java.util.Random; in Minecraft this field is a RandomSource.
     */
    public final Random random = new Random();

    public abstract ResourceKey<Level> dimension();

    public abstract MinecraftServer getServer();

    private static ResourceKey<Level> key(String name) {
        return new ResourceKey<>(ResourceLocation.fromNamespaceAndPath("minecraft", name));
    }
}
