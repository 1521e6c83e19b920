/*
 * Lists MCA NPCs near a town without MCA being a compile-time dependency. collectTownNpcs picks an
 * anchor position for the town and scans the entities in a box around it. It keeps those that
 * isMcaNpc accepts and turns each into an NpcView, whose role comes from readRole's reflective
 * lookups. Results are sorted nearest first and capped at maxEntries.
 */
package com.ralrora.compat;

import com.ralrora.data.Team;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.fml.ModList;

public final class McaCompat {
    private static final String MODID = "mca";

    private McaCompat() {}

    public static boolean isLoaded() {
        return ModList.get().isLoaded(MODID);
    }

    public static List<NpcView> collectTownNpcs(ServerLevel level, Team town, int radius, int maxEntries) {
        if (!isLoaded() || level == null || town == null) return List.of();
        BlockPos anchor = town.getCapitalBlock();
        // A town without a capital block falls back to a position built from its home chunk at
        // height 64; if neither exists, the method returns an empty list.
        if (anchor == null && town.getHomeChunk() != null) {
            anchor = new BlockPos(town.getHomeChunk().m_151390_(), 64, town.getHomeChunk().m_151393_());
        }
        if (anchor == null) return List.of();
        // The radius is raised to at least 16, so radius 10 gives r = 16 and a middle extent of 8.
        double r = Math.max(16, radius);
        AABB box = new AABB(anchor).m_82377_(r, r * 0.5D, r);

        List<NpcView> out = new ArrayList<>();
        for (Entity entity : level.m_45933_(null, box)) {
            if (!isMcaNpc(entity)) continue;
            String name = entity.m_7755_().getString();
            // A blank name is replaced by the string form of the m_6095_ value, which is also
            // readRole's fallback.
            if (name == null || name.isBlank()) name = entity.m_6095_().toString();
            String role = readRole(entity);
            // Distance is the rounded square root of the m_123331_ value against the anchor,
            // stored as a whole number.
            int distance = (int) Math.round(Math.sqrt(entity.m_20183_().m_123331_(anchor)));
            out.add(new NpcView(name, role, distance, entity.m_20183_().m_123341_(), entity.m_20183_().m_123342_(), entity.m_20183_().m_123343_()));
        }

        // Ties in distance are broken by name, ignoring case.
        out.sort(Comparator.comparingInt(NpcView::distanceBlocks).thenComparing(NpcView::name, String.CASE_INSENSITIVE_ORDER));
        // The sublist is copied, so the result does not share storage with the full list;
        // maxEntries 0 yields an empty list.
        if (out.size() > maxEntries) return new ArrayList<>(out.subList(0, maxEntries));
        return out;
    }

    // MCA entities are recognised by their class name, since MCA is not a compile-time dependency.
    private static boolean isMcaNpc(Entity entity) {
        if (entity == null) return false;
        String cls = entity.getClass().getName().toLowerCase(Locale.ROOT);
        if (!cls.contains("mca")) return false;
        return cls.contains("villager") || cls.contains("npc");
    }

    /**
     * Tries the entity's own getProfession first. A null result or a missing method moves on to
     * getVillagerData().getProfession(). Any null or failure on that second path returns the
     * m_6095_ string, or "MCA NPC" when that string is blank.
     */
    private static String readRole(Entity entity) {
        String clsName = entity.m_6095_().toString();
        if (clsName == null || clsName.isBlank()) clsName = "MCA NPC";
        try {
            Method professionMethod = entity.getClass().getMethod("getProfession");
            Object profession = professionMethod.invoke(entity);
            if (profession != null) {
                return profession.toString();
            }
        } catch (Throwable ignored) {}
        try {
            Method dataMethod = entity.getClass().getMethod("getVillagerData");
            Object data = dataMethod.invoke(entity);
            if (data == null) {
                return clsName;
            }
            Method profMethod = data.getClass().getMethod("getProfession");
            Object prof = profMethod.invoke(data);
            if (prof == null) {
                return clsName;
            }
            return prof.toString();
        } catch (Throwable ignored) {}
        return clsName;
    }

    public record NpcView(String name, String role, int distanceBlocks, int x, int y, int z) {}
}
