/*
 * Sends the team, nation and bank balances and the nation flag to the client, which copies them
 * into client-side stores. On the wire these are three 4-byte ints (12 bytes) followed by one
 * boolean. decode must read them in the same order that encode writes them.
 */
package com.ralrora.network;

import com.ralrora.client.data.ClientDataBridge;
import com.ralrora.data.client.ClientEconomyData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

public class PacketTreasuryUpdate {
    private final int teamBalance;
    private final int nationBalance;
    private final int bankBalance;
    private final boolean hasNation;

    public PacketTreasuryUpdate(int teamBalance, int nationBalance, int bankBalance, boolean hasNation) {
        this.teamBalance = teamBalance;
        this.nationBalance = nationBalance;
        this.bankBalance = bankBalance;
        this.hasNation = hasNation;
    }

    public static PacketTreasuryUpdate decode(FriendlyByteBuf buf) {
        int teamBal = buf.readInt();
        int nationBal = buf.readInt();
        int bankBal = buf.readInt();
        boolean hasNation = buf.readBoolean();
        return new PacketTreasuryUpdate(teamBal, nationBal, bankBal, hasNation);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeInt(teamBalance);
        buf.writeInt(nationBalance);
        buf.writeInt(bankBalance);
        buf.writeBoolean(hasNation);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The queued task runs on the main thread. ClientEconomyData gets all four values, while
        // ClientDataBridge is given only the team and nation balances.
        ctx.get().enqueueWork(() -> {
            ClientEconomyData.set(teamBalance, nationBalance, bankBalance, hasNation);
            ClientDataBridge.setTeamBalance(teamBalance);
            ClientDataBridge.setNationBalance(nationBalance);
        });
        // This marks the message as consumed right away, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }

    public int getTeamBalance() { return teamBalance; }
    public int getNationBalance() { return nationBalance; }
    public boolean hasNation() { return hasNation; }

    public int getBankBalance() { return bankBalance; }
}
