// Stand-in for Minecraft's ItemStack: one item, remembering the power it was enchanted at.
package net.minecraft.world.item;

public class ItemStack {
    private final Item item;
    private final int enchantPower;

    public ItemStack(Item item) {
        this(item, 0);
    }

    public ItemStack(Item item, int enchantPower) {
        this.item = item;
        this.enchantPower = enchantPower;
    }

    public Item getItem() { return item; }

    public int getEnchantPower() { return enchantPower; }

    public boolean isEmpty() { return item.isAir(); }

    @Override
    public String toString() {
        return item + (enchantPower > 0 ? " enchanted " + enchantPower : "");
    }
}
