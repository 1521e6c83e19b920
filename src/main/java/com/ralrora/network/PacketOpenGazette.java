/*
 * Carries a gazette's title, author, subtitle and body lines from server to client and opens
 * GazetteReaderScreen with them. The constructor replaces null fields with defaults and copies the
 * lines. encode writes the three strings, a count and each line, and decode reads them back in
 * that same order. handle queues the work and runs ClientHandler only on the client distribution.
 */
package com.ralrora.network;

import com.ralrora.client.gui.lore.GazetteReaderScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PacketOpenGazette {
    private final String title;
    private final String author;
    private final String subtitle;
    private final List<String> lines;

    public PacketOpenGazette(String title, String author, String subtitle, List<String> lines) {
        this.title = title == null ? "Untitled" : title;
        this.author = author == null ? "Gazette" : author;
        this.subtitle = subtitle == null ? "" : subtitle;
        this.lines = lines == null ? List.of() : List.copyOf(lines);
    }

    public static void encode(PacketOpenGazette msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.title);
        buf.m_130070_(msg.author);
        buf.m_130070_(msg.subtitle);
        buf.writeInt(msg.lines.size());
        for (String line : msg.lines) buf.m_130070_(line == null ? "" : line);
    }

    public static PacketOpenGazette decode(FriendlyByteBuf buf) {
        String title = buf.m_130277_();
        String author = buf.m_130277_();
        String subtitle = buf.m_130277_();
        int size = buf.readInt();
        // Math.max guards the list capacity against a negative count: with size -1 the capacity is
        // 0 and the loop adds nothing, giving an empty gazette.
        List<String> lines = new ArrayList<>(Math.max(0, size));
        for (int i = 0; i < size; i++) lines.add(buf.m_130277_());
        return new PacketOpenGazette(title, author, subtitle, lines);
    }

    public static void handle(PacketOpenGazette msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.open(msg)));
        ctx.get().setPacketHandled(true);
    }

    /**
     * It sits in a nested class reached only through DistExecutor, so the client screen class is
     * touched only when running on the client.
     */
    private static final class ClientHandler {
        private static void open(PacketOpenGazette msg) {
            Minecraft mc = Minecraft.m_91087_();
            if (mc == null) return;
            mc.m_91152_(new GazetteReaderScreen(msg.title, msg.author, msg.subtitle, msg.lines, mc.f_91080_));
        }
    }
}
