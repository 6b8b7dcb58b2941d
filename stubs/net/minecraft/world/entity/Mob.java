// Stand-in for Minecraft's Mob: equipment with drop chances, a target and persistence; removed when it dies.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Difficulty;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private boolean persistenceRequired;
    private LivingEntity target;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** Starts the mob at full health; the difficulty and reason are vanilla's inputs, unused here. */
    public void finalizeSpawn(ServerLevel level, Difficulty difficulty, MobSpawnType reason, Object groupData) {
        setHealth(getMaxHealth());
    }

    public void setPersistenceRequired() { persistenceRequired = true; }

    public boolean isPersistenceRequired() { return persistenceRequired; }

    public void setTarget(LivingEntity target) { this.target = target; }

    public LivingEntity getTarget() { return target; }

    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }

    /** Vanilla's default chance for equipment a mob was not given is 8.5%. */
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    public Map<EquipmentSlot, ItemStack> getEquipment() { return equipment; }

    public float getDropChance(EquipmentSlot slot) { return dropChances.getOrDefault(slot, 0.085F); }

    @Override
    protected List<ItemStack> die() {
        List<ItemStack> drops = super.die();
        // Discarded at once here, whereas Minecraft removes a dead mob only after its death
        // animation has ticked.
        discard();
        return drops;
    }

    @Override
    protected void dropEquipment(List<ItemStack> drops) {
        equipment.forEach((slot, stack) -> {
            if (!stack.isEmpty() && random.nextFloat() < getDropChance(slot)) drops.add(stack);
        });
    }

    @Override
    public void save(CompoundTag tag) {
        super.save(tag);
        // Equipment goes into one list tag with an enchant power per item, unlike Minecraft's
        // separate ArmorItems, HandItems and drop-chance lists.
        ListTag items = new ListTag();
        equipment.forEach((slot, stack) -> {
            CompoundTag item = new CompoundTag();
            item.putString("Slot", slot.name());
            item.putString("id", stack.getItem().toString());
            item.putInt("Enchant", stack.getEnchantPower());
            item.putDouble("DropChance", getDropChance(slot));
            items.add(item);
        });
        tag.put("Equipment", items);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
    }

    @Override
    public void load(CompoundTag tag) {
        super.load(tag);
        ListTag items = tag.getList("Equipment", Tag.TAG_COMPOUND);
        for (int i = 0; i < items.size(); i++) {
            CompoundTag item = items.getCompound(i);
            EquipmentSlot slot = EquipmentSlot.valueOf(item.getString("Slot"));
            setItemSlot(slot, new ItemStack(new Item(item.getString("id")), item.getInt("Enchant")));
            setDropChance(slot, (float) item.getDouble("DropChance"));
        }
        persistenceRequired = tag.getBoolean("PersistenceRequired");
    }
}
