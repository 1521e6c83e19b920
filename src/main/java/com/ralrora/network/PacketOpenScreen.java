/*
 * Opens a client screen chosen by a string key sent from the server. The key is the packet's only
 * field and is written and read as a single string. handle queues the work, and on the client
 * distribution only, ClientHandler maps the key to a screen and reports the outcome to the local
 * player. Unknown keys open nothing and produce an error message instead of the confirmation.
 */
package com.ralrora.network;

import com.ralrora.client.gui.NationScreen;
import com.ralrora.client.gui.TownScreen;
import com.ralrora.client.gui.TreasuryScreen;
import com.ralrora.client.gui.WarScreen;
import com.ralrora.client.gui.hospitality.CheckInDeskScreen;
import com.ralrora.client.gui.hospitality.HotelManagementScreen;
import com.ralrora.client.gui.hospitality.ShopInventoryScreen;
import com.ralrora.client.gui.hospitality.ShopManagementScreen;
import com.ralrora.client.gui.hospitality.ShopSalesScreen;
import com.ralrora.client.gui.lore.NewsDeskScreen;
import com.ralrora.client.gui.policy.CouncilArchiveScreen;
import com.ralrora.client.gui.policy.CouncilDeskScreen;
import com.ralrora.client.gui.policy.CouncilRostrumScreen;
import com.ralrora.client.gui.policy.PolicyScreen;
import com.ralrora.client.gui.policy.PollingStationScreen;
import com.ralrora.client.gui.tech.TechnologyScreen;
import com.ralrora.client.gui.town.TownPolicyScreen;
import com.ralrora.client.gui.town.TownTechnologyScreen;
import com.ralrora.technology.TechScope;

import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class PacketOpenScreen {
    private final String key;

    public PacketOpenScreen(String key) {
        this.key = key;
    }

    public static void encode(PacketOpenScreen msg, FriendlyByteBuf buf) {
        buf.m_130070_(msg.key);
    }

    public static PacketOpenScreen decode(FriendlyByteBuf buf) {
        return new PacketOpenScreen(buf.m_130277_());
    }

    public static void handle(PacketOpenScreen msg, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context context = ctx.get();
        // DistExecutor runs ClientHandler only on the client distribution, so the screen classes
        // it references are reached only there.
        context.enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> ClientHandler.openScreen(msg)));
        context.setPacketHandled(true);
    }

    private static final class ClientHandler {
        private static void openScreen(PacketOpenScreen msg) {
            Minecraft mc = Minecraft.m_91087_();
            // The local player must exist because both outcome messages are sent through
            // mc.f_91074_; without it the packet is ignored.
            if (mc == null || mc.f_91074_ == null) return;
            // Every case except default assigns label before control reaches the confirmation
            // message, which Java requires for the read after the switch.
            String label;
            switch (msg.key) {
                // Several keys are aliases. TOWN and TEAM share TownScreen, and HOTEL_SETUP and
                // HOTEL_MANAGEMENT share HotelManagementScreen. POLICIES and POLICY_NATION both
                // open PolicyScreen but with different labels.
                case "TOWN", "TEAM" -> { mc.m_91152_(new TownScreen()); label = "Town"; }
                // NATION and TREASURY reuse the raw key as the label, so the message reads, for
                // example, Opened NATION screen.
                case "NATION" -> { mc.m_91152_(new NationScreen()); label = msg.key; }
                case "TREASURY" -> { mc.m_91152_(new TreasuryScreen()); label = msg.key; }
                case "HOTEL_SETUP", "HOTEL_MANAGEMENT" -> { mc.m_91152_(new HotelManagementScreen()); label = "Hotel Management"; }
                case "CHECK_IN_DESK" -> { mc.m_91152_(new CheckInDeskScreen()); label = "Check-In Desk"; }
                case "SHOP_MANAGEMENT" -> { mc.m_91152_(new ShopManagementScreen()); label = "Shop Management"; }
                case "SHOP_INVENTORY" -> { mc.m_91152_(new ShopInventoryScreen()); label = "Shop Inventory"; }
                case "SHOP_SALES" -> { mc.m_91152_(new ShopSalesScreen()); label = "Shop Sales"; }
                case "POLLING_STATION" -> { mc.m_91152_(new PollingStationScreen()); label = "Polling Station"; }
                case "COUNCIL_ROSTRUM" -> { mc.m_91152_(new CouncilRostrumScreen()); label = "Council Rostrum"; }
                case "COUNCIL_DESK" -> { mc.m_91152_(new CouncilDeskScreen()); label = "Council Desk"; }
                case "COUNCIL_ARCHIVE" -> { mc.m_91152_(new CouncilArchiveScreen()); label = "Council Archive"; }
                // Uses the same screen class as COUNCIL_ARCHIVE, built with its constructor flag
                // set to true.
                case "COUNCIL_NOTICE_BOARD" -> { mc.m_91152_(new CouncilArchiveScreen(true)); label = "Council Notice Board"; }
                case "WAR_MENU" -> { mc.m_91152_(new WarScreen()); label = "War Menu"; }
                case "POLICIES" -> { mc.m_91152_(new PolicyScreen()); label = "Policies"; }
                case "TECH_TOWN" -> { mc.m_91152_(new TownTechnologyScreen()); label = "Town Technology"; }
                case "TECH_NATION" -> { mc.m_91152_(new TechnologyScreen(TechScope.NATION)); label = "Nation Technology"; }
                case "POLICY_TOWN" -> { mc.m_91152_(new TownPolicyScreen()); label = "Town Policies"; }
                case "POLICY_NATION" -> { mc.m_91152_(new PolicyScreen()); label = "Nation Policies"; }
                // The four news keys share NewsDeskScreen and differ only in the DeskMode passed
                // in.
                case "NEWS_PRESS" -> { mc.m_91152_(new NewsDeskScreen(NewsDeskScreen.DeskMode.PRESS)); label = "Press Desk"; }
                case "NEWS_PRINTING" -> { mc.m_91152_(new NewsDeskScreen(NewsDeskScreen.DeskMode.PRINTING)); label = "Printing Press"; }
                case "NEWS_ARCHIVE" -> { mc.m_91152_(new NewsDeskScreen(NewsDeskScreen.DeskMode.ARCHIVE)); label = "Archive Terminal"; }
                case "NEWS_STAND" -> { mc.m_91152_(new NewsDeskScreen(NewsDeskScreen.DeskMode.STAND)); label = "News Stand"; }
                // Returns early so the Opened message below is not also sent for an unrecognised
                // key.
                default -> {
                    mc.f_91074_.m_5661_(Component.m_237113_("[Diplomacy] Unknown screen: " + msg.key), true);
                    return;
                }
            }
            mc.f_91074_.m_5661_(Component.m_237113_("[Diplomacy] Opened " + label + " screen"), true);
        }
    }
}
