// Stand-in for Minecraft's Block: an id and its default state.
package net.minecraft.world.level.block;

import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public class Block {
    private final String id;
    private final BlockState defaultState;

    public Block(String id, boolean fullBlock, String fluid) {
        this.id = id;
        this.defaultState = new BlockState(this, fullBlock, fluid.isEmpty() ? FluidState.EMPTY : new FluidState(fluid));
    }

    public BlockState defaultBlockState() {
        return defaultState;
    }

    @Override
    public String toString() {
        // Prints the bare id here; Minecraft's Block prints it as Block{id}.
        return id;
    }
}
