/*
 * Models one bell-centred city-state: its rolled identity (type, size, two traits, name), a
 * per-owner influence and favour table, and at most one active mission and one active request.
 * applyDaily is the daily driver; it decays influence, expires or spawns missions and requests,
 * and delivers shipments that have come due. The player-facing actions (progress, grievance,
 * shipment, levy) read the suzerain from the influence table and charge influence, favour and bank
 * money through CurrencyServices. All cooldowns are stored as absolute day numbers, and save/load
 * round-trip every field through a CompoundTag.
 */
package com.ralrora.citystate;

import com.ralrora.economy.currency.CurrencyService;
import com.ralrora.economy.currency.CurrencyServices;
import com.ralrora.server.SyncUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;

/**
 * Holds mutable state that applyDaily and the player actions both change, so callers must pass the
 * same day scale to every method for the cooldown comparisons to line up.
 */
public class CityState {
    private final BlockPos bellPos;
    private final String dimension;
    private final int radius;
    private final CityStateType type;
    private final CityStateSize size;
    private final CityStateTrait traitA;
    private final CityStateTrait traitB;
    private final String name;

    /**
     * Keyed by InfluenceOwner.key(), so two owner objects with equal keys share one record; load
     * re-keys entries by InfluenceRecord.getKey().
     */
    private final Map<String, InfluenceRecord> influences = new HashMap<>();

    private MissionInstance activeMission;
    private RequestInstance activeRequest;
    /**
     * These cooldowns hold the first day on which a new mission or request may appear, not a count
     * of remaining days.
     */
    private long missionCooldownUntilDay;
    private long requestCooldownUntilDay;

    private long shipmentCooldownUntilDay;
    private long levyCooldownUntilDay;

    /**
     * Orders wait here between requestShipment and the delivery pass in processShipments; the list
     * is saved with the state so orders survive a restart.
     */
    private final List<ShipmentOrder> pendingShipments = new ArrayList<>();

    public CityState(BlockPos bellPos, String dimension, int radius, CityStateType type, CityStateSize size, CityStateTrait traitA, CityStateTrait traitB, String name) {
        this.bellPos = bellPos;
        this.dimension = dimension;
        this.radius = radius;
        this.type = type;
        this.size = size;
        this.traitA = traitA;
        this.traitB = traitB;
        // A null or blank name falls back to "City-State", so getName never returns null.
        this.name = name == null || name.isBlank() ? "City-State" : name;
    }

    /**
     * Two long values, one from the level and one from the bell position, are XORed into the seed,
     * so every roll of type, size and traits derives from that pair; the name is rolled separately
     * by CityStateNames from the same two inputs.
     */
    public static CityState create(ServerLevel level, BlockPos bellPos) {
        long seed = level.m_7328_() ^ bellPos.m_121878_();
        RandomSource random = RandomSource.m_216335_(seed);
        CityStateType[] types = CityStateType.values();
        CityStateType type = types[random.m_188503_(types.length)];
        CityStateSize size = rollSize(random);
        CityStateTrait traitA = rollTrait(random, null);
        CityStateTrait traitB = rollTrait(random, traitA);
        String name = CityStateNames.rollName(level.m_7328_(), bellPos);
        return new CityState(bellPos, level.m_46472_().m_135782_().toString(), CityStateConfig.CITY_STATE_RADIUS_BLOCKS, type, size, traitA, traitB, name);
    }

    /**
     * Thresholds on a roll bounded by 100: below 30 gives SMALL, 30 to 79 NORMAL, and 80 and above
     * LARGE, e.g. a roll of 79 is NORMAL and 80 is LARGE.
     */
    private static CityStateSize rollSize(RandomSource random) {
        int roll = random.m_188503_(100);
        if (roll < 30) {
            return CityStateSize.SMALL;
        }
        if (roll < 80) {
            return CityStateSize.NORMAL;
        }
        return CityStateSize.LARGE;
    }

    /**
     * Rerolls until the pick differs from exclude, which keeps traitB distinct from traitA; with
     * an exclusion this loop can only end if CityStateTrait has at least two constants.
     */
    private static CityStateTrait rollTrait(RandomSource random, CityStateTrait exclude) {
        CityStateTrait[] traits = CityStateTrait.values();
        CityStateTrait trait;
        do {
            trait = traits[random.m_188503_(traits.length)];
        } while (exclude != null && exclude == trait);
        return trait;
    }

    public BlockPos getBellPos() {
        return bellPos;
    }

    public String getDimension() {
        return dimension;
    }

    public int getRadius() {
        return radius;
    }

    public CityStateType getType() {
        return type;
    }

    public CityStateSize getSize() {
        return size;
    }

    /**
     * Order is traitA then traitB; List.of rejects null elements, so both traits must be set.
     */
    public List<CityStateTrait> getTraits() {
        return List.of(traitA, traitB);
    }

    public String getName() {
        return name;
    }

    public boolean hasTrait(CityStateTrait trait) {
        return traitA == trait || traitB == trait;
    }

    public MissionInstance getActiveMission() {
        return activeMission;
    }

    public RequestInstance getActiveRequest() {
        return activeRequest;
    }

    public Collection<InfluenceRecord> getInfluences() {
        return influences.values();
    }

    /**
     * Creates an empty record for a new owner, so any caller that charges or rewards influence
     * also enrols that owner in the table.
     */
    public InfluenceRecord getOrCreateRecord(InfluenceOwner owner) {
        return influences.computeIfAbsent(owner.key(), key -> new InfluenceRecord(owner));
    }

    /**
     * Unlike getOrCreateRecord this returns null for an owner with no record and adds nothing.
     */
    public InfluenceRecord getRecord(InfluenceOwner owner) {
        return influences.get(owner.key());
    }

    /**
     * Horizontal circle test on X and Z only, so height is ignored; the edge counts as inside,
     * e.g. radius 10 with dx 6 and dz 8 gives 36 + 64 = 100, which is not above 100.
     */
    public boolean isInside(BlockPos pos) {
        if (pos == null) {
            return false;
        }
        double dx = pos.m_123341_() - bellPos.m_123341_();
        double dz = pos.m_123343_() - bellPos.m_123343_();
        // Radius is widened to double before squaring so large radii cannot overflow int.
        return (dx * dx + dz * dz) <= (radius * (double) radius);
    }

    /**
     * Only records at 90 influence or more qualify; among them the strictly highest wins, so on a
     * tie the one met first in HashMap order is kept, and null means nobody has reached 90.
     */
    public InfluenceOwner getSuzerain() {
        InfluenceRecord best = null;
        for (InfluenceRecord record : influences.values()) {
            if (record.getInfluence() < 90) {
                continue;
            }
            if (best == null || record.getInfluence() > best.getInfluence()) {
                best = record;
            }
        }
        return best == null ? null : best.getOwner();
    }

    /**
     * Same scan as getSuzerain without the 90 floor, so it can return an owner with zero or
     * negative influence; null only when the table is empty.
     */
    public InfluenceOwner getHighestInfluenceOwner() {
        InfluenceRecord best = null;
        for (InfluenceRecord record : influences.values()) {
            if (best == null || record.getInfluence() > best.getInfluence()) {
                best = record;
            }
        }
        return best == null ? null : best.getOwner();
    }

    public boolean isSuzerain(InfluenceOwner owner) {
        InfluenceOwner suzerain = getSuzerain();
        return suzerain != null && suzerain.key().equals(owner.key());
    }

    /**
     * MERCANTILE city-states give their suzerain a 10% gift bonus; every other owner or type gets
     * 1.0.
     */
    public double getGiftMultiplier(InfluenceOwner owner) {
        if (isSuzerain(owner) && type == CityStateType.MERCANTILE) {
            return 1.1d;
        }
        return 1.0d;
    }

    /**
     * Subtracted from the daily decay in applyDaily, so a CULTURAL suzerain decays one point less
     * per idle day.
     */
    public int getSuzerainDecayReduction(InfluenceOwner owner) {
        if (isSuzerain(owner) && type == CityStateType.CULTURAL) {
            return 1;
        }
        return 0;
    }

    /**
     * Returns true if anything observable changed, so callers can decide whether to persist or
     * sync.
     */
    public boolean applyDaily(ServerLevel level, long day, RandomSource random) {
        boolean changed = false;
        // The suzerain is fixed before any decay runs, so a record dropping below 90 during this
        // pass still gets the suzerain reduction today.
        InfluenceOwner suzerain = getSuzerain();
        int baseDecay = CityStateBehaviorTables.getDecayRate(this);
        for (InfluenceRecord record : influences.values()) {
            int before = record.getInfluence();
            int decay = baseDecay;
            if (suzerain != null && record.getOwner().key().equals(suzerain.key())) {
                // Clamped at zero so a reduction larger than the base decay never turns decay into
                // a gain.
                decay = Math.max(0, baseDecay - getSuzerainDecayReduction(suzerain));
            }
            record.decayIfIdle(day, decay);
            if (record.getInfluence() != before) {
                changed = true;
            }
        }

        // Expiry is strict: a mission is still live on its expiry day and only cleared on the day
        // after.
        if (activeMission != null && day > activeMission.getExpiryDay()) {
            activeMission = null;
            missionCooldownUntilDay = day + CityStateBehaviorTables.rollMissionCooldownDays(random);
            changed = true;
        }
        // Runs after the expiry branch, so if the rolled cooldown is zero days a replacement
        // mission appears in the same call.
        if (activeMission == null && day >= missionCooldownUntilDay) {
            activeMission = createMission(day, random);
            changed = true;
        }

        if (activeRequest != null && day > activeRequest.getExpiryDay()) {
            // The penalty is applied before the request is cleared, since it reads the target
            // owner stored on the request.
            applyRequestFailurePenalty(activeRequest, day);
            activeRequest = null;
            requestCooldownUntilDay = day + CityStateBehaviorTables.rollRequestCooldownDays(random);
            changed = true;
        }
        if (activeRequest == null && day >= requestCooldownUntilDay) {
            int chance = CityStateBehaviorTables.getRequestChance(this);
            // chance is a percentage, e.g. a chance of 30 creates a request when the roll is 0 to
            // 29; a missed roll retries on the next daily call because the cooldown is unchanged.
            if (random.m_188503_(100) < chance) {
                activeRequest = createRequest(day, random);
                changed = true;
            }
        }

        if (!pendingShipments.isEmpty()) {
            changed |= processShipments(level, day, random);
        }

        return changed;
    }

    /**
     * Returns true whenever progress is recorded, whether or not it finished the mission; false
     * only when there is no mission or amount is not positive.
     */
    public boolean addMissionProgress(ServerLevel level, ServerPlayer player, InfluenceOwner owner, int amount, long day) {
        if (activeMission == null || amount <= 0) {
            return false;
        }
        activeMission.addProgress(owner, amount);
        // Any progress counts as an interaction, which is what decayIfIdle measures idleness
        // against.
        getOrCreateRecord(owner).recordInteraction(day);
        if (activeMission.isComplete(owner)) {
            completeMission(level, player, owner, day);
            return true;
        }
        return true;
    }

    /**
     * Mirrors addMissionProgress for the active request, with the same return rule.
     */
    public boolean addRequestProgress(ServerLevel level, ServerPlayer player, InfluenceOwner owner, int amount, long day) {
        if (activeRequest == null || amount <= 0) {
            return false;
        }
        activeRequest.addProgress(owner, amount);
        getOrCreateRecord(owner).recordInteraction(day);
        if (activeRequest.isComplete(owner)) {
            completeRequest(level, player, owner, day);
            return true;
        }
        return true;
    }

    /**
     * Grievance penalties are expected to be negative; a zero or positive table value is ignored
     * and reported as 0, otherwise the applied (negative) penalty is returned.
     */
    public int applyGrievance(InfluenceOwner owner, long day) {
        int penalty = CityStateBehaviorTables.getGrievancePenalty(this);
        if (penalty >= 0) {
            return 0;
        }
        InfluenceRecord record = getOrCreateRecord(owner);
        record.addInfluence(penalty);
        record.recordInteraction(day);
        return penalty;
    }

    /**
     * Checks run in order of cost: suzerain status, cooldown, influence and favour balances, a
     * test pick from the shipment tag, and finally the bank withdrawal; the record is only charged
     * after the money is taken, so any earlier failure leaves everything untouched.
     */
    public boolean requestShipment(ServerLevel level, ServerPlayer player, InfluenceOwner owner, long day, RandomSource random) {
        if (!isSuzerain(owner)) {
            return false;
        }
        if (day < shipmentCooldownUntilDay) {
            return false;
        }
        int influenceCost = getShipmentInfluenceCost();
        int favourCost = getShipmentFavourCost();
        InfluenceRecord record = getOrCreateRecord(owner);
        if (record.getInfluence() < influenceCost || record.getFavour() < favourCost) {
            return false;
        }
        ResourceLocation tag = rollShipmentTag();
        int count = rollShipmentCount(random);
        // The sample is only a check that the tag can yield an item and is never given; the real
        // bundle is picked again at delivery.
        ItemStack sample = CityStateUtil.pickItemFromTag(tag, random, 1);
        if (sample.m_41619_()) {
            return false;
        }
        CurrencyService currency = CurrencyServices.get();
        int moneyCost = getShipmentMoneyCost();
        if (!currency.withdrawBank(player.m_20148_(), moneyCost)) {
            return false;
        }
        record.addInfluence(-influenceCost);
        record.addFavour(-favourCost);
        record.recordInteraction(day);
        // Delivery day is today plus the delay, so an INDUSTRIAL city-state with the minimum delay
        // of zero delivers on the next daily pass.
        pendingShipments.add(new ShipmentOrder(player.m_20148_(), tag, count, day + getShipmentDelayDays()));
        shipmentCooldownUntilDay = day + getShipmentCooldownDays();
        SyncUtil.sendEconomyTo(player);
        return true;
    }

    /**
     * Same gatekeeping order as requestShipment, but the items are handed over immediately instead
     * of being queued.
     */
    public boolean levySupplies(ServerLevel level, ServerPlayer player, InfluenceOwner owner, long day, RandomSource random) {
        if (!isSuzerain(owner)) {
            return false;
        }
        if (day < levyCooldownUntilDay) {
            return false;
        }
        int influenceCost = getLevyInfluenceCost();
        int favourCost = getLevyFavourCost();
        InfluenceRecord record = getOrCreateRecord(owner);
        if (record.getInfluence() < influenceCost || record.getFavour() < favourCost) {
            return false;
        }
        ResourceLocation weaponTag = new ResourceLocation("diplomacy", "weapons_basic");
        ResourceLocation armorTag = new ResourceLocation("diplomacy", "armor_basic");
        int weaponCount = CityStateConfig.LEVY_WEAPON_COUNT;
        int armorCount = CityStateConfig.LEVY_ARMOR_COUNT;
        // MILITARISTIC adds the same bonus to both weapon and armour counts.
        if (type == CityStateType.MILITARISTIC) {
            weaponCount += CityStateConfig.LEVY_MILITARISTIC_BONUS;
            armorCount += CityStateConfig.LEVY_MILITARISTIC_BONUS;
        }
        // Both tags are test-picked before any money is taken, so an empty tag fails the levy
        // without charging.
        if (CityStateUtil.pickItemFromTag(weaponTag, random, weaponCount).m_41619_()
                || CityStateUtil.pickItemFromTag(armorTag, random, armorCount).m_41619_()) {
            return false;
        }
        CurrencyService currency = CurrencyServices.get();
        int moneyCost = getLevyMoneyCost();
        if (!currency.withdrawBank(player.m_20148_(), moneyCost)) {
            return false;
        }
        record.addInfluence(-influenceCost);
        record.addFavour(-favourCost);
        record.recordInteraction(day);
        // These are fresh picks, so the items given can differ from the ones picked in the check
        // above.
        CityStateUtil.giveItem(player, CityStateUtil.pickItemFromTag(weaponTag, random, weaponCount));
        CityStateUtil.giveItem(player, CityStateUtil.pickItemFromTag(armorTag, random, armorCount));
        levyCooldownUntilDay = day + getLevyCooldownDays();
        SyncUtil.sendEconomyTo(player);
        return true;
    }

    /**
     * Walks the list backwards so remove(i) only shifts entries already visited.
     */
    private boolean processShipments(ServerLevel level, long day, RandomSource random) {
        boolean changed = false;
        for (int i = pendingShipments.size() - 1; i >= 0; i--) {
            ShipmentOrder order = pendingShipments.get(i);
            // An order becomes deliverable on its deliver day and stays queued until then.
            if (day < order.deliverDay) {
                continue;
            }
            ServerPlayer player = level.m_7654_().m_6846_().m_11259_(order.requester);
            // Offline requesters keep their order until they are online at delivery time.
            if (player == null) {
                continue;
            }
            ItemStack bundle = CityStateUtil.pickItemFromTag(order.tagId, random, order.count);
            // If the tag yields nothing at delivery time the order is dropped and nothing is
            // given, but it still counts as a change.
            if (bundle.m_41619_()) {
                pendingShipments.remove(i);
                changed = true;
                continue;
            }
            CityStateUtil.giveItem(player, bundle);
            pendingShipments.remove(i);
            changed = true;
        }
        return changed;
    }

    /**
     * The switch has no default, so every MissionType constant must have a case here for this to
     * compile.
     */
    private MissionInstance createMission(long day, RandomSource random) {
        MissionType type = CityStateBehaviorTables.rollMissionType(this, random);
        ResourceLocation tagId = switch (type) {
            case DELIVERY -> CityStateBehaviorTables.rollItemTag(random);
            case BOUNTY -> CityStateBehaviorTables.rollEntityTag(random);
            case BUILD -> CityStateBehaviorTables.rollBlockTag(random);
        };
        int target = CityStateBehaviorTables.rollMissionTarget(type, random);
        int rewardInfluence = CityStateBehaviorTables.rollMissionInfluence(random);
        int rewardMoney = CityStateBehaviorTables.rollMissionMoney(random);
        long expiry = day + CityStateBehaviorTables.rollMissionExpiryDays(random);
        return new MissionInstance(type, tagId, target, day, expiry, rewardInfluence, rewardMoney);
    }

    /**
     * Only ITEM, BLOCK and ENTITY target kinds get a tag; any other kind leaves tagId null.
     */
    private RequestInstance createRequest(long day, RandomSource random) {
        RequestType type = CityStateBehaviorTables.rollRequestType(this, random);
        ResourceLocation tagId = null;
        if (type.getTargetKind() == TargetKind.ITEM) {
            tagId = CityStateBehaviorTables.rollItemTag(random);
        } else if (type.getTargetKind() == TargetKind.BLOCK) {
            tagId = CityStateBehaviorTables.rollBlockTag(random);
        } else if (type.getTargetKind() == TargetKind.ENTITY) {
            tagId = CityStateBehaviorTables.rollEntityTag(random);
        }
        int target = CityStateBehaviorTables.rollRequestTarget(type, random);
        int rewardInfluence = CityStateBehaviorTables.rollRequestInfluence(random);
        int rewardFavour = CityStateBehaviorTables.rollRequestFavour(random);
        // Tribute requests pay no money; their reward is influence and favour only.
        int rewardMoney = type == RequestType.TRIBUTE_REQUEST ? 0 : CityStateBehaviorTables.rollRequestMoney(random);
        long expiry = day + CityStateBehaviorTables.rollRequestExpiryDays(random);
        // The request is aimed at the suzerain, else the current influence leader, else a
        // placeholder player with NIL_UUID that applyRequestFailurePenalty skips.
        InfluenceOwner targetOwner = getSuzerain();
        if (targetOwner == null) {
            targetOwner = getHighestInfluenceOwner();
        }
        if (targetOwner == null) {
            targetOwner = InfluenceOwner.player(CityStateUtil.NIL_UUID);
        }
        return new RequestInstance(type, tagId, target, day, expiry, rewardInfluence, rewardFavour, rewardMoney, targetOwner);
    }

    /**
     * The mission is cleared before rewards are paid, so re-entrant progress calls see no active
     * mission.
     */
    private void completeMission(ServerLevel level, ServerPlayer player, InfluenceOwner owner, long day) {
        MissionInstance mission = activeMission;
        activeMission = null;
        // No RandomSource is passed in here, so the cooldown is rolled from the one m_216327_
        // returns.
        missionCooldownUntilDay = day + CityStateBehaviorTables.rollMissionCooldownDays(RandomSource.m_216327_());
        InfluenceRecord record = getOrCreateRecord(owner);
        record.addInfluence(mission.getRewardInfluence());
        record.recordInteraction(day);
        if (mission.getRewardMoney() > 0) {
            CurrencyServices.get().depositBank(player.m_20148_(), mission.getRewardMoney());
            SyncUtil.sendEconomyTo(player);
        }
    }

    /**
     * Same order as completeMission: clear the request, set the cooldown, then reward.
     */
    private void completeRequest(ServerLevel level, ServerPlayer player, InfluenceOwner owner, long day) {
        RequestInstance request = activeRequest;
        activeRequest = null;
        requestCooldownUntilDay = day + CityStateBehaviorTables.rollRequestCooldownDays(RandomSource.m_216327_());
        InfluenceRecord record = getOrCreateRecord(owner);
        record.addInfluence(request.getRewardInfluence());
        int favourGain = request.getRewardFavour();
        // Checked after the influence reward is added, so the reward itself can make the owner
        // suzerain, e.g. 85 plus 10 gives 95, which qualifies for the extra 5 favour at a
        // RELIGIOUS city-state if no one else is higher.
        if (isSuzerain(owner) && type == CityStateType.RELIGIOUS) {
            favourGain += 5;
        }
        record.addFavour(favourGain);
        record.recordInteraction(day);
        if (request.getRewardMoney() > 0) {
            CurrencyServices.get().depositBank(player.m_20148_(), request.getRewardMoney());
            SyncUtil.sendEconomyTo(player);
        }
    }

    private void applyRequestFailurePenalty(RequestInstance request, long day) {
        InfluenceOwner target = request.getTargetOwner();
        // The NIL_UUID placeholder from createRequest is compared by its string form against the
        // owner id, so unowned requests fail silently.
        if (target == null || CityStateUtil.NIL_UUID.toString().equals(target.getId())) {
            return;
        }
        int penalty = getRequestFailurePenalty();
        InfluenceRecord record = getOrCreateRecord(target);
        record.addInfluence(penalty);
        record.recordInteraction(day);
    }

    /**
     * First matching trait wins, so a city-state with both HONOUR_BOUND and HOSPITABLE uses -15;
     * with none of the three the penalty is -8.
     */
    private int getRequestFailurePenalty() {
        if (hasTrait(CityStateTrait.HONOUR_BOUND)) {
            return -15;
        }
        if (hasTrait(CityStateTrait.XENOPHOBIC)) {
            return -12;
        }
        if (hasTrait(CityStateTrait.HOSPITABLE)) {
            return -4;
        }
        return -8;
    }

    public int getShipmentInfluenceCost() {
        return CityStateConfig.SHIPMENT_INFLUENCE_COST;
    }

    /**
     * MERCANTILE pays 80% rounded down with a floor of 1, e.g. 25 becomes 20 and 1 stays 1 because
     * 0.8 floors to 0.
     */
    public int getShipmentMoneyCost() {
        int base = CityStateConfig.SHIPMENT_MONEY_COST;
        if (type == CityStateType.MERCANTILE) {
            base = (int) Math.max(1, Math.floor(base * 0.8));
        }
        return base;
    }

    public int getShipmentFavourCost() {
        return CityStateConfig.SHIPMENT_FAVOUR_COST;
    }

    /**
     * INDUSTRIAL shortens the cooldown by a day but never below one day.
     */
    public int getShipmentCooldownDays() {
        int base = CityStateConfig.SHIPMENT_COOLDOWN_DAYS;
        if (type == CityStateType.INDUSTRIAL) {
            return Math.max(1, base - 1);
        }
        return base;
    }

    /**
     * INDUSTRIAL shortens the delay by a day, down to zero.
     */
    public int getShipmentDelayDays() {
        int base = CityStateConfig.SHIPMENT_DELAY_DAYS;
        if (type == CityStateType.INDUSTRIAL) {
            return Math.max(0, base - 1);
        }
        return base;
    }

    /**
     * MILITARISTIC levies cost four less influence, with a floor of 1, e.g. a base of 10 becomes 6
     * and a base of 3 becomes 1.
     */
    public int getLevyInfluenceCost() {
        int base = CityStateConfig.LEVY_INFLUENCE_COST;
        if (type == CityStateType.MILITARISTIC) {
            return Math.max(1, base - 4);
        }
        return base;
    }

    /**
     * Same 80% MERCANTILE discount and floor of 1 as the shipment money cost.
     */
    public int getLevyMoneyCost() {
        int base = CityStateConfig.LEVY_MONEY_COST;
        if (type == CityStateType.MERCANTILE) {
            base = (int) Math.max(1, Math.floor(base * 0.8));
        }
        return base;
    }

    public int getLevyFavourCost() {
        return CityStateConfig.LEVY_FAVOUR_COST;
    }

    public int getLevyCooldownDays() {
        return CityStateConfig.LEVY_COOLDOWN_DAYS;
    }

    /**
     * Clamped to zero once the cooldown day is reached; the cast to int assumes the gap fits in an
     * int.
     */
    public int getShipmentCooldownRemaining(long day) {
        long remaining = shipmentCooldownUntilDay - day;
        return remaining > 0 ? (int) remaining : 0;
    }

    public int getLevyCooldownRemaining(long day) {
        long remaining = levyCooldownUntilDay - day;
        return remaining > 0 ? (int) remaining : 0;
    }

    /**
     * The switch has no default, so every CityStateType needs a case here; MILITARISTIC shipments
     * reuse the levy weapon tag.
     */
    private ResourceLocation rollShipmentTag() {
        return switch (type) {
            case AGRARIAN -> new ResourceLocation("diplomacy", "crops");
            case MERCANTILE -> new ResourceLocation("diplomacy", "trade_goods");
            case MILITARISTIC -> new ResourceLocation("diplomacy", "weapons_basic");
            case INDUSTRIAL -> new ResourceLocation("diplomacy", "raw_materials");
            case RELIGIOUS -> new ResourceLocation("diplomacy", "offerings");
            case CULTURAL -> new ResourceLocation("diplomacy", "art_goods");
        };
    }

    /**
     * AGRARIAN adds a flat bonus on top of the rolled amount.
     */
    private int rollShipmentCount(RandomSource random) {
        int base = CityStateBehaviorTables.randomBetween(random, CityStateConfig.SHIPMENT_ITEM_MIN, CityStateConfig.SHIPMENT_ITEM_MAX);
        if (type == CityStateType.AGRARIAN) {
            base += CityStateConfig.SHIPMENT_AGRARIAN_BONUS;
        }
        return base;
    }

    /**
     * Absent mission and request are simply omitted, which load reads as null; the influence and
     * shipment lists are always written, even when empty.
     */
    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("bellX", bellPos.m_123341_());
        tag.m_128405_("bellY", bellPos.m_123342_());
        tag.m_128405_("bellZ", bellPos.m_123343_());
        tag.m_128359_("dimension", dimension);
        tag.m_128405_("radius", radius);
        tag.m_128359_("type", type.name());
        tag.m_128359_("size", size.name());
        tag.m_128359_("traitA", traitA.name());
        tag.m_128359_("traitB", traitB.name());
        tag.m_128359_("name", name);
        tag.m_128356_("missionCooldownUntilDay", missionCooldownUntilDay);
        tag.m_128356_("requestCooldownUntilDay", requestCooldownUntilDay);
        tag.m_128356_("shipmentCooldownUntilDay", shipmentCooldownUntilDay);
        tag.m_128356_("levyCooldownUntilDay", levyCooldownUntilDay);

        ListTag influenceList = new ListTag();
        for (InfluenceRecord record : influences.values()) {
            influenceList.add(record.save());
        }
        tag.m_128365_("influences", influenceList);

        if (activeMission != null) {
            tag.m_128365_("activeMission", activeMission.save());
        }
        if (activeRequest != null) {
            tag.m_128365_("activeRequest", activeRequest.save());
        }
        ListTag shipmentList = new ListTag();
        for (ShipmentOrder order : pendingShipments) {
            shipmentList.add(order.save());
        }
        tag.m_128365_("shipments", shipmentList);
        return tag;
    }

    /**
     * Unknown enum names fall back to fixed defaults instead of failing the whole load.
     */
    public static CityState load(CompoundTag tag) {
        BlockPos bellPos = new BlockPos(tag.m_128451_("bellX"), tag.m_128451_("bellY"), tag.m_128451_("bellZ"));
        String dimension = tag.m_128461_("dimension");
        int radius = tag.m_128451_("radius");
        CityStateType type;
        try {
            type = CityStateType.valueOf(tag.m_128461_("type"));
        } catch (IllegalArgumentException ex) {
            type = CityStateType.AGRARIAN;
        }
        CityStateSize size;
        try {
            size = CityStateSize.valueOf(tag.m_128461_("size"));
        } catch (IllegalArgumentException ex) {
            size = CityStateSize.NORMAL;
        }
        CityStateTrait traitA;
        try {
            traitA = CityStateTrait.valueOf(tag.m_128461_("traitA"));
        } catch (IllegalArgumentException ex) {
            traitA = CityStateTrait.MERCANTILE_MINDED;
        }
        CityStateTrait traitB;
        try {
            traitB = CityStateTrait.valueOf(tag.m_128461_("traitB"));
        } catch (IllegalArgumentException ex) {
            traitB = CityStateTrait.INDUSTRIOUS;
        }
        // Older data without a name gets one rolled from the bell position alone, unlike create,
        // which also feeds the level value.
        String name = tag.m_128441_("name") ? tag.m_128461_("name") : CityStateNames.rollName(bellPos.m_121878_());
        CityState state = new CityState(bellPos, dimension, radius, type, size, traitA, traitB, name);
        state.missionCooldownUntilDay = tag.m_128454_("missionCooldownUntilDay");
        state.requestCooldownUntilDay = tag.m_128454_("requestCooldownUntilDay");
        state.shipmentCooldownUntilDay = tag.m_128454_("shipmentCooldownUntilDay");
        state.levyCooldownUntilDay = tag.m_128454_("levyCooldownUntilDay");

        // Each list is read only when the key holds a list, so missing or mistyped entries leave
        // the collection empty.
        if (tag.m_128425_("influences", 9)) {
            ListTag list = tag.m_128437_("influences", 10);
            for (int i = 0; i < list.size(); i++) {
                InfluenceRecord record = InfluenceRecord.load(list.m_128728_(i));
                // Records are re-keyed by their own stored key, so lookups by owner.key() match
                // only if the two keys agree.
                state.influences.put(record.getKey(), record);
            }
        }

        if (tag.m_128425_("activeMission", 10)) {
            state.activeMission = MissionInstance.load(tag.m_128469_("activeMission"));
        }
        if (tag.m_128425_("activeRequest", 10)) {
            state.activeRequest = RequestInstance.load(tag.m_128469_("activeRequest"));
        }
        if (tag.m_128425_("shipments", 9)) {
            ListTag list = tag.m_128437_("shipments", 10);
            for (int i = 0; i < list.size(); i++) {
                state.pendingShipments.add(ShipmentOrder.load(list.m_128728_(i)));
            }
        }

        return state;
    }

    /**
     * Immutable queue entry read directly by processShipments; only the requester's UUID is kept,
     * so delivery needs that player online.
     */
    public static final class ShipmentOrder {
        private final UUID requester;
        private final ResourceLocation tagId;
        private final int count;
        private final long deliverDay;

        public ShipmentOrder(UUID requester, ResourceLocation tagId, int count, long deliverDay) {
            this.requester = requester;
            this.tagId = tagId;
            this.count = count;
            this.deliverDay = deliverDay;
        }

        public CompoundTag save() {
            CompoundTag tag = new CompoundTag();
            tag.m_128362_("requester", requester);
            tag.m_128359_("tagId", tagId.toString());
            tag.m_128405_("count", count);
            tag.m_128356_("deliverDay", deliverDay);
            return tag;
        }

        /**
         * The tag id string is parsed back into a ResourceLocation, so it must be a valid
         * namespaced id as written by save.
         */
        public static ShipmentOrder load(CompoundTag tag) {
            UUID requester = tag.m_128342_("requester");
            ResourceLocation tagId = new ResourceLocation(tag.m_128461_("tagId"));
            int count = tag.m_128451_("count");
            long deliverDay = tag.m_128454_("deliverDay");
            return new ShipmentOrder(requester, tagId, count, deliverDay);
        }
    }
}
