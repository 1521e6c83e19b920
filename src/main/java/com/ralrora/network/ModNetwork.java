/*
 * Owns one Forge SimpleChannel named "main" under the mod id and gives each packet class a numeric
 * id. register walks a fixed list of 63 packet classes, pairing each class with its static encode,
 * decode and handle methods and numbering them from 0 in list order. sendToPlayer then pushes a
 * packet object through CHANNEL to a single player's connection. A message's wire id is its
 * position in the list, so client and server must register the same list in the same order before
 * any packet is sent or received.
 */
package com.ralrora.network;

import com.ralrora.DiplomacyMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/**
 * The mod's one network channel; every packet of this package is registered on it in both
 * directions.
 */
public final class ModNetwork {
    /**
     * Version string exchanged during the handshake. Both acceptance checks below are
     * PROTOCOL::equals, so a peer reporting any other string, such as "2", fails the check. A side
     * without this channel reports Forge's absent marker, which also fails equals, so the channel
     * has to exist on both client and server.
     */
    private static final String PROTOCOL = "1";
    /**
     * The lambda supplies this side's version. The third argument judges the version a server
     * reports to a client, and the fourth judges the version a client reports to a server; both
     * require an exact match with PROTOCOL.
     */
    public static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
            ResourceLocation.fromNamespaceAndPath(DiplomacyMod.MODID, "main"),
            () -> PROTOCOL, PROTOCOL::equals, PROTOCOL::equals);

    /**
     * The class holds only the static channel and helpers, so it is never instantiated.
     */
    private ModNetwork() {
    }

    /**
     * Each call binds a class to three methods: encode writes its fields to the buffer, decode
     * reads them back in the same order, and handle runs on receipt. Direction is decided inside
     * each class rather than here. For example, PacketCheckInDeskInfo acts only on the client,
     * while PacketCheckInDeskRequest reads the sending server player.
     */
    public static void register() {
        // Post-increment passes the current value and then advances it, so the first class gets 0,
        // the second 1, and so on. Inserting a class in the middle shifts every later id up by
        // one.
        int id = 0;
        // Id 0. The classes are listed in alphabetical order of class name, and that listing order
        // alone fixes each id.
        CHANNEL.registerMessage(id++, PacketBeginHotelRoomCreationRequest.class, PacketBeginHotelRoomCreationRequest::encode, PacketBeginHotelRoomCreationRequest::decode, PacketBeginHotelRoomCreationRequest::handle);
        // The check-in desk packets take ids 1 to 3. The rent request and the plain request both
        // answer with a PacketCheckInDeskInfo, so all three must be registered for the desk to
        // work.
        CHANNEL.registerMessage(id++, PacketCheckInDeskInfo.class, PacketCheckInDeskInfo::encode, PacketCheckInDeskInfo::decode, PacketCheckInDeskInfo::handle);
        CHANNEL.registerMessage(id++, PacketCheckInDeskRentRequest.class, PacketCheckInDeskRentRequest::encode, PacketCheckInDeskRentRequest::decode, PacketCheckInDeskRentRequest::handle);
        CHANNEL.registerMessage(id++, PacketCheckInDeskRequest.class, PacketCheckInDeskRequest::encode, PacketCheckInDeskRequest::decode, PacketCheckInDeskRequest::handle);
        CHANNEL.registerMessage(id++, PacketCityStateDirectoryRequest.class, PacketCityStateDirectoryRequest::encode, PacketCityStateDirectoryRequest::decode, PacketCityStateDirectoryRequest::handle);
        CHANNEL.registerMessage(id++, PacketCityStateDirectorySync.class, PacketCityStateDirectorySync::encode, PacketCityStateDirectorySync::decode, PacketCityStateDirectorySync::handle);
        CHANNEL.registerMessage(id++, PacketCityStateRequest.class, PacketCityStateRequest::encode, PacketCityStateRequest::decode, PacketCityStateRequest::handle);
        CHANNEL.registerMessage(id++, PacketCityStateUpdate.class, PacketCityStateUpdate::encode, PacketCityStateUpdate::decode, PacketCityStateUpdate::handle);
        CHANNEL.registerMessage(id++, PacketCouncilAction.class, PacketCouncilAction::encode, PacketCouncilAction::decode, PacketCouncilAction::handle);
        CHANNEL.registerMessage(id++, PacketCouncilInfo.class, PacketCouncilInfo::encode, PacketCouncilInfo::decode, PacketCouncilInfo::handle);
        CHANNEL.registerMessage(id++, PacketCouncilInfoRequest.class, PacketCouncilInfoRequest::encode, PacketCouncilInfoRequest::decode, PacketCouncilInfoRequest::handle);
        CHANNEL.registerMessage(id++, PacketCultureRequest.class, PacketCultureRequest::encode, PacketCultureRequest::decode, PacketCultureRequest::handle);
        CHANNEL.registerMessage(id++, PacketCultureSync.class, PacketCultureSync::encode, PacketCultureSync::decode, PacketCultureSync::handle);
        CHANNEL.registerMessage(id++, PacketHotelManagementEvictRequest.class, PacketHotelManagementEvictRequest::encode, PacketHotelManagementEvictRequest::decode, PacketHotelManagementEvictRequest::handle);
        CHANNEL.registerMessage(id++, PacketHotelManagementInfo.class, PacketHotelManagementInfo::encode, PacketHotelManagementInfo::decode, PacketHotelManagementInfo::handle);
        CHANNEL.registerMessage(id++, PacketHotelManagementRequest.class, PacketHotelManagementRequest::encode, PacketHotelManagementRequest::decode, PacketHotelManagementRequest::handle);
        CHANNEL.registerMessage(id++, PacketInfrastructureRequest.class, PacketInfrastructureRequest::encode, PacketInfrastructureRequest::decode, PacketInfrastructureRequest::handle);
        CHANNEL.registerMessage(id++, PacketInfrastructureSync.class, PacketInfrastructureSync::encode, PacketInfrastructureSync::decode, PacketInfrastructureSync::handle);
        CHANNEL.registerMessage(id++, PacketMcaTownNpcRequest.class, PacketMcaTownNpcRequest::encode, PacketMcaTownNpcRequest::decode, PacketMcaTownNpcRequest::handle);
        CHANNEL.registerMessage(id++, PacketMcaTownNpcSync.class, PacketMcaTownNpcSync::encode, PacketMcaTownNpcSync::decode, PacketMcaTownNpcSync::handle);
        CHANNEL.registerMessage(id++, PacketNationHud.class, PacketNationHud::encode, PacketNationHud::decode, PacketNationHud::handle);
        CHANNEL.registerMessage(id++, PacketNationUpdate.class, PacketNationUpdate::encode, PacketNationUpdate::decode, PacketNationUpdate::handle);
        CHANNEL.registerMessage(id++, PacketNewsDeskAction.class, PacketNewsDeskAction::encode, PacketNewsDeskAction::decode, PacketNewsDeskAction::handle);
        CHANNEL.registerMessage(id++, PacketNewsDeskInfo.class, PacketNewsDeskInfo::encode, PacketNewsDeskInfo::decode, PacketNewsDeskInfo::handle);
        CHANNEL.registerMessage(id++, PacketNewsDeskRequest.class, PacketNewsDeskRequest::encode, PacketNewsDeskRequest::decode, PacketNewsDeskRequest::handle);
        CHANNEL.registerMessage(id++, PacketOpenGazette.class, PacketOpenGazette::encode, PacketOpenGazette::decode, PacketOpenGazette::handle);
        // PacketOpenScreen is the 27th entry and so gets id 26. The news blocks and the management
        // book send it with a screen key such as "NEWS_STAND" or "HOTEL_MANAGEMENT".
        CHANNEL.registerMessage(id++, PacketOpenScreen.class, PacketOpenScreen::encode, PacketOpenScreen::decode, PacketOpenScreen::handle);
        CHANNEL.registerMessage(id++, PacketPolicyActivate.class, PacketPolicyActivate::encode, PacketPolicyActivate::decode, PacketPolicyActivate::handle);
        CHANNEL.registerMessage(id++, PacketPolicyCharterGrant.class, PacketPolicyCharterGrant::encode, PacketPolicyCharterGrant::decode, PacketPolicyCharterGrant::handle);
        CHANNEL.registerMessage(id++, PacketPolicyDeactivate.class, PacketPolicyDeactivate::encode, PacketPolicyDeactivate::decode, PacketPolicyDeactivate::handle);
        CHANNEL.registerMessage(id++, PacketPolicyRequest.class, PacketPolicyRequest::encode, PacketPolicyRequest::decode, PacketPolicyRequest::handle);
        CHANNEL.registerMessage(id++, PacketPolicySync.class, PacketPolicySync::encode, PacketPolicySync::decode, PacketPolicySync::handle);
        CHANNEL.registerMessage(id++, PacketShopListingAction.class, PacketShopListingAction::encode, PacketShopListingAction::decode, PacketShopListingAction::handle);
        CHANNEL.registerMessage(id++, PacketShopListingRequest.class, PacketShopListingRequest::encode, PacketShopListingRequest::decode, PacketShopListingRequest::handle);
        CHANNEL.registerMessage(id++, PacketShopListingSync.class, PacketShopListingSync::encode, PacketShopListingSync::decode, PacketShopListingSync::handle);
        CHANNEL.registerMessage(id++, PacketStatsRequest.class, PacketStatsRequest::encode, PacketStatsRequest::decode, PacketStatsRequest::handle);
        CHANNEL.registerMessage(id++, PacketStatsUpdate.class, PacketStatsUpdate::encode, PacketStatsUpdate::decode, PacketStatsUpdate::handle);
        CHANNEL.registerMessage(id++, PacketSyncClaims.class, PacketSyncClaims::encode, PacketSyncClaims::decode, PacketSyncClaims::handle);
        CHANNEL.registerMessage(id++, PacketSyncNations.class, PacketSyncNations::encode, PacketSyncNations::decode, PacketSyncNations::handle);
        CHANNEL.registerMessage(id++, PacketSyncPlots.class, PacketSyncPlots::encode, PacketSyncPlots::decode, PacketSyncPlots::handle);
        CHANNEL.registerMessage(id++, PacketSyncTeams.class, PacketSyncTeams::encode, PacketSyncTeams::decode, PacketSyncTeams::handle);
        CHANNEL.registerMessage(id++, PacketSyncWarProposals.class, PacketSyncWarProposals::encode, PacketSyncWarProposals::decode, PacketSyncWarProposals::handle);
        CHANNEL.registerMessage(id++, PacketTeamUpdate.class, PacketTeamUpdate::encode, PacketTeamUpdate::decode, PacketTeamUpdate::handle);
        CHANNEL.registerMessage(id++, PacketTechnologyCharterGrant.class, PacketTechnologyCharterGrant::encode, PacketTechnologyCharterGrant::decode, PacketTechnologyCharterGrant::handle);
        CHANNEL.registerMessage(id++, PacketTechnologyChoose.class, PacketTechnologyChoose::encode, PacketTechnologyChoose::decode, PacketTechnologyChoose::handle);
        CHANNEL.registerMessage(id++, PacketTechnologyRequest.class, PacketTechnologyRequest::encode, PacketTechnologyRequest::decode, PacketTechnologyRequest::handle);
        CHANNEL.registerMessage(id++, PacketTechnologySync.class, PacketTechnologySync::encode, PacketTechnologySync::decode, PacketTechnologySync::handle);
        CHANNEL.registerMessage(id++, PacketTownCulturePolicyActivate.class, PacketTownCulturePolicyActivate::encode, PacketTownCulturePolicyActivate::decode, PacketTownCulturePolicyActivate::handle);
        CHANNEL.registerMessage(id++, PacketTownCulturePolicyDeactivate.class, PacketTownCulturePolicyDeactivate::encode, PacketTownCulturePolicyDeactivate::decode, PacketTownCulturePolicyDeactivate::handle);
        CHANNEL.registerMessage(id++, PacketTownCulturePolicyRequest.class, PacketTownCulturePolicyRequest::encode, PacketTownCulturePolicyRequest::decode, PacketTownCulturePolicyRequest::handle);
        CHANNEL.registerMessage(id++, PacketTownCulturePolicySync.class, PacketTownCulturePolicySync::encode, PacketTownCulturePolicySync::decode, PacketTownCulturePolicySync::handle);
        CHANNEL.registerMessage(id++, PacketTownDirectorySync.class, PacketTownDirectorySync::encode, PacketTownDirectorySync::decode, PacketTownDirectorySync::handle);
        CHANNEL.registerMessage(id++, PacketTreasuryUpdate.class, PacketTreasuryUpdate::encode, PacketTreasuryUpdate::decode, PacketTreasuryUpdate::handle);
        CHANNEL.registerMessage(id++, PacketWarChatLine.class, PacketWarChatLine::encode, PacketWarChatLine::decode, PacketWarChatLine::handle);
        CHANNEL.registerMessage(id++, PacketWarChatSend.class, PacketWarChatSend::encode, PacketWarChatSend::decode, PacketWarChatSend::handle);
        CHANNEL.registerMessage(id++, PacketWarDeclare.class, PacketWarDeclare::encode, PacketWarDeclare::decode, PacketWarDeclare::handle);
        CHANNEL.registerMessage(id++, PacketWarHud.class, PacketWarHud::encode, PacketWarHud::decode, PacketWarHud::handle);
        CHANNEL.registerMessage(id++, PacketWarOutcome.class, PacketWarOutcome::encode, PacketWarOutcome::decode, PacketWarOutcome::handle);
        CHANNEL.registerMessage(id++, PacketWarProposalVote.class, PacketWarProposalVote::encode, PacketWarProposalVote::decode, PacketWarProposalVote::handle);
        CHANNEL.registerMessage(id++, PacketWarTerms.class, PacketWarTerms::encode, PacketWarTerms::decode, PacketWarTerms::handle);
        CHANNEL.registerMessage(id++, PacketWarTermsAction.class, PacketWarTermsAction::encode, PacketWarTermsAction::decode, PacketWarTermsAction::handle);
        CHANNEL.registerMessage(id++, PacketWarTermsRequest.class, PacketWarTermsRequest::encode, PacketWarTermsRequest::decode, PacketWarTermsRequest::handle);
        // Last entry, id 62. A class appended after it would take id 63.
        CHANNEL.registerMessage(id++, PacketWarUpdate.class, PacketWarUpdate::encode, PacketWarUpdate::decode, PacketWarUpdate::handle);
    }

    /**
     * Generic so that any registered packet object can be passed, since the channel looks up the
     * id by the object's class when sending. The callers in these files reach it only after
     * narrowing the user to a ServerPlayer.
     */
    public static <M> void sendToPlayer(M packet, ServerPlayer player) {
        // PLAYER.with takes a supplier of the target and delivers to that one player's connection
        // only.
        CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), packet);
    }
}
