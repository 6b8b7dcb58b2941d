// Stand-in for Minecraft's NbtIo: writes and reads a CompoundTag in this stand-in's own binary form.
package net.minecraft.nbt;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

public final class NbtIo {
    private NbtIo() {}

    public static void write(CompoundTag tag, Path file) throws IOException {
        Files.createDirectories(file.toAbsolutePath().getParent());
        try (DataOutputStream out = new DataOutputStream(Files.newOutputStream(file))) {
            writeValue(out, tag);
        }
    }

    public static CompoundTag read(Path file) throws IOException {
        try (DataInputStream in = new DataInputStream(Files.newInputStream(file))) {
            return (CompoundTag) readValue(in);
        }
    }

    private static void writeValue(DataOutputStream out, Object value) throws IOException {
        if (value instanceof Boolean bool) { out.writeByte(1); out.writeBoolean(bool); }
        else if (value instanceof Integer number) { out.writeByte(3); out.writeInt(number); }
        else if (value instanceof Long number) { out.writeByte(4); out.writeLong(number); }
        else if (value instanceof Double number) { out.writeByte(6); out.writeDouble(number); }
        else if (value instanceof String text) { out.writeByte(8); out.writeUTF(text); }
        else if (value instanceof ListTag list) {
            out.writeByte(9);
            out.writeInt(list.size());
            for (Tag element : list) writeValue(out, element);
        } else if (value instanceof CompoundTag compound) {
            // Compounds are written as an entry count and then name and value pairs, whereas
            // vanilla NBT writes each entry's type before its name and closes with an end tag, so
            // files are not interchangeable.
            out.writeByte(10);
            out.writeInt(compound.values.size());
            for (Map.Entry<String, Object> entry : compound.values.entrySet()) {
                out.writeUTF(entry.getKey());
                writeValue(out, entry.getValue());
            }
        } else {
            int[] array = (int[]) value;
            out.writeByte(11);
            out.writeInt(array.length);
            for (int element : array) out.writeInt(element);
        }
    }

    private static Object readValue(DataInputStream in) throws IOException {
        int type = in.readByte();
        switch (type) {
            case 1: return in.readBoolean();
            case 3: return in.readInt();
            case 4: return in.readLong();
            case 6: return in.readDouble();
            case 8: return in.readUTF();
            case 9: {
                ListTag list = new ListTag();
                for (int i = in.readInt(); i > 0; i--) list.add((Tag) readValue(in));
                return list;
            }
            case 10: {
                CompoundTag compound = new CompoundTag();
                for (int i = in.readInt(); i > 0; i--) compound.values.put(in.readUTF(), readValue(in));
                return compound;
            }
            case 11: {
                int[] array = new int[in.readInt()];
                for (int i = 0; i < array.length; i++) array[i] = in.readInt();
                return array;
            }
            default: throw new IOException("Unknown tag type " + type);
        }
    }
}
