// Stand-in for Minecraft's CompoundTag: named int, float, boolean and compound values, written in a
// plain binary form (a type byte, the name, the value; a zero byte ends the compound).
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class CompoundTag {

    private final Map<String, Object> tags = new LinkedHashMap<>();

    public void put(String key, CompoundTag value) {
        tags.put(key, value);
    }

    public void putFloat(String key, float value) {
        tags.put(key, value);
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, value);
    }

    public void putInt(String key, int value) {
        tags.put(key, value);
    }

    /** A missing key reads as an empty compound, 0 or false. */
    public CompoundTag getCompound(String key) {
        return tags.get(key) instanceof CompoundTag tag ? tag : new CompoundTag();
    }

    public float getFloat(String key) {
        return tags.get(key) instanceof Float value ? value : 0.0f;
    }

    public boolean getBoolean(String key) {
        return tags.get(key) instanceof Boolean value && value;
    }

    public int getInt(String key) {
        // Only a stored int reads back; vanilla converts any numeric tag, so a float gives 0 here
        // but its truncated value there.
        return tags.get(key) instanceof Integer value ? value : 0;
    }

    public Set<String> getAllKeys() {
        return tags.keySet();
    }

    public boolean contains(String key) {
        return tags.containsKey(key);
    }

    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Object> entry : tags.entrySet()) {
            Object value = entry.getValue();
            out.writeByte(value instanceof Boolean ? 1 : value instanceof Integer ? 3 : value instanceof Float ? 5 : 10);
            out.writeUTF(entry.getKey());
            if (value instanceof Boolean bool) out.writeBoolean(bool);
            else if (value instanceof Integer integer) out.writeInt(integer);
            else if (value instanceof Float number) out.writeFloat(number);
            else ((CompoundTag) value).write(out);
        }
        out.writeByte(0);
    }

    public static CompoundTag read(DataInput in) throws IOException {
        CompoundTag tag = new CompoundTag();
        for (byte type = in.readByte(); type != 0; type = in.readByte()) {
            String key = in.readUTF();
            tag.tags.put(key, switch (type) {
                case 1 -> in.readBoolean();
                case 3 -> in.readInt();
                case 5 -> in.readFloat();
                // Any type other than 1, 3 or 5 is read as a compound, where vanilla reads each
                // type by its own rules or rejects it.
                default -> read(in);
            });
        }
        return tag;
    }
}
