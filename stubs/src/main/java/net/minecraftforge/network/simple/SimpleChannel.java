// Stand-in of the host API (Forge 47): a channel of registered messages. Client and server share this JVM: a message is encoded into a
// FriendlyByteBuf, decoded on the other side and handed to its handler; a message for a player the client does not play is dropped.
// What the client sends during one input (holdWhile) reaches the server after that input is handled, as the server thread takes it later.
package net.minecraftforge.network.simple;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.server.ServerLifecycleHooks;

public class SimpleChannel {
    private final Map<Class<?>, Registered<?>> messages = new HashMap<>();
    private static List<Runnable> held;

    private record Registered<M>(BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        void deliver(Object msg, ServerPlayer sender) {
            FriendlyByteBuf buf = new FriendlyByteBuf();
            @SuppressWarnings("unchecked") M m = (M) msg;
            encoder.accept(m, buf);
            M decoded = decoder.apply(buf);
            if (buf.readableBytes() != 0) throw new IllegalStateException(msg.getClass().getSimpleName() + " left " + buf.readableBytes() + " bytes unread");
            NetworkEvent.Context ctx = new NetworkEvent.Context(sender);
            handler.accept(decoded, () -> ctx);
        }
    }

    public <M> void registerMessage(int id, Class<M> type, BiConsumer<M, FriendlyByteBuf> encoder, Function<FriendlyByteBuf, M> decoder,
            BiConsumer<M, Supplier<NetworkEvent.Context>> handler) {
        // The id is ignored and the class is the key, so registering a class again replaces it;
        // Forge writes the id as a discriminator.
        messages.put(type, new Registered<>(encoder, decoder, handler));
    }

    private Registered<?> registered(Object msg) {
        Registered<?> r = messages.get(msg.getClass());
        if (r == null) throw new IllegalArgumentException("Unregistered message " + msg.getClass().getName());
        return r;
    }

    public void sendToServer(Object msg) {
        Registered<?> r = registered(msg);
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || ServerLifecycleHooks.getCurrentServer() == null) return;
        ServerPlayer sender = ServerLifecycleHooks.getCurrentServer().m_6846_().m_11259_(mc.f_91074_.m_20148_());
        if (held != null) held.add(() -> r.deliver(msg, sender));
        else r.deliver(msg, sender);
    }

    /** Console plumbing: runs one client input, then delivers what it sent to the server. */
    public static void holdWhile(Runnable input) {
        if (held != null) {
            input.run();
            return;
        }
        held = new ArrayList<>();
        try {
            input.run();
        } finally {
            List<Runnable> sent = held;
            held = null;
            sent.forEach(Runnable::run);
        }
    }

    public void send(PacketDistributor.PacketTarget target, Object msg) {
        Registered<?> r = registered(msg);
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null && target.player != null && mc.f_91074_.m_20148_().equals(target.player.m_20148_())) r.deliver(msg, null);
    }
}
