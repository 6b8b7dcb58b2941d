// Stand-in for Minecraft's CompoundTag: named values; a missing or mistyped key reads as 0, false, "" or empty.
package net.minecraft.nbt;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

public class CompoundTag implements Tag {
    final Map<String, Object> values = new LinkedHashMap<>();

    public void put(String key, Tag tag) { values.put(key, tag); }

    public void putInt(String key, int value) { values.put(key, value); }

    public void putLong(String key, long value) { values.put(key, value); }

    public void putDouble(String key, double value) { values.put(key, value); }

    public void putBoolean(String key, boolean value) { values.put(key, value); }

    public void putString(String key, String value) { values.put(key, value); }

    public void putIntArray(String key, int[] value) { values.put(key, value); }

    /** Stored as four ints, most significant first, as vanilla does. */
    public void putUUID(String key, UUID id) {
        long most = id.getMostSignificantBits();
        long least = id.getLeastSignificantBits();
        putIntArray(key, new int[] {(int) (most >> 32), (int) most, (int) (least >> 32), (int) least});
    }

    /**
     * Only a stored int reads back; vanilla getInt also converts other numeric tags such as a byte
     * or a long.
     */
    public int getInt(String key) { return values.get(key) instanceof Integer value ? value : 0; }

    public long getLong(String key) { return values.get(key) instanceof Long value ? value : 0L; }

    public double getDouble(String key) { return values.get(key) instanceof Double value ? value : 0D; }

    public boolean getBoolean(String key) { return values.get(key) instanceof Boolean value && value; }

    public String getString(String key) { return values.get(key) instanceof String value ? value : ""; }

    public int[] getIntArray(String key) { return values.get(key) instanceof int[] value ? value : new int[0]; }

    public CompoundTag getCompound(String key) {
        return values.get(key) instanceof CompoundTag value ? value : new CompoundTag();
    }

    /** Empty unless the key holds a list whose elements all have the given kind. */
    public ListTag getList(String key, int type) {
        // Any type other than TAG_COMPOUND is treated as a list of lists here, while vanilla
        // compares the list's element type with the given id.
        if (values.get(key) instanceof ListTag list
                && list.stream().allMatch(tag -> type == TAG_COMPOUND ? tag instanceof CompoundTag : tag instanceof ListTag)) {
            return list;
        }
        return new ListTag();
    }

    public boolean hasUUID(String key) { return getIntArray(key).length == 4; }

    public UUID getUUID(String key) {
        int[] parts = getIntArray(key);
        if (parts.length != 4) throw new IllegalArgumentException("Expected UUID-Array to be of length 4, but found " + parts.length);
        return new UUID((long) parts[0] << 32 | parts[1] & 0xFFFFFFFFL, (long) parts[2] << 32 | parts[3] & 0xFFFFFFFFL);
    }

    @Override
    public String toString() {
        return values.entrySet().stream()
                .map(entry -> entry.getKey() + ":" + (entry.getValue() instanceof int[] array ? Arrays.toString(array) : entry.getValue()))
                .collect(Collectors.joining(",", "{", "}"));
    }
}
