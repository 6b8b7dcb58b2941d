// Stand-in for Minecraft's WorldBorder: vanilla's default border at +-29,999,984.
package net.minecraft.world.level.border;

import net.minecraft.core.BlockPos;

public class WorldBorder {
    private static final int SIZE = 29_999_984;

    public boolean isWithinBounds(BlockPos pos) {
        return pos.getX() >= -SIZE && pos.getX() < SIZE && pos.getZ() >= -SIZE && pos.getZ() < SIZE;
    }
}
