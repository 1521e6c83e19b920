/*
 * Registers the /citystate command tree with Brigadier and runs each branch through a static
 * handler that acts on the city-state found at the caller's position. Each handler first requires
 * a player source, then finds the nearby city through findCityState, which reports the
 * missing-city error itself, so the handler only has to return 0. Player actions resolve an
 * influence owner from the player and turn world time into a day number by dividing by 24000. They
 * hand the rule checks to CityState, GiftManager or the currency service, and on success mark the
 * city-state saved data dirty. Where money can move, they also push the economy state back to the
 * player. The admin setters write influence records directly and broadcast the change to
 * operators.
 */
package com.ralrora.commands;

import com.ralrora.citystate.CityState;
import com.ralrora.citystate.CityStateTags;
import com.ralrora.citystate.CityStateUtil;
import com.ralrora.economy.currency.CurrencyServices;
import com.ralrora.server.SyncUtil;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds only static members. The dispatcher reaches everything through register, and each handler
 * returns 1 on success and 0 on failure as its Brigadier result.
 */
public class CityStateCommand {
    /**
     * Amount limits are enforced while the command is parsed. integer(1) rejects zero and negative
     * counts before any handler runs, and the admin setters accept only 0 to 100, so handlers
     * never check ranges themselves. Both gift branches call the same handler and differ only in
     * the boolean that picks bank money or physical payment.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The root's requirement uses level 0, so it admits ordinary players; the player-only
        // check happens inside each handler. The admin subtree adds its own level-2 requirement,
        // so both gates must pass to reach the setters.
        dispatcher.register(Commands.m_82127_("citystate")
                .requires(source -> source.m_6761_(0))
                .then(Commands.m_82127_("info")
                        .executes(ctx -> info(ctx.getSource())))
                .then(Commands.m_82127_("gift")
                        .then(Commands.m_82127_("bank")
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> gift(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount"), true))))
                        .then(Commands.m_82127_("physical")
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> gift(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount"), false)))))
                .then(Commands.m_82127_("mission")
                        .then(Commands.m_82127_("deliver")
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> deliverMission(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount"))))))
                .then(Commands.m_82127_("request")
                        .then(Commands.m_82127_("deliver")
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> deliverRequest(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount")))))
                        .then(Commands.m_82127_("pay")
                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(1))
                                        .executes(ctx -> payTribute(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount"))))))
                .then(Commands.m_82127_("suzerain")
                        .then(Commands.m_82127_("shipment")
                                .executes(ctx -> requestShipment(ctx.getSource())))
                        .then(Commands.m_82127_("levy")
                                .executes(ctx -> levySupplies(ctx.getSource()))))
                .then(Commands.m_82127_("admin")
                        .requires(source -> source.m_6761_(2))
                        .then(Commands.m_82127_("set")
                                .then(Commands.m_82127_("influence")
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0, 100))
                                                .executes(ctx -> setInfluence(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount"), null))
                                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                        .executes(ctx -> setInfluence(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount"), EntityArgument.m_91474_(ctx, "player"))))))
                                .then(Commands.m_82127_("favour")
                                        .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0, 100))
                                                .executes(ctx -> setFavour(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount"), null))
                                                .then(Commands.m_82129_("player", EntityArgument.m_91466_())
                                                        .executes(ctx -> setFavour(ctx.getSource(), IntegerArgumentType.getInteger(ctx, "amount"), EntityArgument.m_91474_(ctx, "player"))))))
                                .then(Commands.m_82127_("nationInfluence")
                                        .then(Commands.m_82129_("nationId", StringArgumentType.string())
                                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0, 100))
                                                        .executes(ctx -> setNationInfluence(ctx.getSource(), ctx.getArgument("nationId", String.class), IntegerArgumentType.getInteger(ctx, "amount"))))))
                                .then(Commands.m_82127_("nationFavour")
                                        .then(Commands.m_82129_("nationId", StringArgumentType.string())
                                                .then(Commands.m_82129_("amount", IntegerArgumentType.integer(0, 100))
                                                        .executes(ctx -> setNationFavour(ctx.getSource(), ctx.getArgument("nationId", String.class), IntegerArgumentType.getInteger(ctx, "amount")))))))));
    }

    /**
     * Only reads state and builds one multi-line chat message. Nothing is changed, so the saved
     * data is not marked dirty.
     */
    private static int info(CommandSourceStack source) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        ServerLevel level = player.m_284548_();
        CityState city = findCityState(source, player);
        if (city == null) {
            return 0;
        }
        // When the owner has no record yet, influence and favour are shown as 0 instead of
        // creating one. Viewing a city therefore adds no entries to it.
        com.ralrora.citystate.InfluenceOwner owner = CityStateUtil.resolveOwner(player);
        com.ralrora.citystate.InfluenceRecord record = city.getRecord(owner);
        int influence = record == null ? 0 : record.getInfluence();
        int favour = record == null ? 0 : record.getFavour();
        boolean isSuzerain = city.isSuzerain(owner);
        // The day is the world time divided by 24000 with integer division. For example, a time of
        // 50000 gives day 2, and the expiry days below are compared against this number.
        long nowDay = level.m_46468_() / 24000L;
        StringBuilder msg = new StringBuilder();
        msg.append("City-State: ").append(city.getName()).append(" (").append(city.getType()).append(", ").append(city.getSize()).append(")\n");
        msg.append("Traits: ").append(city.getTraits().get(0)).append(", ").append(city.getTraits().get(1)).append("\n");
        msg.append("Influence: ").append(influence).append(" [").append(CityStateUtil.influenceStatus(influence, isSuzerain)).append("]\n");
        msg.append("Favour: ").append(favour).append("\n");
        msg.append("Suzerain: ").append(CityStateUtil.formatOwner(level, city.getSuzerain())).append("\n");
        com.ralrora.citystate.MissionInstance mission = city.getActiveMission();
        if (mission != null) {
            int progress = mission.getProgress(owner);
            // The remaining days are clamped at zero. An expiry of day 3 checked on day 5 shows 0d
            // left instead of -2.
            long daysLeft = Math.max(0L, mission.getExpiryDay() - nowDay);
            msg.append("Mission: ").append(mission.getType()).append(" (").append(mission.getTargetTag()).append(") ");
            msg.append(progress).append("/").append(mission.getTargetCount()).append(", ").append(daysLeft).append("d left");
            msg.append(", +").append(mission.getRewardInfluence()).append(" influence");
            // The money reward is listed only when it is positive, so missions without a cash
            // reward show just the influence part.
            if (mission.getRewardMoney() > 0) {
                msg.append(", +").append(mission.getRewardMoney()).append(" money");
            }
            msg.append("\n");
        } else {
            msg.append("Mission: None\n");
        }
        com.ralrora.citystate.RequestInstance request = city.getActiveRequest();
        if (request != null) {
            int progress = request.getProgress(owner);
            long daysLeft = Math.max(0L, request.getExpiryDay() - nowDay);
            msg.append("Request: ").append(request.getType());
            // A request's target tag can be null, and the parenthesised tag is added only when one
            // is present.
            if (request.getTargetTag() != null) {
                msg.append(" (").append(request.getTargetTag()).append(")");
            }
            msg.append(" ").append(progress).append("/").append(request.getTargetCount()).append(", ").append(daysLeft).append("d left");
            msg.append(", +").append(request.getRewardInfluence()).append(" influence, +").append(request.getRewardFavour()).append(" favour");
            if (request.getRewardMoney() > 0) {
                msg.append(", +").append(request.getRewardMoney()).append(" money");
            }
        } else {
            msg.append("Request: None");
        }
        // Passing false keeps this informational message private to the caller instead of
        // broadcasting it to operators.
        source.m_288197_(() -> Component.m_237113_(msg.toString()), false);
        return 1;
    }

    /**
     * GiftManager decides whether the gift is allowed and takes the payment. It takes the bank or
     * physical choice from fromBank, along with the day used for its time-based rules.
     */
    private static int gift(CommandSourceStack source, int amount, boolean fromBank) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        CityState city = findCityState(source, player);
        if (city == null) {
            return 0;
        }
        long currentDay = player.m_284548_().m_46468_() / 24000L;
        com.ralrora.citystate.InfluenceOwner owner = CityStateUtil.resolveOwner(player);
        com.ralrora.citystate.GiftManager.Result result =
                com.ralrora.citystate.GiftManager.applyGift(player, city, owner, amount, fromBank, currentDay);
        // On success the saved data is marked dirty, and the confirmation adds the influence
        // actually gained, which GiftManager computes and may differ from the amount.
        if (result.success) {
            com.ralrora.citystate.CityStateSavedData.get(player.m_284548_()).m_77762_();
            source.m_288197_(() -> Component.m_237113_(result.message + " Influence +" + result.influenceGained + "."), false);
            // The economy state is re-sent because a gift can change the player's balance or
            // inventory.
            SyncUtil.sendEconomyTo(player);
            return 1;
        }
        // On failure, GiftManager's message explains the reason and nothing is marked dirty.
        source.m_81352_(Component.m_237113_(result.message));
        return 0;
    }

    /**
     * Adds delivery items to the active mission for the caller's owner. It takes at most the
     * amount the mission still needs and removes the items from the player's inventory.
     */
    private static int deliverMission(CommandSourceStack source, int amount) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        CityState city = findCityState(source, player);
        if (city == null) {
            return 0;
        }
        com.ralrora.citystate.MissionInstance mission = city.getActiveMission();
        // Only a DELIVERY mission accepts items. Any other mission type is reported the same way
        // as having no mission.
        if (mission == null || mission.getType() != com.ralrora.citystate.MissionType.DELIVERY) {
            source.m_81352_(Component.m_237113_("No delivery mission is active."));
            return 0;
        }
        com.ralrora.citystate.InfluenceOwner owner = CityStateUtil.resolveOwner(player);
        // Remaining is measured per owner, so several owners can each progress on the same
        // mission. If it is zero or below, this owner's share is already done.
        int remaining = mission.getTargetCount() - mission.getProgress(owner);
        if (remaining <= 0) {
            source.m_81352_(Component.m_237113_("This mission is already complete."));
            return 0;
        }
        // Over-delivery is clamped. With a target of 20, progress of 15 and an amount of 10,
        // remaining is 5 and only 5 items are taken.
        int toDeliver = Math.min(amount, remaining);
        net.minecraft.tags.TagKey<net.minecraft.world.item.Item> tag = CityStateTags.itemTag(mission.getTargetTag());
        // The matching items are counted before any are removed, so a player short of the clamped
        // quantity loses nothing.
        int available = CityStateUtil.countItemsMatching(player.m_150109_(), tag);
        if (available < toDeliver) {
            source.m_81352_(Component.m_237113_("Not enough items to deliver (" + toDeliver + " required)."));
            return 0;
        }
        CityStateUtil.removeItemsMatching(player.m_150109_(), tag, toDeliver);
        long currentDay = player.m_284548_().m_46468_() / 24000L;
        // Here the true result means the progress was applied. The saved data is marked dirty only
        // on that path.
        boolean completed = city.addMissionProgress(player.m_284548_(), player, owner, toDeliver, currentDay);
        if (completed) {
            com.ralrora.citystate.CityStateSavedData.get(player.m_284548_()).m_77762_();
            source.m_288197_(() -> Component.m_237113_("Delivered " + toDeliver + " items."), false);
            return 1;
        }
        source.m_81352_(Component.m_237113_("Could not apply delivery progress."));
        return 0;
    }

    /**
     * Works like deliverMission but fills the city's active request slot instead. It accepts only
     * an AID_REQUEST and applies progress through addRequestProgress.
     */
    private static int deliverRequest(CommandSourceStack source, int amount) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        CityState city = findCityState(source, player);
        if (city == null) {
            return 0;
        }
        com.ralrora.citystate.RequestInstance request = city.getActiveRequest();
        if (request == null || request.getType() != com.ralrora.citystate.RequestType.AID_REQUEST) {
            source.m_81352_(Component.m_237113_("No aid request is active."));
            return 0;
        }
        com.ralrora.citystate.InfluenceOwner owner = CityStateUtil.resolveOwner(player);
        int remaining = request.getTargetCount() - request.getProgress(owner);
        if (remaining <= 0) {
            source.m_81352_(Component.m_237113_("This request is already complete."));
            return 0;
        }
        int toDeliver = Math.min(amount, remaining);
        net.minecraft.tags.TagKey<net.minecraft.world.item.Item> tag = CityStateTags.itemTag(request.getTargetTag());
        int available = CityStateUtil.countItemsMatching(player.m_150109_(), tag);
        if (available < toDeliver) {
            source.m_81352_(Component.m_237113_("Not enough items to deliver (" + toDeliver + " required)."));
            return 0;
        }
        CityStateUtil.removeItemsMatching(player.m_150109_(), tag, toDeliver);
        long currentDay = player.m_284548_().m_46468_() / 24000L;
        boolean completed = city.addRequestProgress(player.m_284548_(), player, owner, toDeliver, currentDay);
        if (completed) {
            com.ralrora.citystate.CityStateSavedData.get(player.m_284548_()).m_77762_();
            source.m_288197_(() -> Component.m_237113_("Delivered " + toDeliver + " items."), false);
            return 1;
        }
        source.m_81352_(Component.m_237113_("Could not apply aid progress."));
        return 0;
    }

    /**
     * Uses the same request slot as deliverRequest but requires a TRIBUTE_REQUEST. Progress here
     * is counted in money taken from the player's bank rather than in items.
     */
    private static int payTribute(CommandSourceStack source, int amount) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        CityState city = findCityState(source, player);
        if (city == null) {
            return 0;
        }
        com.ralrora.citystate.RequestInstance request = city.getActiveRequest();
        if (request == null || request.getType() != com.ralrora.citystate.RequestType.TRIBUTE_REQUEST) {
            source.m_81352_(Component.m_237113_("No tribute request is active."));
            return 0;
        }
        com.ralrora.citystate.InfluenceOwner owner = CityStateUtil.resolveOwner(player);
        int remaining = request.getTargetCount() - request.getProgress(owner);
        if (remaining <= 0) {
            source.m_81352_(Component.m_237113_("This request is already complete."));
            return 0;
        }
        // Payment is clamped to what the request still needs. A target of 100 with 70 already paid
        // and an amount of 50 withdraws only 30.
        int toPay = Math.min(amount, remaining);
        // The bank withdrawal for the player's id comes before any progress is recorded. A false
        // result stops the command before the request advances.
        if (!CurrencyServices.get().withdrawBank(player.m_20148_(), toPay)) {
            source.m_81352_(Component.m_237113_("Not enough bank funds to pay tribute."));
            return 0;
        }
        long currentDay = player.m_284548_().m_46468_() / 24000L;
        boolean completed = city.addRequestProgress(player.m_284548_(), player, owner, toPay, currentDay);
        if (completed) {
            com.ralrora.citystate.CityStateSavedData.get(player.m_284548_()).m_77762_();
            source.m_288197_(() -> Component.m_237113_("Paid " + toPay + " in tribute."), false);
            // The economy state is re-sent because the bank balance has just changed.
            SyncUtil.sendEconomyTo(player);
            return 1;
        }
        source.m_81352_(Component.m_237113_("Could not apply tribute progress."));
        return 0;
    }

    /**
     * Takes no arguments. CityState decides whether the owner may request a shipment on this day
     * and uses the random source passed in for whatever it rolls.
     */
    private static int requestShipment(CommandSourceStack source) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        CityState city = findCityState(source, player);
        if (city == null) {
            return 0;
        }
        com.ralrora.citystate.InfluenceOwner owner = CityStateUtil.resolveOwner(player);
        long currentDay = player.m_284548_().m_46468_() / 24000L;
        // A new random source is created for each call and passed to the city.
        boolean ok = city.requestShipment(player.m_284548_(), player, owner, currentDay, net.minecraft.util.RandomSource.m_216327_());
        if (ok) {
            com.ralrora.citystate.CityStateSavedData.get(player.m_284548_()).m_77762_();
            source.m_288197_(() -> Component.m_237113_("Shipment requested."), false);
            SyncUtil.sendEconomyTo(player);
            return 1;
        }
        source.m_81352_(Component.m_237113_("Unable to request shipment."));
        return 0;
    }

    /**
     * Built the same way as requestShipment, but calls levySupplies. Success marks the saved data
     * dirty and refreshes the player's economy view.
     */
    private static int levySupplies(CommandSourceStack source) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        CityState city = findCityState(source, player);
        if (city == null) {
            return 0;
        }
        com.ralrora.citystate.InfluenceOwner owner = CityStateUtil.resolveOwner(player);
        long currentDay = player.m_284548_().m_46468_() / 24000L;
        boolean ok = city.levySupplies(player.m_284548_(), player, owner, currentDay, net.minecraft.util.RandomSource.m_216327_());
        if (ok) {
            com.ralrora.citystate.CityStateSavedData.get(player.m_284548_()).m_77762_();
            source.m_288197_(() -> Component.m_237113_("Supplies levied."), false);
            SyncUtil.sendEconomyTo(player);
            return 1;
        }
        source.m_81352_(Component.m_237113_("Unable to levy supplies."));
        return 0;
    }

    /**
     * Looks up the city-state for the player's current level and block position. On a miss it
     * sends the error itself, so every caller just returns 0 when it gets null.
     */
    private static CityState findCityState(CommandSourceStack source, ServerPlayer player) {
        CityState city = com.ralrora.citystate.CityStateSavedData.get(player.m_284548_())
                .findByPosition(player.m_284548_(), player.m_20183_());
        if (city == null) {
            source.m_81352_(Component.m_237113_("No City-State nearby. Right-click a bell to create one."));
        }
        return city;
    }

    /**
     * Admin setter. It acts on the city at the caller's position, not the target's, and defaults
     * the target to the caller when no player argument was given.
     */
    private static int setInfluence(CommandSourceStack source, int amount, ServerPlayer target) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        CityState city = findCityState(source, player);
        if (city == null) {
            return 0;
        }
        ServerPlayer targetPlayer = target == null ? player : target;
        // The owner is built straight from the target's id as a player owner instead of going
        // through resolveOwner. This command therefore always writes the player-keyed record.
        com.ralrora.citystate.InfluenceOwner owner = com.ralrora.citystate.InfluenceOwner.player(targetPlayer.m_20148_());
        // getOrCreateRecord means setting a value for an owner with no history creates its record.
        com.ralrora.citystate.InfluenceRecord record = city.getOrCreateRecord(owner);
        record.setInfluence(amount);
        // The interaction is stamped with the current day so that day-based logic treats this edit
        // as recent activity.
        record.recordInteraction(player.m_284548_().m_46468_() / 24000L);
        com.ralrora.citystate.CityStateSavedData.get(player.m_284548_()).m_77762_();
        // Passing true broadcasts the change to other operators, unlike the player commands above.
        source.m_288197_(() -> Component.m_237113_("Set influence to " + amount + " for " + targetPlayer.m_36316_().getName()), true);
        return 1;
    }

    /**
     * Mirrors setInfluence but writes the favour value. It uses the same caller-position city, the
     * same default target and the same player-keyed owner.
     */
    private static int setFavour(CommandSourceStack source, int amount, ServerPlayer target) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        CityState city = findCityState(source, player);
        if (city == null) {
            return 0;
        }
        ServerPlayer targetPlayer = target == null ? player : target;
        com.ralrora.citystate.InfluenceOwner owner = com.ralrora.citystate.InfluenceOwner.player(targetPlayer.m_20148_());
        com.ralrora.citystate.InfluenceRecord record = city.getOrCreateRecord(owner);
        record.setFavour(amount);
        record.recordInteraction(player.m_284548_().m_46468_() / 24000L);
        com.ralrora.citystate.CityStateSavedData.get(player.m_284548_()).m_77762_();
        source.m_288197_(() -> Component.m_237113_("Set favour to " + amount + " for " + targetPlayer.m_36316_().getName()), true);
        return 1;
    }

    /**
     * Writes influence for a nation owner named by the raw string argument. Nothing here checks
     * that such a nation exists, so any id gets a record.
     */
    private static int setNationInfluence(CommandSourceStack source, String nationId, int amount) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        CityState city = findCityState(source, player);
        if (city == null) {
            return 0;
        }
        // The nation id typed by the admin becomes the owner key directly. A different spelling
        // creates a separate record.
        com.ralrora.citystate.InfluenceOwner owner = com.ralrora.citystate.InfluenceOwner.nation(nationId);
        com.ralrora.citystate.InfluenceRecord record = city.getOrCreateRecord(owner);
        record.setInfluence(amount);
        record.recordInteraction(player.m_284548_().m_46468_() / 24000L);
        com.ralrora.citystate.CityStateSavedData.get(player.m_284548_()).m_77762_();
        source.m_288197_(() -> Component.m_237113_("Set nation influence to " + amount + " for " + nationId), true);
        return 1;
    }

    /**
     * Same flow as setNationInfluence, but it sets favour for the given nation id on the city at
     * the caller's position.
     */
    private static int setNationFavour(CommandSourceStack source, String nationId, int amount) {
        ServerPlayer player = source.m_230896_();
        if (player == null) {
            source.m_81352_(Component.m_237113_("Player-only command."));
            return 0;
        }
        CityState city = findCityState(source, player);
        if (city == null) {
            return 0;
        }
        com.ralrora.citystate.InfluenceOwner owner = com.ralrora.citystate.InfluenceOwner.nation(nationId);
        com.ralrora.citystate.InfluenceRecord record = city.getOrCreateRecord(owner);
        // Only favour changes here; the record's influence keeps whatever value it already had, or
        // its initial value if getOrCreateRecord just made it.
        record.setFavour(amount);
        record.recordInteraction(player.m_284548_().m_46468_() / 24000L);
        com.ralrora.citystate.CityStateSavedData.get(player.m_284548_()).m_77762_();
        source.m_288197_(() -> Component.m_237113_("Set nation favour to " + amount + " for " + nationId), true);
        return 1;
    }
}
