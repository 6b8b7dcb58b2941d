// Stand-in for Minecraft's EnchantmentHelper: enchants a stack at a power, which the stack remembers.
package net.minecraft.world.item.enchantment;

import java.util.Optional;
import java.util.Random;

import net.minecraft.core.HolderLookup;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    public static ItemStack enchantItem(Random random, ItemStack stack, int power, HolderLookup.Provider registries, Optional<?> options) {
        return new ItemStack(stack.getItem(), power);
    }
}
