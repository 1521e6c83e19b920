/*
 * Carries one claimed chunk's display data across a network buffer: write puts the seven fields in
 * a fixed order, and read takes them back in that same order to rebuild the record.
 */
package com.ralrora.data.view;

import net.minecraft.network.FriendlyByteBuf;

public record ClaimView(
        String dimension,
        int chunkX,
        int chunkZ,
        int colorArgb,
        String ownerId,
        RegionKind regionKind,
        String regionName
) {
    /**
     * Null strings go out as empty strings and a null kind as ordinal 0, so the record read back
     * has "" where null was and MAIN as its kind.
     */
    public void write(FriendlyByteBuf buf) {
        buf.m_130070_(dimension == null ? "" : dimension);
        buf.writeInt(chunkX);
        buf.writeInt(chunkZ);
        buf.writeInt(colorArgb);
        buf.m_130070_(ownerId == null ? "" : ownerId);
        buf.writeByte(regionKind == null ? 0 : regionKind.ordinal());
        buf.m_130070_(regionName == null ? "" : regionName);
    }

    public static ClaimView read(FriendlyByteBuf buf) {
        String dim = buf.m_130277_();
        int x = buf.readInt();
        int z = buf.readInt();
        int color = buf.readInt();
        String owner = buf.m_130277_();
        byte ord = buf.readByte();
        // The kind travels as a single byte, and fromOrdinal turns any out-of-range value into
        // MAIN.
        var kind = RegionKind.fromOrdinal(ord);
        String region = buf.m_130277_();
        return new ClaimView(dim, x, z, color, owner, kind, region);
    }
}
