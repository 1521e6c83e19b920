// Stand-in of the host API (Minecraft 1.20.1): an NBT value; ids 1 byte, 3 int, 4 long, 6 double, 8 string, 9 list, 10 compound, 11 uuid.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte getId();

    Tag copy();

    void write(DataOutput out) throws IOException;

    static Tag read(byte id, DataInput in) throws IOException {
        switch (id) {
            case 8: return StringTag.m_129297_(in.readUTF());
            case 9: return ListTag.readList(in);
            case 10: return CompoundTag.readCompound(in);
            // Ids 2, 5, 7 and 12 throw here.
            default: return PrimitiveTag.readPrimitive(id, in);
        }
    }
}
