/*
 * Gives armored zombie horde entries random armor, and sometimes a sword, whose material and
 * enchantment odds rise with the wave day. equip picks a tier from the day and chooses distinct
 * armor slots with a partial shuffle. It builds each item from the tier, passes it through
 * maybeEnchant, and sets it on the mob with the configured drop chance. Every random roll comes
 * from the mob's own random source.
 */
package com.tormerel.hordenights.entity;

import com.tormerel.hordenights.config.HordeConfig;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

public final class HordeEquipment {
    private HordeEquipment() {
    }

    /**
     * Only entries flagged as armored and mobs that are a Zombie (subclasses included) get
     * equipment; any other mob returns untouched.
     */
    public static void equip(ServerLevel level, Mob mob, int day, boolean armoredEntry) {
        if (!armoredEntry || !(mob instanceof Zombie)) {
            return;
        }

        EquipmentTier tier = EquipmentTier.forDay(day);
        // Before day 82 a mob gets 1 to 3 pieces, and from day 82 it gets 2 or 3. For example,
        // nextInt(3) returning 2 gives 3 pieces early on.
        int pieces = day >= 82 ? 2 + mob.getRandom().nextInt(2) : 1 + mob.getRandom().nextInt(3);
        EquipmentSlot[] slots = {EquipmentSlot.HEAD, EquipmentSlot.CHEST, EquipmentSlot.LEGS, EquipmentSlot.FEET};
        for (int i = 0; i < pieces; i++) {
            // This is a partial Fisher-Yates shuffle: it swaps a random slot from the untouched
            // tail into position i. That keeps the chosen slots distinct, so a mob never gets two
            // items for one slot.
            int swapWith = i + mob.getRandom().nextInt(slots.length - i);
            EquipmentSlot swap = slots[swapWith];
            slots[swapWith] = slots[i];
            slots[i] = swap;

            // Each piece rolls its material on its own, so a mob in the leather and gold tier can
            // wear a mix of both.
            ItemStack stack = new ItemStack(tier.armor(slots[i], mob.getRandom().nextFloat()));
            stack = maybeEnchant(level, mob, day, stack);
            mob.setItemSlot(slots[i], stack);
            mob.setDropChance(slots[i], HordeConfig.EQUIPMENT_DROP_CHANCE.get().floatValue());
        }

        // From day 30 there is a 55 percent chance of a sword, rolled after all the armor.
        if (day >= 30 && mob.getRandom().nextFloat() < 0.55f) {
            Item weapon = tier.weapon(mob.getRandom().nextFloat());
            ItemStack stack = maybeEnchant(level, mob, day, new ItemStack(weapon));
            mob.setItemSlot(EquipmentSlot.MAINHAND, stack);
            mob.setDropChance(EquipmentSlot.MAINHAND, HordeConfig.EQUIPMENT_DROP_CHANCE.get().floatValue());
        }
    }

    private static ItemStack maybeEnchant(ServerLevel level, Mob mob, int day, ItemStack stack) {
        // Before day 50 the chance is 0, and nextFloat is never below 0, so the stack comes back
        // unchanged. From day 50 to 81 the chance is 18 percent, and from day 82 it is 45 percent
        // with enchanting power 15 instead of 7.
        float chance = day >= 82 ? 0.45f : day >= 50 ? 0.18f : 0.0f;
        if (mob.getRandom().nextFloat() >= chance) {
            return stack;
        }
        int power = day >= 82 ? 15 : 7;
        return EnchantmentHelper.enchantItem(mob.getRandom(), stack, power, level.registryAccess(), Optional.empty());
    }

    /**
     * Tier boundaries by day: up to 28, 29 to 48, 49 to 80, then 81 and above. The piece count and
     * enchant thresholds use 82 instead.
     */
    private enum EquipmentTier {
        LEATHER_GOLD,
        CHAIN_IRON,
        IRON,
        ENCHANTED_IRON_DIAMOND;

        static EquipmentTier forDay(int day) {
            if (day <= 28) {
                return LEATHER_GOLD;
            }
            if (day <= 48) {
                return CHAIN_IRON;
            }
            if (day <= 80) {
                return IRON;
            }
            return ENCHANTED_IRON_DIAMOND;
        }

        /**
         * The roll picks the material within a tier. For example, CHAIN_IRON with roll 0.7 gives
         * iron, and the top tier gives diamond only for rolls below 0.2.
         */
        Item armor(EquipmentSlot slot, float roll) {
            return switch (this) {
                case LEATHER_GOLD -> roll < 0.5f ? leather(slot) : gold(slot);
                case CHAIN_IRON -> roll < 0.6f ? chain(slot) : iron(slot);
                case IRON -> iron(slot);
                case ENCHANTED_IRON_DIAMOND -> roll < 0.2f ? diamond(slot) : iron(slot);
            };
        }

        /**
         * The roll only matters in the top tier, where a roll below 0.2 gives a diamond sword.
         */
        Item weapon(float roll) {
            return switch (this) {
                case LEATHER_GOLD -> Items.GOLDEN_SWORD;
                case CHAIN_IRON, IRON -> Items.IRON_SWORD;
                case ENCHANTED_IRON_DIAMOND -> roll < 0.2f ? Items.DIAMOND_SWORD : Items.IRON_SWORD;
            };
        }

        /**
         * These slot helpers map the four armor slots to items, and any other slot maps to AIR.
         * equip only ever passes the four armor slots.
         */
        private static Item leather(EquipmentSlot slot) {
            return switch (slot) {
                case HEAD -> Items.LEATHER_HELMET;
                case CHEST -> Items.LEATHER_CHESTPLATE;
                case LEGS -> Items.LEATHER_LEGGINGS;
                case FEET -> Items.LEATHER_BOOTS;
                default -> Items.AIR;
            };
        }

        private static Item gold(EquipmentSlot slot) {
            return switch (slot) {
                case HEAD -> Items.GOLDEN_HELMET;
                case CHEST -> Items.GOLDEN_CHESTPLATE;
                case LEGS -> Items.GOLDEN_LEGGINGS;
                case FEET -> Items.GOLDEN_BOOTS;
                default -> Items.AIR;
            };
        }

        private static Item chain(EquipmentSlot slot) {
            return switch (slot) {
                case HEAD -> Items.CHAINMAIL_HELMET;
                case CHEST -> Items.CHAINMAIL_CHESTPLATE;
                case LEGS -> Items.CHAINMAIL_LEGGINGS;
                case FEET -> Items.CHAINMAIL_BOOTS;
                default -> Items.AIR;
            };
        }

        private static Item iron(EquipmentSlot slot) {
            return switch (slot) {
                case HEAD -> Items.IRON_HELMET;
                case CHEST -> Items.IRON_CHESTPLATE;
                case LEGS -> Items.IRON_LEGGINGS;
                case FEET -> Items.IRON_BOOTS;
                default -> Items.AIR;
            };
        }

        private static Item diamond(EquipmentSlot slot) {
            return switch (slot) {
                case HEAD -> Items.DIAMOND_HELMET;
                case CHEST -> Items.DIAMOND_CHESTPLATE;
                case LEGS -> Items.DIAMOND_LEGGINGS;
                case FEET -> Items.DIAMOND_BOOTS;
                default -> Items.AIR;
            };
        }
    }
}
