// Stand-in for Minecraft's NBT Tag: the tag kinds that saved data reads and writes.
package net.minecraft.nbt;

public interface Tag {
    int TAG_COMPOUND = 10;
}
