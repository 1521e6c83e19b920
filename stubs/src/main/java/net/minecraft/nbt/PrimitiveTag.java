// Stand-in of the host API (Minecraft 1.20.1): numeric, boolean and UUID NBT values.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.UUID;

final class PrimitiveTag implements Tag {
    final byte id;
    final Object value;

    PrimitiveTag(byte id, Object value) {
        this.id = id;
        this.value = value;
    }

    @Override public byte getId() { return id; }
    @Override public Tag copy() { return this; }

    Number number() { return value instanceof Number n ? n : 0; }

    @Override
    public void write(DataOutput out) throws IOException {
        switch (id) {
            case 1 -> out.writeByte(((Number) value).byteValue());
            case 3 -> out.writeInt((Integer) value);
            case 4 -> out.writeLong((Long) value);
            case 6 -> out.writeDouble((Double) value);
            // Written as two longs with no length prefix; the game's type 11 is an int array
            // written with its length first.
            case 11 -> {
                out.writeLong(((UUID) value).getMostSignificantBits());
                out.writeLong(((UUID) value).getLeastSignificantBits());
            }
            default -> throw new IOException("unknown tag id " + id);
        }
    }

    static PrimitiveTag readPrimitive(byte id, DataInput in) throws IOException {
        return switch (id) {
            case 1 -> new PrimitiveTag(id, in.readByte());
            case 3 -> new PrimitiveTag(id, in.readInt());
            case 4 -> new PrimitiveTag(id, in.readLong());
            case 6 -> new PrimitiveTag(id, in.readDouble());
            case 11 -> new PrimitiveTag(id, new UUID(in.readLong(), in.readLong()));
            default -> throw new IOException("unknown tag id " + id);
        };
    }

    @Override public boolean equals(Object o) { return o instanceof PrimitiveTag p && p.id == id && p.value.equals(value); }
    @Override public int hashCode() { return value.hashCode(); }
    @Override public String toString() { return String.valueOf(value); }
}
