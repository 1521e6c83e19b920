/*
 * Turns a city state's type and traits into random choices and amounts for its missions and
 * requests. Each type roll starts from a fixed weight table for the city state's type, lets every
 * trait shift each weight with a floor of 0, and then draws by cumulative weight. The daily
 * request chance, decay and grievance penalty are each a config base plus every trait's delta.
 * Amounts and day counts come from inclusive CityStateConfig ranges through randomBetween, and
 * tags are drawn from the CityStateTags arrays.
 */
package com.ralrora.citystate;

import java.util.EnumMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;

public final class CityStateBehaviorTables {
    private CityStateBehaviorTables() {
    }

    /**
     * Builds a fresh weight map on each call, so trait deltas never pile up between rolls.
     */
    public static MissionType rollMissionType(CityState state, RandomSource random) {
        EnumMap<MissionType, Integer> weights = baseMissionWeights(state.getType());
        applyTraitMissionDeltas(state, weights);
        return pickWeighted(weights, MissionType.values(), random);
    }

    public static RequestType rollRequestType(CityState state, RandomSource random) {
        EnumMap<RequestType, Integer> weights = baseRequestWeights(state.getType());
        applyTraitRequestDeltas(state, weights);
        return pickWeighted(weights, RequestType.values(), random);
    }

    /**
     * Adds the trait deltas to the base of 18 and clamps the sum to 8..28; for example, deltas
     * totalling +15 give 33, which is returned as 28.
     */
    public static int getRequestChance(CityState state) {
        int chance = CityStateConfig.REQUEST_BASE_DAILY_CHANCE;
        for (CityStateTrait trait : state.getTraits()) {
            chance += trait.getRequestChanceDelta();
        }
        if (chance < CityStateConfig.REQUEST_DAILY_CHANCE_MIN) {
            chance = CityStateConfig.REQUEST_DAILY_CHANCE_MIN;
        }
        if (chance > CityStateConfig.REQUEST_DAILY_CHANCE_MAX) {
            chance = CityStateConfig.REQUEST_DAILY_CHANCE_MAX;
        }
        return chance;
    }

    /**
     * Only the lower end is bounded: traits can push decay down to 0 but not below, and there is
     * no upper cap.
     */
    public static int getDecayRate(CityState state) {
        int decay = CityStateConfig.BASE_DAILY_DECAY;
        for (CityStateTrait trait : state.getTraits()) {
            decay += trait.getDecayDelta();
        }
        return Math.max(0, decay);
    }

    /**
     * Unlike the other sums, this one is not clamped, so traits can move the base of -8 to any
     * value, even above 0.
     */
    public static int getGrievancePenalty(CityState state) {
        int penalty = CityStateConfig.GRIEVANCE_BASE_PENALTY;
        for (CityStateTrait trait : state.getTraits()) {
            penalty += trait.getGrievanceDelta();
        }
        return penalty;
    }

    public static int rollMissionInfluence(RandomSource random) {
        return randomBetween(random, CityStateConfig.MISSION_INFLUENCE_MIN, CityStateConfig.MISSION_INFLUENCE_MAX);
    }

    public static int rollMissionMoney(RandomSource random) {
        // The argument is the maximum plus one, the same count-of-values form randomBetween uses.
        // Since there is no minimum, the amount spans 0 to 300.
        return random.m_188503_(CityStateConfig.MISSION_MONEY_MAX + 1);
    }

    public static int rollMissionExpiryDays(RandomSource random) {
        return randomBetween(random, CityStateConfig.MISSION_EXPIRE_MIN_DAYS, CityStateConfig.MISSION_EXPIRE_MAX_DAYS);
    }

    public static int rollMissionCooldownDays(RandomSource random) {
        return randomBetween(random, CityStateConfig.MISSION_COOLDOWN_MIN_DAYS, CityStateConfig.MISSION_COOLDOWN_MAX_DAYS);
    }

    public static int rollRequestInfluence(RandomSource random) {
        return randomBetween(random, CityStateConfig.REQUEST_INFLUENCE_MIN, CityStateConfig.REQUEST_INFLUENCE_MAX);
    }

    public static int rollRequestFavour(RandomSource random) {
        return randomBetween(random, CityStateConfig.REQUEST_FAVOUR_MIN, CityStateConfig.REQUEST_FAVOUR_MAX);
    }

    public static int rollRequestMoney(RandomSource random) {
        return random.m_188503_(CityStateConfig.REQUEST_MONEY_MAX + 1);
    }

    public static int rollRequestExpiryDays(RandomSource random) {
        return randomBetween(random, CityStateConfig.REQUEST_EXPIRE_MIN_DAYS, CityStateConfig.REQUEST_EXPIRE_MAX_DAYS);
    }

    public static int rollRequestCooldownDays(RandomSource random) {
        return randomBetween(random, CityStateConfig.REQUEST_COOLDOWN_MIN_DAYS, CityStateConfig.REQUEST_COOLDOWN_MAX_DAYS);
    }

    public static ResourceLocation rollItemTag(RandomSource random) {
        // Indexes the tag array with a draw bounded by the array's own length, so adding or
        // removing tags needs no change here.
        return CityStateTags.ITEM_TAGS[random.m_188503_(CityStateTags.ITEM_TAGS.length)];
    }

    public static ResourceLocation rollBlockTag(RandomSource random) {
        return CityStateTags.BLOCK_TAGS[random.m_188503_(CityStateTags.BLOCK_TAGS.length)];
    }

    public static ResourceLocation rollEntityTag(RandomSource random) {
        return CityStateTags.ENTITY_TAGS[random.m_188503_(CityStateTags.ENTITY_TAGS.length)];
    }

    public static int rollMissionTarget(MissionType type, RandomSource random) {
        // A switch expression over an enum must cover every constant, so adding a MissionType will
        // not compile until a range is added here.
        return switch (type) {
            case DELIVERY -> randomBetween(random, CityStateConfig.DELIVERY_ITEM_MIN, CityStateConfig.DELIVERY_ITEM_MAX);
            case BOUNTY -> randomBetween(random, CityStateConfig.BOUNTY_KILL_MIN, CityStateConfig.BOUNTY_KILL_MAX);
            case BUILD -> randomBetween(random, CityStateConfig.BUILD_BLOCK_MIN, CityStateConfig.BUILD_BLOCK_MAX);
        };
    }

    public static int rollRequestTarget(RequestType type, RandomSource random) {
        return switch (type) {
            case AID_REQUEST -> randomBetween(random, CityStateConfig.AID_ITEM_MIN, CityStateConfig.AID_ITEM_MAX);
            case DEFENCE_PACT_REQUEST -> randomBetween(random, CityStateConfig.DEFENCE_KILL_MIN, CityStateConfig.DEFENCE_KILL_MAX);
            case PUBLIC_WORKS_REQUEST -> randomBetween(random, CityStateConfig.PUBLIC_WORKS_BLOCK_MIN, CityStateConfig.PUBLIC_WORKS_BLOCK_MAX);
            case TRIBUTE_REQUEST -> randomBetween(random, CityStateConfig.TRIBUTE_MONEY_MIN, CityStateConfig.TRIBUTE_MONEY_MAX);
        };
    }

    private static EnumMap<MissionType, Integer> baseMissionWeights(com.ralrora.citystate.CityStateType type) {
        EnumMap<MissionType, Integer> weights = new EnumMap<>(MissionType.class);
        switch (type) {
            // Weights are in delivery, bounty, build order, and each row sums to 100, so before
            // traits each number reads as a percentage.
            case AGRARIAN -> set(weights, 70, 10, 20);
            case MERCANTILE -> set(weights, 50, 40, 10);
            case MILITARISTIC -> set(weights, 20, 70, 10);
            case INDUSTRIAL -> set(weights, 45, 10, 45);
            case RELIGIOUS -> set(weights, 55, 25, 20);
            case CULTURAL -> set(weights, 40, 10, 50);
        }
        return weights;
    }

    private static EnumMap<RequestType, Integer> baseRequestWeights(com.ralrora.citystate.CityStateType type) {
        EnumMap<RequestType, Integer> weights = new EnumMap<>(RequestType.class);
        switch (type) {
            // Weights are in aid, defence, public works, tribute order, and each row also sums to
            // 100.
            case AGRARIAN -> set(weights, 55, 15, 25, 5);
            case MERCANTILE -> set(weights, 20, 20, 10, 50);
            case MILITARISTIC -> set(weights, 10, 65, 20, 5);
            case INDUSTRIAL -> set(weights, 15, 10, 65, 10);
            case RELIGIOUS -> set(weights, 40, 30, 20, 10);
            case CULTURAL -> set(weights, 15, 10, 65, 10);
        }
        return weights;
    }

    private static void applyTraitMissionDeltas(CityState state, EnumMap<MissionType, Integer> weights) {
        for (CityStateTrait trait : state.getTraits()) {
            for (MissionType type : MissionType.values()) {
                // The floor applies after each trait, so trait order matters. A weight of 10 with
                // deltas -20 then +15 ends at 15, while the reverse order gives 5.
                weights.put(type, Math.max(0, weights.get(type) + trait.getMissionDelta(type)));
            }
        }
    }

    private static void applyTraitRequestDeltas(CityState state, EnumMap<RequestType, Integer> weights) {
        for (CityStateTrait trait : state.getTraits()) {
            for (RequestType type : RequestType.values()) {
                // Uses the same per-trait floor as for missions.
                weights.put(type, Math.max(0, weights.get(type) + trait.getRequestDelta(type)));
            }
        }
    }

    private static void set(EnumMap<MissionType, Integer> weights, int delivery, int bounty, int build) {
        weights.put(MissionType.DELIVERY, delivery);
        weights.put(MissionType.BOUNTY, bounty);
        weights.put(MissionType.BUILD, build);
    }

    private static void set(EnumMap<RequestType, Integer> weights, int aid, int defence, int publicWorks, int tribute) {
        weights.put(RequestType.AID_REQUEST, aid);
        weights.put(RequestType.DEFENCE_PACT_REQUEST, defence);
        weights.put(RequestType.PUBLIC_WORKS_REQUEST, publicWorks);
        weights.put(RequestType.TRIBUTE_REQUEST, tribute);
    }

    private static <T extends Enum<T>> T pickWeighted(EnumMap<T, Integer> weights, T[] values, RandomSource random) {
        int total = 0;
        for (int weight : weights.values()) {
            total += weight;
        }
        // If traits have driven every weight to 0, the choice falls back to any value with no
        // weighting.
        if (total <= 0) {
            return values[random.m_188503_(values.length)];
        }
        // Walks the values in enum order, adding weights until the roll is below the running
        // total. With MILITARISTIC weights 20, 70, 10, a roll of 25 passes DELIVERY at 20 and
        // stops at BOUNTY at 90.
        int roll = random.m_188503_(total);
        int running = 0;
        for (T value : values) {
            running += weights.get(value);
            if (roll < running) {
                return value;
            }
        }
        return values[values.length - 1];
    }

    static int randomBetween(RandomSource random, int min, int max) {
        // Returns min when the range is empty or inverted, so (5, 5) and (7, 3) both give min.
        // Otherwise max - min + 1 is the count of values in the inclusive range, 13 for 8..20.
        if (max <= min) {
            return min;
        }
        return min + random.m_188503_(max - min + 1);
    }
}
