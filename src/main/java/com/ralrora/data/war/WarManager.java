/*
 * Persists the active wars and pending war proposals as one saved-data object, obtained through
 * get under DATA_NAME. Lookups scan the lists in insertion order and return the first match.
 * proposeWar allows one proposal per initiating nation, startWar allows one war per pair of
 * nations, and each mutating method calls m_77762_ after its change. m_7176_ writes both lists
 * under activeWars and activeProposals, the same keys load reads back.
 */
package com.ralrora.data.war;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

public class WarManager extends SavedData {
    private static final String DATA_NAME = "diplomacy_war_data";
    private final List<War> activeWars = new ArrayList<>();
    private final List<WarDeclarationVote> activeProposals = new ArrayList<>();

    public static WarManager get(ServerLevel level) {
        // Supplies WarManager::load to rebuild from a saved tag and WarManager::new for an empty
        // manager.
        return level.m_8895_().m_164861_(WarManager::load, WarManager::new, DATA_NAME);
    }

    /**
     * Both list getters return the lists themselves; edits made through them do not call m_77762_.
     */
    public List<War> getActiveWars() {
        return activeWars;
    }

    public List<WarDeclarationVote> getActiveProposals() {
        return activeProposals;
    }

    /**
     * Matches on the initiator only, ignoring case; a nation that is only the target of a proposal
     * is not found here.
     */
    public Optional<WarDeclarationVote> getProposalFor(String nationId) {
        return activeProposals.stream().filter(p -> p.getInitiatingNationId().equalsIgnoreCase(nationId)).findFirst();
    }

    public void proposeWar(String initiatingNationId, String targetNationId, WarType warType, Set<String> memberTowns) {
        proposeWar(initiatingNationId, targetNationId, warType, warType == null ? WarType.SKIRMISH.id() : warType.id(), memberTowns);
    }

    public void proposeWar(String initiatingNationId, String targetNationId, WarType warType, String warTypeId, Set<String> memberTowns) {
        // A second proposal from the same nation is dropped without notice, even when it names a
        // different target.
        if (getProposalFor(initiatingNationId).isPresent()) return; // Already has a proposal
        activeProposals.add(new WarDeclarationVote(initiatingNationId, targetNationId, warType, warTypeId, memberTowns));
        m_77762_();
    }

    public void removeProposal(String nationId) {
        // Removes every proposal by that initiator and calls m_77762_ even when nothing was
        // removed.
        activeProposals.removeIf(p -> p.getInitiatingNationId().equalsIgnoreCase(nationId));
        m_77762_();
    }

    public Optional<War> getWarBetween(String nationA, String nationB) {
        // Argument order does not matter because both ids go through isParticipant; if nationA
        // equals nationB, any war involving that nation matches.
        return activeWars.stream()
                .filter(w -> w.isParticipant(nationA) && w.isParticipant(nationB))
                .findFirst();
    }

    public Optional<War> getActiveWarFor(String nationId) {
        // When a nation is in several wars, only the earliest added one is returned.
        return activeWars.stream()
                .filter(w -> w.isParticipant(nationId))
                .findFirst();
    }

    public void startWar(String attackerId, String defenderId) {
        startWar(attackerId, defenderId, WarType.SKIRMISH);
    }

    public void startWar(String attackerId, String defenderId, WarType warType) {
        startWar(attackerId, defenderId, warType, warType == null ? WarType.SKIRMISH.id() : warType.id());
    }

    public void startWar(String attackerId, String defenderId, WarType warType, String warTypeId) {
        // No new war is created if the two nations already fight each other, in either role.
        if (getWarBetween(attackerId, defenderId).isPresent()) return;
        activeWars.add(new War(attackerId, defenderId, warType, warTypeId));
        m_77762_();
    }

    public void endWar(War war) {
        // Removal uses equals, which War does not override, so the same instance must be passed.
        activeWars.remove(war);
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (War war : activeWars) {
            list.add(war.toNBT());
        }
        tag.m_128365_("activeWars", list);
        
        ListTag propList = new ListTag();
        for (WarDeclarationVote prop : activeProposals) {
            propList.add(prop.toNBT());
        }
        tag.m_128365_("activeProposals", propList);
        return tag;
    }

    public static WarManager load(CompoundTag tag) {
        // Each list is read only when its key exists, so a tag without one leaves that list empty.
        WarManager wm = new WarManager();
        if (tag.m_128441_("activeWars")) {
            ListTag list = tag.m_128437_("activeWars", 10);
            for (int i = 0; i < list.size(); i++) {
                wm.activeWars.add(War.fromNBT(list.m_128728_(i)));
            }
        }
        if (tag.m_128441_("activeProposals")) {
            ListTag list = tag.m_128437_("activeProposals", 10);
            for (int i = 0; i < list.size(); i++) {
                wm.activeProposals.add(WarDeclarationVote.fromNBT(list.m_128728_(i)));
            }
        }
        return wm;
    }
}
