// Stand-in of the host API (Minecraft 1.20.1): a keyed NBT store with the game's defaults for missing keys.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {}

    public void m_128359_(String key, String value) { tags.put(key, StringTag.m_129297_(value)); }
    public void m_128405_(String key, int value) { tags.put(key, new PrimitiveTag((byte) 3, value)); }
    public void m_128356_(String key, long value) { tags.put(key, new PrimitiveTag((byte) 4, value)); }
    public void m_128347_(String key, double value) { tags.put(key, new PrimitiveTag((byte) 6, value)); }
    public void m_128379_(String key, boolean value) { tags.put(key, new PrimitiveTag((byte) 1, (byte) (value ? 1 : 0))); }
    /**
     * The game stores a UUID as a four-int array tag; here it is one value under the same id.
     */
    public void m_128362_(String key, UUID value) { tags.put(key, new PrimitiveTag((byte) 11, value)); }
    public Tag m_128365_(String key, Tag value) { return tags.put(key, value); }

    public Tag get(String key) { return tags.get(key); }

    private Number number(String key) { return tags.get(key) instanceof PrimitiveTag p ? p.number() : 0; }

    public String m_128461_(String key) { return tags.get(key) instanceof StringTag s ? s.getAsString() : ""; }
    public int m_128451_(String key) { return number(key).intValue(); }
    public long m_128454_(String key) { return number(key).longValue(); }
    public double m_128459_(String key) { return number(key).doubleValue(); }
    public boolean m_128471_(String key) { return number(key).byteValue() != 0; }

    public UUID m_128342_(String key) {
        if (tags.get(key) instanceof PrimitiveTag p && p.value instanceof UUID u) return u;
        throw new IllegalArgumentException("Expected UUID-Tag to be of type 11");
    }

    public boolean m_128403_(String key) { return tags.get(key) instanceof PrimitiveTag p && p.id == 11; }

    public CompoundTag m_128469_(String key) { return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag(); }

    public ListTag m_128437_(String key, int elementType) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == elementType)) return l;
        return new ListTag();
    }

    public boolean m_128441_(String key) { return tags.containsKey(key); }

    public boolean m_128425_(String key, int type) {
        Tag t = tags.get(key);
        if (t == null) return false;
        return t.getId() == type || (type == 99 && t instanceof PrimitiveTag p && p.value instanceof Number);
    }

    public Set<String> m_128431_() { return tags.keySet(); }

    @Override public byte getId() { return 10; }

    @Override
    public CompoundTag copy() {
        CompoundTag c = new CompoundTag();
        tags.forEach((k, v) -> c.tags.put(k, v.copy()));
        return c;
    }

    @Override
    public void write(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().getId());
            out.writeUTF(e.getKey());
            e.getValue().write(out);
        }
        out.writeByte(0);
    }

    /**
     * No size or depth limit is enforced while reading, unlike the game's reader with its
     * accounter.
     */
    static CompoundTag readCompound(DataInput in) throws IOException {
        CompoundTag c = new CompoundTag();
        byte id;
        while ((id = in.readByte()) != 0) {
            String key = in.readUTF();
            c.tags.put(key, Tag.read(id, in));
        }
        return c;
    }

    @Override public boolean equals(Object o) { return o instanceof CompoundTag c && c.tags.equals(tags); }
    @Override public int hashCode() { return tags.hashCode(); }
    /**
     * Prints the map form, not the game's SNBT text.
     */
    @Override public String toString() { return tags.toString(); }
}
