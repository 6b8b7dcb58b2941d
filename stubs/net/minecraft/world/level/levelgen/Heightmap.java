// Stand-in for Minecraft's Heightmap: the kind of surface height asked for.
package net.minecraft.world.level.levelgen;

public final class Heightmap {
    private Heightmap() {}

    public enum Types { MOTION_BLOCKING_NO_LEAVES }
}
