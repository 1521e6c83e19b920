/*
 * Sends a player's surrender action from the client to the server. OFFER also carries an offer
 * type string, while ACCEPT and REJECT carry nothing more. handle calls the matching
 * WarTermsService method on the main thread.
 */
package com.ralrora.network;

import com.ralrora.server.war.WarTermsService;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkEvent;

public class PacketWarTermsAction {
    public enum Action {
        OFFER, ACCEPT, REJECT
    }

    private final Action action;
    private final String offerType;

    public PacketWarTermsAction(Action action) {
        this(action, "");
    }

    /**
     * A null action becomes OFFER and a null type becomes "", so encode never reads a null field.
     */
    public PacketWarTermsAction(Action action, String offerType) {
        this.action = action == null ? Action.OFFER : action;
        this.offerType = offerType == null ? "" : offerType;
    }

    public static void encode(PacketWarTermsAction msg, FriendlyByteBuf buf) {
        // The action is sent as its enum ordinal, so reordering the Action constants changes which
        // action a given number decodes to.
        buf.writeInt(msg.action.ordinal());
        // Only offers carry an offer type
        if (msg.action == Action.OFFER) {
            buf.m_130070_(msg.offerType);
        }
    }

    public static PacketWarTermsAction decode(FriendlyByteBuf buf) {
        int ord = buf.readInt();
        Action action = Action.OFFER;
        // An ordinal outside the enum's range falls back to OFFER, and a string is then read just
        // as for a real offer. Ordinal 1 gives ACCEPT, and no string is read.
        if (ord >= 0 && ord < Action.values().length) {
            action = Action.values()[ord];
        }
        String offerType = "";
        if (action == Action.OFFER) {
            offerType = buf.m_130277_();
        }
        return new PacketWarTermsAction(action, offerType);
    }

    public static void handle(PacketWarTermsAction msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer player = ctx.get().getSender();
            // getSender is null when the packet did not come from a player connection, and the
            // action is then dropped.
            if (player == null) return;
            if (msg.action == Action.OFFER) {
                WarTermsService.handleOfferSurrender(player, msg.offerType);
            } else if (msg.action == Action.ACCEPT) {
                WarTermsService.handleAcceptSurrender(player);
            } else if (msg.action == Action.REJECT) {
                WarTermsService.handleDenySurrender(player);
            }
        });
        ctx.get().setPacketHandled(true);
    }
}
