/*
 * Grants criteria of the mod's advancements, either to one player or to every online player whose
 * team belongs to a given nation. The nation variant resolves each player's team and hands
 * matching players to the single-player award.
 */
package com.ralrora.server;

import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;

import net.minecraft.advancements.Advancement;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

public final class AdvancementUtil {
    private AdvancementUtil() {}

    /**
     * Returns without effect on any null or blank argument, and also when no advancement exists at
     * diplomacy:<path>, so an unknown path is a no-op rather than an error.
     */
    public static void award(ServerPlayer player, String path, String criterion) {
        if (player == null || path == null || path.isBlank() || criterion == null || criterion.isBlank()) {
            return;
        }
        Advancement advancement = player.f_8924_.m_129889_()
                .m_136041_(ResourceLocation.fromNamespaceAndPath("diplomacy", path));
        if (advancement == null) {
            return;
        }
        player.m_8960_().m_135988_(advancement, criterion);
    }

    /**
     * Nation ids are compared without regard to case, so "Rome" matches a team whose nation id is
     * "rome". Players without a team or nation are skipped, and checks on path and criterion are
     * left to award.
     */
    public static void awardToNation(ServerLevel level, String nationId, String path, String criterion) {
        if (level == null || nationId == null || nationId.isBlank()) {
            return;
        }
        TeamManager tm = TeamManager.get(level);
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            Team team = tm.getTeamOf(player.m_20148_());
            if (team == null || team.getNationId() == null || !nationId.equalsIgnoreCase(team.getNationId())) {
                continue;
            }
            award(player, path, criterion);
        }
    }
}
