/*
 * Stores a per-resident daily tax for each town id in level saved data and collects it each time
 * runDaily is called. For each team with a positive rate, the rate is scaled by the town's culture
 * and technology multipliers and, for towns in a nation, by that nation's policy and technology
 * multipliers. Each resident is then charged from their bank, and whatever residents fail to pay
 * is withdrawn from the town treasury. Changes mark the data dirty so it is written under the
 * "taxes" compound.
 */
package com.ralrora.town;

import com.ralrora.culture.CultureBonus;
import com.ralrora.culture.CultureService;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.economy.TreasuryManager;
import com.ralrora.economy.currency.CurrencyServices;
import com.ralrora.policy.PolicyModifierSet;
import com.ralrora.policy.PolicyService;
import com.ralrora.technology.NationTechBonus;
import com.ralrora.technology.TechnologyService;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

public class TownTaxManager extends SavedData {
    private static final String NAME = "diplomacy_town_taxes";
    /**
     * Maps town id to per-resident tax. Missing ids mean zero, and values set through setTax are
     * never negative.
     */
    private final Map<String, Integer> perTown = new HashMap<>();

    public static TownTaxManager get(final ServerLevel level) {
        return level.m_8895_().m_164861_(TownTaxManager::load, TownTaxManager::new, NAME);
    }

    public static TownTaxManager load(final CompoundTag tag) {
        TownTaxManager m = new TownTaxManager();
        CompoundTag map = tag.m_128469_("taxes");
        for (String k : map.m_128431_()) m.perTown.put(k, map.m_128451_(k));
        return m;
    }

    @Override
    public CompoundTag m_7176_(final CompoundTag tag) {
        CompoundTag map = new CompoundTag();
        for (Map.Entry<String, Integer> e : perTown.entrySet()) map.m_128405_(e.getKey(), e.getValue());
        tag.m_128365_("taxes", map);
        return tag;
    }

    public void setTax(final String townId, final int amount) {
        // Negative amounts are stored as 0, which runDaily treats as untaxed.
        perTown.put(townId, Math.max(0, amount));
        this.m_77762_();
    }

    public int getTax(final String townId) { return perTown.getOrDefault(townId, 0); }

    public void clearTown(final String townId) {
        // Marks dirty only when an entry actually existed, so clearing an untaxed town does not
        // force a save.
        if (perTown.remove(townId) != null) this.m_77762_();
    }

    public void runDaily(final ServerLevel level) {
        TeamManager tm = TeamManager.get(level);
        TreasuryManager tre = TreasuryManager.get(level);
        for (Team t : tm.getAllTeams()) {
            String townId = t.getId();
            int perResident = getTax(townId);
            // A rate of 0 skips the town entirely, so no multiplier lookup or bank call runs.
            if (perResident <= 0) continue;

            Set<UUID> residents = t.getMembers().keySet();

            int effectivePerResident = perResident;
            final CultureBonus cultureBonus = CultureService.getTownBonus(level, t.getId());
            // Multipliers are applied one at a time, rounding after each. For example, base 10 ×
            // culture 1.15 = 11.5 → 12, then × tech 1.1 = 13.2 → 13. Rounding at each step can
            // differ from multiplying all factors first.
            effectivePerResident = (int) Math.round(effectivePerResident * cultureBonus.townTaxMultiplier());

            final NationTechBonus townTechBonuses = TechnologyService.getTownBonuses(level, t.getId());
            effectivePerResident = (int) Math.round(effectivePerResident * townTechBonuses.townTaxMultiplier());

            if (t.getNationId() != null && !t.getNationId().isBlank()) {
                final PolicyModifierSet mods = PolicyService.getActiveModifiers(level, t.getNationId());
                effectivePerResident = (int) Math.round(effectivePerResident * mods.townTaxMultiplier());

                final NationTechBonus techBonuses = TechnologyService.getNationBonuses(level, t.getNationId());
                effectivePerResident = (int) Math.round(effectivePerResident * techBonuses.townTaxMultiplier());

                // The floor at zero applies only inside this nation branch.
                effectivePerResident = Math.max(0, effectivePerResident);
            }
            // total is what the town owes whether or not anyone pays. For example, 13 per resident
            // with 4 residents gives 52.
            int total = effectivePerResident * residents.size();
            int collected = 0;
            // residents pay first
            for (UUID u : residents) {
                // Each resident is charged either the full amount or nothing; a failed withdrawal
                // adds nothing to collected and sends no message. Only online players see the paid
                // message.
                if (CurrencyServices.get().withdrawBank(u, effectivePerResident)) {
                    collected += effectivePerResident;
                    ServerPlayer sp = level.m_7654_().m_6846_().m_11259_(u);
                    if (sp != null) sp.m_5661_(Component.m_237113_("[Diplomacy] Daily tax paid: " + effectivePerResident), false);
                }
            }
            // shortfall charged to town treasury
            int remainder = total - collected;
            // For example, with 52 due and 3 of 4 residents paying 13 each, the remaining 13 is
            // taken from the treasury.
            if (remainder > 0) tre.withdrawTeam(townId, remainder);

            // notify residents of collection result
            for (UUID u : residents) {
                ServerPlayer sp = level.m_7654_().m_6846_().m_11259_(u);
                // Every online resident gets the split, whether they paid or not.
                if (sp != null) sp.m_5661_(Component.m_237113_("[Diplomacy] Town tax collected: " + total + " (residents " + collected + ", town " + Math.max(remainder, 0) + ")"), false);
            }
        }
    }
}
