// Stand-in for Minecraft's Blocks: the blocks of the flat world, the unsafe ones the mod avoids, and a few to build with.
package net.minecraft.world.level.block;

import java.util.HashMap;
import java.util.Map;

public final class Blocks {
    private static final Map<String, Block> BY_NAME = new HashMap<>();
    public static final Block AIR = register("air", false, "");
    public static final Block STONE = register("stone", true, "");
    public static final Block GRASS_BLOCK = register("grass_block", true, "");
    public static final Block BEDROCK = register("bedrock", true, "");
    public static final Block WATER = register("water", false, "water");
    public static final Block LAVA = register("lava", false, "lava");
    public static final Block FIRE = register("fire", false, "");
    public static final Block SOUL_FIRE = register("soul_fire", false, "");
    public static final Block CACTUS = register("cactus", false, "");
    public static final Block POWDER_SNOW = register("powder_snow", false, "");
    public static final Block MAGMA_BLOCK = register("magma_block", true, "");
    public static final Block SWEET_BERRY_BUSH = register("sweet_berry_bush", false, "");
    public static final Block CAMPFIRE = register("campfire", false, "");
    public static final Block SOUL_CAMPFIRE = register("soul_campfire", false, "");

    private Blocks() {}

    private static Block register(String name, boolean fullBlock, String fluid) {
        Block block = new Block("minecraft:" + name, fullBlock, fluid);
        BY_NAME.put(name, block);
        return block;
    }

    /**
     * Minecraft's Blocks has no such method and names go through the block registry; here only the
     * blocks above are known, a leading minecraft: is dropped and unknown names throw.
     */
    public static Block byName(String name) {
        Block block = BY_NAME.get(name.replaceFirst("^minecraft:", ""));
        if (block == null) throw new IllegalArgumentException("Unknown block " + name + "; known: " + BY_NAME.keySet());
        return block;
    }
}
