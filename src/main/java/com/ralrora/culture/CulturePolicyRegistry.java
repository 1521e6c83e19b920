/*
 * Builds a fixed catalog of culture policy definitions when the class initializes, and serves
 * lookups by id and a sorted listing. The static block passes each of the 32 definitions to
 * register, which fills two static collections: a map keyed by lower-cased id that get reads, and
 * a list in registration order that allSorted copies and sorts. Only the static block calls
 * register, so the catalog does not change afterwards. They fall into eight track strings, and
 * within each track every definition after the first names its predecessor's id in its first list
 * argument, forming one chain per track.
 */
package com.ralrora.culture;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Static policy catalog.
 */
public final class CulturePolicyRegistry {

    /**
     * Keyed by the lower-cased id; registering the same id twice keeps only the later definition
     * here. Both collections are declared above the static block because static initializers run
     * in source order, so if they were declared below it they would still be null when register
     * runs.
     */
    private static final Map<String, CulturePolicyDefinition> BY_ID = new HashMap<>();
    /**
     * Keeps every accepted definition in registration order, duplicate ids included; callers only
     * ever see it through the sorted copy from allSorted.
     */
    private static final List<CulturePolicyDefinition> ALL = new ArrayList<>();

    static {
        // Every entry here passes 1 as the sixth argument and an empty second list, and every id
        // is already lower-case with the "diplomacy:" prefix, so lower-casing in register leaves
        // them unchanged. Chain heads such as this one have an empty first list.
        register(new CulturePolicyDefinition(
                "diplomacy:tradition_foundation", "Heritage Council",
                "Stabilize administration with lower operating overhead.",
                "TRADITION", "ancient", 1, 1, List.of(), List.of(),
                new CultureBonus(0, 1.0, 0.95)));

        // Along every chain the seventh argument strictly rises; in this track it goes 1, 2, 4, 6,
        // 7 from foundation through world_expo.
        register(new CulturePolicyDefinition(
                "diplomacy:tradition_grand_courts", "Grand Courts",
                "Higher civic order improves taxes and bureaucracy.",
                "TRADITION", "classical", 1, 2, List.of("diplomacy:tradition_foundation"), List.of(),
                new CultureBonus(0, 1.10, 0.96)));

        register(new CulturePolicyDefinition(
                "diplomacy:tradition_golden_city", "Golden City",
                "Elite civic institutions strengthen all local systems.",
                "TRADITION", "renaissance", 1, 4, List.of("diplomacy:tradition_grand_courts"), List.of(),
                new CultureBonus(2, 1.10, 0.95)));

        // Head of the six-entry LIBERTY chain, whose seventh argument runs 1, 2, 4, 5, 6, 8.
        register(new CulturePolicyDefinition(
                "diplomacy:liberty_guild_halls", "Guild Halls",
                "Citizen initiative improves trade vitality.",
                "LIBERTY", "ancient", 1, 1, List.of(), List.of(),
                new CultureBonus(0, 1.08, 1.0)));

        register(new CulturePolicyDefinition(
                "diplomacy:liberty_frontier_charters", "Frontier Charters",
                "Decentralized growth lowers practical local burden.",
                "LIBERTY", "classical", 1, 2, List.of("diplomacy:liberty_guild_halls"), List.of(),
                new CultureBonus(1, 1.05, 0.95)));

        register(new CulturePolicyDefinition(
                "diplomacy:liberty_civil_service", "Civil Service Rotation",
                "Distributed civic service raises productivity.",
                "LIBERTY", "medieval", 1, 4, List.of("diplomacy:liberty_frontier_charters"), List.of(),
                new CultureBonus(2, 1.10, 0.97)));

        // Head of the six-entry SCHOLARSHIP chain, running 1, 3, 5, 6, 7, 8.
        register(new CulturePolicyDefinition(
                "diplomacy:scholar_lyceum", "Town Lyceum",
                "Organized study circles raise science output.",
                "SCHOLARSHIP", "ancient", 1, 1, List.of(), List.of(),
                new CultureBonus(2, 1.0, 1.0)));

        register(new CulturePolicyDefinition(
                "diplomacy:scholar_archives", "Public Archives",
                "Administrative memory improves planning quality.",
                "SCHOLARSHIP", "medieval", 1, 3, List.of("diplomacy:scholar_lyceum"), List.of(),
                new CultureBonus(3, 1.0, 0.98)));

        register(new CulturePolicyDefinition(
                "diplomacy:scholar_research_grants", "Research Grants",
                "Institutional grants further accelerate discovery.",
                "SCHOLARSHIP", "industrial", 1, 5, List.of("diplomacy:scholar_archives"), List.of(),
                new CultureBonus(4, 1.0, 0.98)));

        // The TRADITION chain resumes here after the SCHOLARSHIP entries, so registration order
        // does not follow chain order; that order survives only in ALL, because allSorted
        // re-sorts.
        register(new CulturePolicyDefinition(
                "diplomacy:tradition_cultural_legacy", "Cultural Legacy",
                "Ceremonial tradition reinforces civic continuity.",
                "TRADITION", "industrial", 1, 6, List.of("diplomacy:tradition_golden_city"), List.of(),
                new CultureBonus(2, 1.12, 0.94)));

        // No definition names this id in a first list, so it ends the TRADITION chain; each
        // chain's last entry is likewise named by nothing.
        register(new CulturePolicyDefinition(
                "diplomacy:tradition_world_expo", "World Expo",
                "A prestige urban showcase boosts revenue and research.",
                "TRADITION", "modern", 1, 7, List.of("diplomacy:tradition_cultural_legacy"), List.of(),
                new CultureBonus(3, 1.15, 0.95)));

        // Continues the LIBERTY chain from civil_service, which is registered earlier.
        register(new CulturePolicyDefinition(
                "diplomacy:liberty_settlement_rights", "Settlement Rights",
                "Citizen settlement rights improve productivity in expanding towns.",
                "LIBERTY", "renaissance", 1, 5, List.of("diplomacy:liberty_civil_service"), List.of(),
                new CultureBonus(2, 1.11, 0.96)));

        register(new CulturePolicyDefinition(
                "diplomacy:liberty_open_borders", "Open Borders Exchange",
                "Open civic exchange networks improve commerce.",
                "LIBERTY", "modern", 1, 6, List.of("diplomacy:liberty_settlement_rights"), List.of(),
                new CultureBonus(2, 1.14, 0.97)));

        register(new CulturePolicyDefinition(
                "diplomacy:liberty_citizen_compacts", "Citizen Compacts",
                "Late-era municipal contracts reduce inefficiency.",
                "LIBERTY", "information", 1, 8, List.of("diplomacy:liberty_open_borders"), List.of(),
                new CultureBonus(3, 1.16, 0.94)));

        // Continues SCHOLARSHIP from research_grants; every id named in a first list is registered
        // above the entry that names it.
        register(new CulturePolicyDefinition(
                "diplomacy:scholar_polytechnic", "Polytechnic Institutes",
                "Applied science programs improve town output.",
                "SCHOLARSHIP", "renaissance", 1, 6, List.of("diplomacy:scholar_research_grants"), List.of(),
                new CultureBonus(5, 1.0, 0.97)));

        register(new CulturePolicyDefinition(
                "diplomacy:scholar_research_parks", "Research Parks",
                "Research districts scale high-end knowledge production.",
                "SCHOLARSHIP", "industrial", 1, 7, List.of("diplomacy:scholar_polytechnic"), List.of(),
                new CultureBonus(6, 1.0, 0.96)));

        // Ends the SCHOLARSHIP chain, the longest alongside LIBERTY at six entries.
        register(new CulturePolicyDefinition(
                "diplomacy:scholar_quantum_program", "Quantum Civic Program",
                "Cutting-edge scientific administration defines a late-game town identity.",
                "SCHOLARSHIP", "information", 1, 8, List.of("diplomacy:scholar_research_parks"), List.of(),
                new CultureBonus(8, 1.02, 0.95)));

        // From here HONOR, COMMERCE, PATRONAGE, AESTHETICS and EXPLORATION each register a
        // contiguous three-entry chain; HONOR runs 1, 2, 6 in the seventh argument.
        register(new CulturePolicyDefinition(
                "diplomacy:honor_watch_captains", "Watch Captains",
                "Professional civic watches improve local order and reduce inefficiency.",
                "HONOR", "ancient", 1, 1, List.of(), List.of(),
                new CultureBonus(1, 1.02, 0.98)));

        register(new CulturePolicyDefinition(
                "diplomacy:honor_marshal_code", "Marshal Code",
                "Formal command discipline strengthens production and tax collection.",
                "HONOR", "classical", 1, 2, List.of("diplomacy:honor_watch_captains"), List.of(),
                new CultureBonus(1, 1.06, 0.96)));

        register(new CulturePolicyDefinition(
                "diplomacy:honor_veteran_legions", "Veteran Legions",
                "Veteran-led administration keeps high readiness with manageable costs.",
                "HONOR", "industrial", 1, 6, List.of("diplomacy:honor_marshal_code"), List.of(),
                new CultureBonus(2, 1.10, 0.93)));

        // COMMERCE runs 1, 3, 7 along its chain.
        register(new CulturePolicyDefinition(
                "diplomacy:commerce_market_charter", "Market Charter",
                "Standardized exchange rules boost local trade revenue.",
                "COMMERCE", "ancient", 1, 1, List.of(), List.of(),
                new CultureBonus(0, 1.10, 1.0)));

        register(new CulturePolicyDefinition(
                "diplomacy:commerce_trade_leagues", "Trade Leagues",
                "Merchant leagues scale commerce across districts.",
                "COMMERCE", "medieval", 1, 3, List.of("diplomacy:commerce_market_charter"), List.of(),
                new CultureBonus(1, 1.13, 0.99)));

        register(new CulturePolicyDefinition(
                "diplomacy:commerce_global_exchange", "Global Exchange",
                "Late-era commercial integration sharply increases civic income.",
                "COMMERCE", "modern", 1, 7, List.of("diplomacy:commerce_trade_leagues"), List.of(),
                new CultureBonus(2, 1.18, 0.97)));

        // The PATRONAGE, AESTHETICS and EXPLORATION heads pass 2, not 1, as the seventh argument,
        // and still have empty first lists; PATRONAGE runs 2, 5, 8.
        register(new CulturePolicyDefinition(
                "diplomacy:patronage_civic_festivals", "Civic Festivals",
                "Cultural events improve public morale and baseline science output.",
                "PATRONAGE", "classical", 1, 2, List.of(), List.of(),
                new CultureBonus(2, 1.03, 0.99)));

        register(new CulturePolicyDefinition(
                "diplomacy:patronage_master_artisans", "Master Artisans",
                "Guild-backed civic projects boost quality and output.",
                "PATRONAGE", "renaissance", 1, 5, List.of("diplomacy:patronage_civic_festivals"), List.of(),
                new CultureBonus(3, 1.06, 0.98)));

        register(new CulturePolicyDefinition(
                "diplomacy:patronage_grand_museums", "Grand Museums",
                "Prestige institutions attract talent and long-term prosperity.",
                "PATRONAGE", "information", 1, 8, List.of("diplomacy:patronage_master_artisans"), List.of(),
                new CultureBonus(5, 1.10, 0.96)));

        // AESTHETICS runs 2, 5, 7.
        register(new CulturePolicyDefinition(
                "diplomacy:aesthetics_public_arts", "Public Arts Program",
                "Municipal arts funding improves civic identity and productivity.",
                "AESTHETICS", "classical", 1, 2, List.of(), List.of(),
                new CultureBonus(2, 1.04, 0.99)));

        register(new CulturePolicyDefinition(
                "diplomacy:aesthetics_monument_restoration", "Monument Restoration",
                "Heritage restoration attracts visitors and stabilizes administration.",
                "AESTHETICS", "renaissance", 1, 5, List.of("diplomacy:aesthetics_public_arts"), List.of(),
                new CultureBonus(3, 1.07, 0.97)));

        register(new CulturePolicyDefinition(
                "diplomacy:aesthetics_cultural_capital", "Cultural Capital",
                "A world-class cultural center drives late-game growth and learning.",
                "AESTHETICS", "modern", 1, 7, List.of("diplomacy:aesthetics_monument_restoration"), List.of(),
                new CultureBonus(5, 1.11, 0.95)));

        // EXPLORATION runs 2, 6, 8, and its last entry closes the static block.
        register(new CulturePolicyDefinition(
                "diplomacy:exploration_pathfinder_corps", "Pathfinder Corps",
                "Survey teams improve territorial logistics and reduce maintenance drag.",
                "EXPLORATION", "classical", 1, 2, List.of(), List.of(),
                new CultureBonus(1, 1.03, 0.97)));

        register(new CulturePolicyDefinition(
                "diplomacy:exploration_overseas_network", "Overseas Network",
                "Expedition infrastructure increases commerce and technical exchange.",
                "EXPLORATION", "industrial", 1, 6, List.of("diplomacy:exploration_pathfinder_corps"), List.of(),
                new CultureBonus(3, 1.08, 0.96)));

        register(new CulturePolicyDefinition(
                "diplomacy:exploration_global_frontier", "Global Frontier Command",
                "Global route management turns exploration into a strategic advantage.",
                "EXPLORATION", "information", 1, 8, List.of("diplomacy:exploration_overseas_network"), List.of(),
                new CultureBonus(4, 1.12, 0.94)));
    }

    /**
     * Holds only static members, so the private constructor prevents instances.
     */
    private CulturePolicyRegistry() {
    }

    /**
     * Drops a null definition, or one with a null or blank id, without error. Only the map key is
     * lower-cased; the stored definition keeps its id as given, and allSorted orders by that.
     */
    private static void register(CulturePolicyDefinition def) {
        if (def == null || def.id() == null || def.id().isBlank()) return;
        String id = def.id().toLowerCase();
        BY_ID.put(id, def);
        ALL.add(def);
    }

    /**
     * Lower-cases the query just as register lower-cased keys, so lookup ignores case:
     * "DIPLOMACY:Scholar_Lyceum" finds Town Lyceum. A null, blank or unknown id returns null, so
     * callers must check the result before use.
     */
    public static CulturePolicyDefinition get(String id) {
        if (id == null || id.isBlank()) return null;
        return BY_ID.get(id.toLowerCase());
    }

    public static List<CulturePolicyDefinition> allSorted() {
        // Copies ALL so sorting never reorders the shared list, and each call returns a new list
        // the caller may change.
        List<CulturePolicyDefinition> out = new ArrayList<>(ALL);
        // Natural String order on track, then id: AESTHETICS entries come first and TRADITION
        // last, and within TRADITION cultural_legacy sorts before foundation, so chain order is
        // not preserved.
        out.sort(Comparator.comparing(CulturePolicyDefinition::track).thenComparing(CulturePolicyDefinition::id));
        return out;
    }
}
