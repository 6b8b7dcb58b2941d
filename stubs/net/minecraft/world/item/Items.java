// Stand-in for Minecraft's Items: the armour and weapons the mod hands out.
package net.minecraft.world.item;

public final class Items {
    /**
     * Each item is built straight from an id and registered nowhere, unlike Minecraft's Items,
     * which registers each into the item registry.
     */
    public static final Item AIR = new Item("minecraft:air");
    public static final Item LEATHER_HELMET = new Item("minecraft:leather_helmet");
    public static final Item LEATHER_CHESTPLATE = new Item("minecraft:leather_chestplate");
    public static final Item LEATHER_LEGGINGS = new Item("minecraft:leather_leggings");
    public static final Item LEATHER_BOOTS = new Item("minecraft:leather_boots");
    public static final Item GOLDEN_HELMET = new Item("minecraft:golden_helmet");
    public static final Item GOLDEN_CHESTPLATE = new Item("minecraft:golden_chestplate");
    public static final Item GOLDEN_LEGGINGS = new Item("minecraft:golden_leggings");
    public static final Item GOLDEN_BOOTS = new Item("minecraft:golden_boots");
    public static final Item CHAINMAIL_HELMET = new Item("minecraft:chainmail_helmet");
    public static final Item CHAINMAIL_CHESTPLATE = new Item("minecraft:chainmail_chestplate");
    public static final Item CHAINMAIL_LEGGINGS = new Item("minecraft:chainmail_leggings");
    public static final Item CHAINMAIL_BOOTS = new Item("minecraft:chainmail_boots");
    public static final Item IRON_HELMET = new Item("minecraft:iron_helmet");
    public static final Item IRON_CHESTPLATE = new Item("minecraft:iron_chestplate");
    public static final Item IRON_LEGGINGS = new Item("minecraft:iron_leggings");
    public static final Item IRON_BOOTS = new Item("minecraft:iron_boots");
    public static final Item DIAMOND_HELMET = new Item("minecraft:diamond_helmet");
    public static final Item DIAMOND_CHESTPLATE = new Item("minecraft:diamond_chestplate");
    public static final Item DIAMOND_LEGGINGS = new Item("minecraft:diamond_leggings");
    public static final Item DIAMOND_BOOTS = new Item("minecraft:diamond_boots");
    public static final Item GOLDEN_SWORD = new Item("minecraft:golden_sword");
    public static final Item IRON_SWORD = new Item("minecraft:iron_sword");
    public static final Item DIAMOND_SWORD = new Item("minecraft:diamond_sword");

    private Items() {}
}
