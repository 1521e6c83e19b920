/*
 * Carries a snapshot of 41 nation figures for a client HUD: server-wide leaders, one nation's
 * details, team and nation upkeep, science, culture, research and the upkeep timer. The sender
 * supplies every value through the constructor. encode writes them to the buffer in a fixed order,
 * and decode reads them back in that same order to rebuild an equal message. handle then passes
 * the result to ClientNationHud on the client's main thread. Every field is final, and the getters
 * only return stored values.
 */
package com.ralrora.network;

import com.ralrora.client.hud.ClientNationHud;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Immutable message: every field is set once in the constructor and never reassigned.
 */
public class PacketNationHud {

    /**
     * Fields are declared in the same order as the constructor parameters and the encode and
     * decode sequences. Keeping all four in step makes it easy to check that a new field is
     * written and read at the same position.
     */
    private final int online;
    private final int nationCount;
    private final String biggestName;
    private final int biggestClaims;
    /**
     * The three *Color ints and playerColorArgb travel as plain 32-bit ints. encode does not
     * interpret them, so whatever packing the sender used arrives unchanged.
     */
    private final int biggestColor;
    private final String richestName;
    private final int richestBalance;
    private final int richestColor;
    private final String mostOnlineName;
    private final int mostOnlineCount;
    private final int mostOnlineColor;
    /**
     * encode writes this flag and all the player* values unconditionally, and decode always
     * consumes them. The byte layout is therefore identical whether hasNation is true or false.
     */
    private final boolean hasNation;
    private final String playerNation;
    private final int playerClaims;
    private final int playerTowns;
    private final int playerMembersTotal;
    private final int playerMembersOnline;
    private final String playerLeader;
    private final int playerColorArgb;
    private final int teamUpkeepBase;
    private final int teamUpkeepMainClaims;
    private final int teamUpkeepOutpostClaims;
    private final int teamUpkeepMainRate;
    private final int teamUpkeepOutpostRate;
    private final int teamUpkeepTotal;
    private final int nationUpkeepBase;
    private final int nationUpkeepClaims;
    private final int nationUpkeepRate;
    private final int nationUpkeepTotal;
    private final int sciencePerDay;
    // Culture (per team)
    private final int townCulturePerUpkeep;
    private final int townCultureStored;
    private final int townCultureLevel;
    // Culture (per nation)
    private final int nationCulturePerUpkeep;
    private final int nationCultureStored;
    private final int nationCultureLevel;
    // Research progress
    private final String currentResearchName;
    private final int currentResearchProgress;
    private final int currentResearchCost;
    // Upkeep timer
    private final int upkeepTicksRemaining;
    private final int upkeepCycleTicks;

    /**
     * Takes all 41 values positionally in declaration order. Many neighbouring parameters are
     * ints, so swapping two of them still compiles. Callers such as decode must therefore pass
     * arguments in exactly this order.
     */
    public PacketNationHud(int online,
                           int nationCount,
                           String biggestName,
                           int biggestClaims,
                           int biggestColor,
                           String richestName,
                           int richestBalance,
                           int richestColor,
                           String mostOnlineName,
                           int mostOnlineCount,
                           int mostOnlineColor,
                           boolean hasNation,
                           String playerNation,
                           int playerClaims,
                           int playerTowns,
                           int playerMembersTotal,
                           int playerMembersOnline,
                           String playerLeader,
                           int playerColorArgb,
                           int teamUpkeepBase,
                           int teamUpkeepMainClaims,
                           int teamUpkeepOutpostClaims,
                           int teamUpkeepMainRate,
                           int teamUpkeepOutpostRate,
                           int teamUpkeepTotal,
                           int nationUpkeepBase,
                           int nationUpkeepClaims,
                           int nationUpkeepRate,
                           int nationUpkeepTotal,
                           int sciencePerDay,
                           int townCulturePerUpkeep,
                           int townCultureStored,
                           int townCultureLevel,
                           int nationCulturePerUpkeep,
                           int nationCultureStored,
                           int nationCultureLevel,
                           String currentResearchName,
                           int currentResearchProgress,
                           int currentResearchCost,
                           int upkeepTicksRemaining,
                           int upkeepCycleTicks) {
        this.online = online;
        this.nationCount = nationCount;
        this.biggestName = biggestName;
        this.biggestClaims = biggestClaims;
        this.biggestColor = biggestColor;
        this.richestName = richestName;
        this.richestBalance = richestBalance;
        this.richestColor = richestColor;
        this.mostOnlineName = mostOnlineName;
        this.mostOnlineCount = mostOnlineCount;
        this.mostOnlineColor = mostOnlineColor;
        this.hasNation = hasNation;
        this.playerNation = playerNation;
        this.playerClaims = playerClaims;
        this.playerTowns = playerTowns;
        this.playerMembersTotal = playerMembersTotal;
        this.playerMembersOnline = playerMembersOnline;
        this.playerLeader = playerLeader;
        this.playerColorArgb = playerColorArgb;
        this.teamUpkeepBase = teamUpkeepBase;
        this.teamUpkeepMainClaims = teamUpkeepMainClaims;
        this.teamUpkeepOutpostClaims = teamUpkeepOutpostClaims;
        this.teamUpkeepMainRate = teamUpkeepMainRate;
        this.teamUpkeepOutpostRate = teamUpkeepOutpostRate;
        this.teamUpkeepTotal = teamUpkeepTotal;
        this.nationUpkeepBase = nationUpkeepBase;
        this.nationUpkeepClaims = nationUpkeepClaims;
        this.nationUpkeepRate = nationUpkeepRate;
        this.nationUpkeepTotal = nationUpkeepTotal;
        this.sciencePerDay = sciencePerDay;
        this.townCulturePerUpkeep = townCulturePerUpkeep;
        this.townCultureStored = townCultureStored;
        this.townCultureLevel = townCultureLevel;
        this.nationCulturePerUpkeep = nationCulturePerUpkeep;
        this.nationCultureStored = nationCultureStored;
        this.nationCultureLevel = nationCultureLevel;
        // A null research name becomes an empty string here. As a result, encode never hands null
        // to m_130070_ for this field, and getCurrentResearchName never returns null. The other
        // five String fields are stored exactly as given.
        this.currentResearchName = currentResearchName == null ? "" : currentResearchName;
        this.currentResearchProgress = currentResearchProgress;
        this.currentResearchCost = currentResearchCost;
        this.upkeepTicksRemaining = upkeepTicksRemaining;
        this.upkeepCycleTicks = upkeepCycleTicks;
    }

    /**
     * Writes 41 values: each int as 4 bytes via writeInt, hasNation as one byte via writeBoolean,
     * and the six String fields through m_130070_. The 34 ints alone take 136 bytes. Any change to
     * this sequence must be mirrored in decode, or every later field is read from the wrong
     * offset.
     */
    public static void encode(PacketNationHud msg, FriendlyByteBuf buf) {
        buf.writeInt(msg.online);
        buf.writeInt(msg.nationCount);
        buf.m_130070_(msg.biggestName);
        buf.writeInt(msg.biggestClaims);
        buf.writeInt(msg.biggestColor);
        buf.m_130070_(msg.richestName);
        buf.writeInt(msg.richestBalance);
        buf.writeInt(msg.richestColor);
        buf.m_130070_(msg.mostOnlineName);
        buf.writeInt(msg.mostOnlineCount);
        buf.writeInt(msg.mostOnlineColor);
        // hasNation sits between the most-online block and the player block, and decode reads it
        // at the same point.
        buf.writeBoolean(msg.hasNation);
        buf.m_130070_(msg.playerNation);
        buf.writeInt(msg.playerClaims);
        buf.writeInt(msg.playerTowns);
        buf.writeInt(msg.playerMembersTotal);
        buf.writeInt(msg.playerMembersOnline);
        buf.m_130070_(msg.playerLeader);
        buf.writeInt(msg.playerColorArgb);
        buf.writeInt(msg.teamUpkeepBase);
        buf.writeInt(msg.teamUpkeepMainClaims);
        buf.writeInt(msg.teamUpkeepOutpostClaims);
        buf.writeInt(msg.teamUpkeepMainRate);
        buf.writeInt(msg.teamUpkeepOutpostRate);
        buf.writeInt(msg.teamUpkeepTotal);
        buf.writeInt(msg.nationUpkeepBase);
        buf.writeInt(msg.nationUpkeepClaims);
        buf.writeInt(msg.nationUpkeepRate);
        buf.writeInt(msg.nationUpkeepTotal);
        // sciencePerDay separates the upkeep ints from the culture ints. Because all of these are
        // ints, a misplaced write here would not fail to decode, it would only shift values into
        // the wrong fields.
        buf.writeInt(msg.sciencePerDay);
        buf.writeInt(msg.townCulturePerUpkeep);
        buf.writeInt(msg.townCultureStored);
        buf.writeInt(msg.townCultureLevel);
        buf.writeInt(msg.nationCulturePerUpkeep);
        buf.writeInt(msg.nationCultureStored);
        buf.writeInt(msg.nationCultureLevel);
        // The research name follows the six culture ints and precedes its progress and cost.
        // decode expects the string in exactly this slot.
        buf.m_130070_(msg.currentResearchName);
        buf.writeInt(msg.currentResearchProgress);
        buf.writeInt(msg.currentResearchCost);
        buf.writeInt(msg.upkeepTicksRemaining);
        buf.writeInt(msg.upkeepCycleTicks);
    }

    /**
     * Reads fields back in the order encode wrote them. Each string comes from m_130277_ in the
     * same slot where encode used m_130070_. Values are held in locals so the constructor receives
     * them positionally. If the buffer holds fewer bytes than encode produced, a read throws
     * before any message is built.
     */
    public static PacketNationHud decode(FriendlyByteBuf buf) {
        int online = buf.readInt();
        int nationCount = buf.readInt();
        String biggestName = buf.m_130277_();
        int biggestClaims = buf.readInt();
        int biggestColor = buf.readInt();
        String richestName = buf.m_130277_();
        int richestBalance = buf.readInt();
        int richestColor = buf.readInt();
        String mostOnlineName = buf.m_130277_();
        int mostOnlineCount = buf.readInt();
        int mostOnlineColor = buf.readInt();
        boolean hasNation = buf.readBoolean();
        String playerNation = buf.m_130277_();
        int playerClaims = buf.readInt();
        int playerTowns = buf.readInt();
        int playerMembersTotal = buf.readInt();
        int playerMembersOnline = buf.readInt();
        String playerLeader = buf.m_130277_();
        int playerColorArgb = buf.readInt();
        int teamUpkeepBase = buf.readInt();
        int teamUpkeepMainClaims = buf.readInt();
        int teamUpkeepOutpostClaims = buf.readInt();
        int teamUpkeepMainRate = buf.readInt();
        int teamUpkeepOutpostRate = buf.readInt();
        int teamUpkeepTotal = buf.readInt();
        int nationUpkeepBase = buf.readInt();
        int nationUpkeepClaims = buf.readInt();
        int nationUpkeepRate = buf.readInt();
        int nationUpkeepTotal = buf.readInt();
        int sciencePerDay = buf.readInt();
        int townCulturePerUpkeep = buf.readInt();
        int townCultureStored = buf.readInt();
        int townCultureLevel = buf.readInt();
        int nationCulturePerUpkeep = buf.readInt();
        int nationCultureStored = buf.readInt();
        int nationCultureLevel = buf.readInt();
        String currentResearchName = buf.m_130277_();
        int currentResearchProgress = buf.readInt();
        int currentResearchCost = buf.readInt();
        int upkeepTicksRemaining = buf.readInt();
        int upkeepCycleTicks = buf.readInt();
        // Passing the decoded research name through the constructor applies the same null-to-empty
        // rule on the receiving side.
        return new PacketNationHud(
                online,
                nationCount,
                biggestName,
                biggestClaims,
                biggestColor,
                richestName,
                richestBalance,
                richestColor,
                mostOnlineName,
                mostOnlineCount,
                mostOnlineColor,
                hasNation,
                playerNation,
                playerClaims,
                playerTowns,
                playerMembersTotal,
                playerMembersOnline,
                playerLeader,
                playerColorArgb,
                teamUpkeepBase,
                teamUpkeepMainClaims,
                teamUpkeepOutpostClaims,
                teamUpkeepMainRate,
                teamUpkeepOutpostRate,
                teamUpkeepTotal,
                nationUpkeepBase,
                nationUpkeepClaims,
                nationUpkeepRate,
                nationUpkeepTotal,
                sciencePerDay,
                townCulturePerUpkeep,
                townCultureStored,
                townCultureLevel,
                nationCulturePerUpkeep,
                nationCultureStored,
                nationCultureLevel,
                currentResearchName,
                currentResearchProgress,
                currentResearchCost,
                upkeepTicksRemaining,
                upkeepCycleTicks
        );
    }

    /**
     * The handler is invoked off the main thread, so the HUD update is queued with enqueueWork.
     * unsafeRunWhenOn with Dist.CLIENT runs the inner lambda only on a physical client. The nested
     * suppliers defer touching ClientHandler until that check passes, so a dedicated server never
     * loads ClientNationHud.
     */
    public static void handle(PacketNationHud msg, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.apply(msg)));
        // Marks the packet handled immediately, independent of when the queued work runs or
        // whether it does anything on this side.
        ctx.get().setPacketHandled(true);
    }

    /**
     * Plain accessors: each returns the decoded value with no defaults, clamping or range checks.
     */
    public int getOnline() {
        return online;
    }

    public int getNationCount() {
        return nationCount;
    }

    public String getBiggestName() {
        return biggestName;
    }

    public int getBiggestClaims() {
        return biggestClaims;
    }

    public int getBiggestColor() {
        return biggestColor;
    }

    public String getRichestName() {
        return richestName;
    }

    public int getRichestBalance() {
        return richestBalance;
    }

    public int getRichestColor() {
        return richestColor;
    }

    public String getMostOnlineName() {
        return mostOnlineName;
    }

    public int getMostOnlineCount() {
        return mostOnlineCount;
    }

    public int getMostOnlineColor() {
        return mostOnlineColor;
    }

    /**
     * The player* accessors return whatever was sent regardless of this flag.
     */
    public boolean hasNation() {
        return hasNation;
    }

    public String getPlayerNation() {
        return playerNation;
    }

    public int getPlayerClaims() {
        return playerClaims;
    }

    public int getPlayerTowns() {
        return playerTowns;
    }

    public int getPlayerMembersTotal() {
        return playerMembersTotal;
    }

    public int getPlayerMembersOnline() {
        return playerMembersOnline;
    }

    public String getPlayerLeader() {
        return playerLeader;
    }

    public int getPlayerColorArgb() {
        return playerColorArgb;
    }

    public int getTeamUpkeepBase() {
        return teamUpkeepBase;
    }

    public int getTeamUpkeepMainClaims() {
        return teamUpkeepMainClaims;
    }

    public int getTeamUpkeepOutpostClaims() {
        return teamUpkeepOutpostClaims;
    }

    public int getTeamUpkeepMainRate() {
        return teamUpkeepMainRate;
    }

    public int getTeamUpkeepOutpostRate() {
        return teamUpkeepOutpostRate;
    }

    public int getTeamUpkeepTotal() {
        return teamUpkeepTotal;
    }

    public int getNationUpkeepBase() {
        return nationUpkeepBase;
    }

    public int getNationUpkeepClaims() {
        return nationUpkeepClaims;
    }

    public int getNationUpkeepRate() {
        return nationUpkeepRate;
    }

    public int getNationUpkeepTotal() {
        return nationUpkeepTotal;
    }

    /**
     * Returned as sent; this class does not derive it from the other fields.
     */
    public int getSciencePerDay() {
        return sciencePerDay;
    }

    public int getTownCulturePerUpkeep() {
        return townCulturePerUpkeep;
    }
    public int getTownCultureStored() {
        return townCultureStored;
    }
    public int getTownCultureLevel() {
        return townCultureLevel;
    }
    public int getNationCulturePerUpkeep() {
        return nationCulturePerUpkeep;
    }
    public int getNationCultureStored() {
        return nationCultureStored;
    }
    public int getNationCultureLevel() {
        return nationCultureLevel;
    }
    /**
     * Never returns null, because the constructor replaces null with an empty string.
     */
    public String getCurrentResearchName() {
        return currentResearchName;
    }
    public int getCurrentResearchProgress() {
        return currentResearchProgress;
    }
    public int getCurrentResearchCost() {
        return currentResearchCost;
    }
    public int getUpkeepTicksRemaining() {
        return upkeepTicksRemaining;
    }
    /**
     * Returned as received; a zero cycle length reaches callers unchanged.
     */
    public int getUpkeepCycleTicks() {
        return upkeepCycleTicks;
    }

    /**
     * Holder that isolates the reference to ClientNationHud. handle reaches apply only inside the
     * Dist.CLIENT branch, so this class is loaded only on the client.
     */
    private static final class ClientHandler {
        private static void apply(PacketNationHud msg) {
            ClientNationHud.apply(msg);
        }
    }
}
