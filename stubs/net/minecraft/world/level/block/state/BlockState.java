// Stand-in for Minecraft's BlockState: a block's one state, with its collision and fluid.
package net.minecraft.world.level.block.state;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;

public class BlockState {
    private final Block block;
    private final boolean fullBlock;
    private final FluidState fluid;

    public BlockState(Block block, boolean fullBlock, FluidState fluid) {
        this.block = block;
        this.fullBlock = fullBlock;
        this.fluid = fluid;
    }

    public Block getBlock() {
        return block;
    }

    /**
     * Ignores level and pos; Minecraft tests the state's collision shape there.
     */
    public boolean isCollisionShapeFullBlock(Level level, BlockPos pos) {
        return fullBlock;
    }

    public FluidState getFluidState() {
        return fluid;
    }
}
