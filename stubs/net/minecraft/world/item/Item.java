// Stand-in for Minecraft's Item: an item id.
package net.minecraft.world.item;

public class Item {
    private final String id;

    public Item(String id) {
        this.id = id;
    }

    public boolean isAir() {
        return id.equals("minecraft:air");
    }

    @Override
    public String toString() {
        return id;
    }
}
