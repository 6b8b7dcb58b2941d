// Stand-in for Minecraft's FluidState: the fluid in a block, if any.
package net.minecraft.world.level.material;

public record FluidState(String fluid) {
    public static final FluidState EMPTY = new FluidState("");

    public boolean isEmpty() {
        return fluid.isEmpty();
    }
}
