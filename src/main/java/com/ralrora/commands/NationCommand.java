/*
 * Registers the /nation command tree and its /nc shortcut, and implements every handler as a
 * static method that resolves the calling player, finds their town through TeamManager and their
 * nation through NationManager, applies role rules, and then changes or reports shared per-level
 * state. Handlers return 1 on success and 0 after sending an error, and each handler's own checks
 * run before its first change. War takes two ordered steps: proposeWar validates council approval,
 * type, technology and resources and records a proposal in WarManager, then voteWar collects
 * mayors' votes and, once the proposal reports approval, hands off to startWar or
 * escalateToNuclear. Technology, ideology and government rules live in TechnologyService,
 * PolicyService and GovernmentType, whose error strings are relayed as they are, and changes are
 * followed by SyncUtil sends so clients see the new data.
 */
package com.ralrora.commands;

import com.ralrora.DiplomacyConfig;
import com.ralrora.data.GovernmentType;
import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.data.war.War;
import com.ralrora.data.war.WarManager;
import com.ralrora.data.war.WarType;
import com.ralrora.data.war.WarTypeDefinition;
import com.ralrora.data.war.WarTypeRegistry;
import com.ralrora.economy.TreasuryManager;
import com.ralrora.governance.CouncilService;
import com.ralrora.lore.NewsService;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.PacketWarChatLine;
import com.ralrora.policy.PolicyService;
import com.ralrora.registry.ModSounds;
import com.ralrora.server.AdvancementUtil;
import com.ralrora.server.SyncUtil;
import com.ralrora.server.chat.ChatPreferences;
import com.ralrora.server.war.WarTermsService;
import com.ralrora.technology.NationTechnologyState;
import com.ralrora.technology.TechDefinition;
import com.ralrora.technology.TechScope;
import com.ralrora.technology.TechTreeRegistry;
import com.ralrora.technology.TechnologyService;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.BoolArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.HashSet;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Holds no state of its own; every handler reads the managers for the source's level on each call,
 * so two calls never share cached objects.
 */
public class NationCommand {

    /**
     * Builds the whole tree in one register call, so adding a sub-command means nesting another
     * then() under the matching branch. Greedy string arguments swallow the rest of the input,
     * which is why they always sit last in their branch; word arguments stop at the first space.
     * The createid, tech grant and ideology resolve branches carry a requires predicate on level
     * 2, so players who fail it never see or run them.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Suggestion lambdas call nationIds or nationTechIds each time the client asks for
        // completions, so newly founded nations appear without re-registering. War propose has two
        // executes: without the type argument it passes an empty string, which proposeWar treats
        // as "use the council-approved type".
        dispatcher.register(
            Commands.m_82127_("nation")
                .then(Commands.m_82127_("create")
                    .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                        .executes(ctx -> createAuto(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                .then(Commands.m_82127_("createid")
                    .requires(src -> src.m_6761_(2))
                    .then(Commands.m_82129_("id", StringArgumentType.word())
                        .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                            .executes(ctx -> create(ctx.getSource(), StringArgumentType.getString(ctx, "id"), StringArgumentType.getString(ctx, "name"))))))
                .then(Commands.m_82127_("info")
                    .executes(ctx -> info(ctx.getSource())))
                .then(Commands.m_82127_("rename")
                    .then(Commands.m_82129_("name", StringArgumentType.greedyString())
                        .executes(ctx -> rename(ctx.getSource(), StringArgumentType.getString(ctx, "name")))))
                .then(Commands.m_82127_("setdesc")
                    .then(Commands.m_82129_("description", StringArgumentType.greedyString())
                        .executes(ctx -> setDesc(ctx.getSource(), StringArgumentType.getString(ctx, "description")))))
                .then(Commands.m_82127_("join")
                    .then(Commands.m_82129_("nation", StringArgumentType.word())
                        .executes(ctx -> join(ctx.getSource(), StringArgumentType.getString(ctx, "nation")))))
                .then(Commands.m_82127_("leave")
                    .executes(ctx -> leave(ctx.getSource())))
                .then(Commands.m_82127_("ally")
                    .then(Commands.m_82127_("add")
                        .then(Commands.m_82129_("nation", StringArgumentType.word())
                            .suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(nationIds(ctx.getSource()), builder))
                            .executes(ctx -> addAlly(ctx.getSource(), StringArgumentType.getString(ctx, "nation")))))
                    .then(Commands.m_82127_("remove")
                        .then(Commands.m_82129_("nation", StringArgumentType.word())
                            .suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(nationIds(ctx.getSource()), builder))
                            .executes(ctx -> removeAlly(ctx.getSource(), StringArgumentType.getString(ctx, "nation")))))
                    .then(Commands.m_82127_("list")
                        .executes(ctx -> listAllies(ctx.getSource()))))
                .then(Commands.m_82127_("chat")
                    .then(Commands.m_82127_("toggle")
                        .executes(ctx -> toggleNationChat(ctx.getSource())))
                    .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                        .executes(ctx -> chat(ctx.getSource(), StringArgumentType.getString(ctx, "message")))))
                .then(Commands.m_82127_("tech")
                    .then(Commands.m_82127_("info")
                        .executes(ctx -> techInfo(ctx.getSource())))
                    .then(Commands.m_82127_("list")
                        .executes(ctx -> techList(ctx.getSource())))
                    .then(Commands.m_82127_("choose")
                        .then(Commands.m_82129_("techId", StringArgumentType.greedyString())
                            .suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(nationTechIds(), builder))
                            .executes(ctx -> techChoose(ctx.getSource(), StringArgumentType.getString(ctx, "techId")))))
                    .then(Commands.m_82127_("grant")
                        .requires(src -> src.m_6761_(2))
                        .then(Commands.m_82129_("nationId", StringArgumentType.word())
                            .then(Commands.m_82129_("techId", StringArgumentType.greedyString())
                                .suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(nationTechIds(), builder))
                                .executes(ctx -> techGrant(ctx.getSource(), StringArgumentType.getString(ctx, "nationId"), StringArgumentType.getString(ctx, "techId")))))))
                .then(Commands.m_82127_("ideology")
                    .then(Commands.m_82127_("status")
                        .executes(ctx -> ideologyStatus(ctx.getSource())))
                    .then(Commands.m_82127_("vote")
                        .then(Commands.m_82129_("ideology", StringArgumentType.word())
                            .suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(java.util.List.of("freedom", "order", "autocracy"), builder))
                            .executes(ctx -> ideologyVote(ctx.getSource(), StringArgumentType.getString(ctx, "ideology")))))
                    .then(Commands.m_82127_("resolve")
                        .requires(src -> src.m_6761_(2))
                        .executes(ctx -> ideologyResolveCurrent(ctx.getSource()))
                        .then(Commands.m_82129_("nationId", StringArgumentType.word())
                            .executes(ctx -> ideologyResolve(ctx.getSource(), StringArgumentType.getString(ctx, "nationId"))))))
                .then(Commands.m_82127_("government")
                    .then(Commands.m_82127_("status")
                        .executes(ctx -> governmentStatus(ctx.getSource())))
                    .then(Commands.m_82127_("set")
                        .then(Commands.m_82129_("type", StringArgumentType.word())
                            .suggests((ctx, builder) -> SharedSuggestionProvider.m_82970_(
                                java.util.List.of("chiefdom", "republic", "monarchy", "council_state", "technocracy"),
                                builder))
                            .executes(ctx -> governmentSet(ctx.getSource(), StringArgumentType.getString(ctx, "type"))))))
                .then(Commands.m_82127_("war")
                    .then(Commands.m_82127_("propose")
                        .then(Commands.m_82129_("nation", StringArgumentType.word())
                            .executes(ctx -> proposeWar(ctx.getSource(), StringArgumentType.getString(ctx, "nation"), ""))
                            .then(Commands.m_82129_("type", StringArgumentType.word())
                                .executes(ctx -> proposeWar(ctx.getSource(),
                                    StringArgumentType.getString(ctx, "nation"),
                                    StringArgumentType.getString(ctx, "type"))))))
                    .then(Commands.m_82127_("vote")
                        .then(Commands.m_82129_("approve", BoolArgumentType.bool())
                            .executes(ctx -> voteWar(ctx.getSource(), BoolArgumentType.getBool(ctx, "approve")))))
                    .then(Commands.m_82127_("declare")
                        .then(Commands.m_82129_("nation", StringArgumentType.word())
                            .executes(ctx -> declareWar(ctx.getSource(), StringArgumentType.getString(ctx, "nation")))))));

        // A second root with only the chat and toggle branches, wired to the same handlers as
        // /nation chat, so both spellings behave identically.
        dispatcher.register(
            Commands.m_82127_("nc")
                .then(Commands.m_82127_("toggle")
                    .executes(ctx -> toggleNationChat(ctx.getSource())))
                .then(Commands.m_82129_("message", StringArgumentType.greedyString())
                    .executes(ctx -> chat(ctx.getSource(), StringArgumentType.getString(ctx, "message")))));
    }

    /**
     * Every player-only handler starts here; if m_230896_ throws, for example when the command
     * comes from the console or a command block, the source gets a fixed error and null is
     * returned, and callers turn that into a 0 result.
     */
    private static ServerPlayer getPlayer(CommandSourceStack src) {
        try {
            return src.m_230896_();
        } catch (Exception e) {
            src.m_81352_(Component.m_237113_("This command must be run by a player."));
            return null;
        }
    }

    /**
     * Founds a nation with a caller-chosen id, reachable only through createid. The caller's town
     * becomes the founder passed to the Nation constructor, and the town must not already carry a
     * non-blank nation id.
     */
    private static int create(CommandSourceStack src, String id, String name) {
        ServerPlayer player = getPlayer(src);
        if (player == null) return 0;
        ServerLevel level = src.m_81372_();
        TeamManager tm = TeamManager.get(level);
        NationManager nm = NationManager.get(level);

        Team team = tm.getTeamOf(player.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You must be in a town to create a nation."));
            return 0;
        }
        if (team.getNationId() != null && !team.getNationId().isBlank()) {
            src.m_81352_(Component.m_237113_("Your town is already in a nation."));
            return 0;
        }
        // The id is checked here and not in createAuto, because there generateNationId already
        // picks a free id.
        if (nm.getNation(id) != null) {
            src.m_81352_(Component.m_237113_("A nation with that ID already exists."));
            return 0;
        }
        // The nation is registered before the town's link is set, and the TeamManager gets
        // m_77762_ because the Team object was changed in place.
        Nation nation = new Nation(id, name, team.getId());
        nm.addNation(nation);
        // Sets the back-reference from town to nation; other handlers look up a player's nation
        // only through this field, so without it the founder town would read as having no nation.
        team.setNationId(nation.getId());
        tm.m_77762_();
        src.m_288197_(() -> Component.m_237113_("Nation created: " + name + " [" + id + "]"), true);
        SyncUtil.broadcastTeamsAndNations(level);
        NewsService.publishAutoEvent(level, "Nation Founded", java.util.List.of(
            nation.getDisplayName() + " has been founded.",
            "Founder town: " + team.getDisplayName(),
            "Declared by " + player.m_36316_().getName()
        ));
        return 1;
    }

    /**
     * Same flow as create, except the id is derived from the display name, so two nations may
     * share a display name while keeping distinct ids.
     */
    private static int createAuto(CommandSourceStack src, String name) {
        ServerPlayer player = getPlayer(src);
        if (player == null) return 0;
        ServerLevel level = src.m_81372_();
        TeamManager tm = TeamManager.get(level);
        NationManager nm = NationManager.get(level);

        Team team = tm.getTeamOf(player.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You must be in a town to create a nation."));
            return 0;
        }
        if (team.getNationId() != null && !team.getNationId().isBlank()) {
            src.m_81352_(Component.m_237113_("Your town is already in a nation."));
            return 0;
        }
        // For example, founding "Iron Coast" while an "iron-coast" nation already exists yields
        // the id "iron-coast-2".
        String id = generateNationId(nm, name);
        Nation nation = new Nation(id, name, team.getId());
        nm.addNation(nation);
        team.setNationId(nation.getId());
        tm.m_77762_();
        src.m_288197_(() -> Component.m_237113_("Nation created: " + name + " [" + id + "]"), true);
        SyncUtil.broadcastTeamsAndNations(level);
        NewsService.publishAutoEvent(level, "Nation Founded", java.util.List.of(
            nation.getDisplayName() + " has been founded.",
            "Founder town: " + team.getDisplayName(),
            "Declared by " + player.m_36316_().getName()
        ));
        return 1;
    }

    /**
     * Read-only summary: shows the display name and the sizes of the member, ally and enemy
     * collections, and changes nothing.
     */
    private static int info(CommandSourceStack src) {
        ServerPlayer p = getPlayer(src);
        if (p == null) return 0;
        ServerLevel level = src.m_81372_();
        TeamManager tm = TeamManager.get(level);
        NationManager nm = NationManager.get(level);

        Team team = tm.getTeamOf(p.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You are not in a town."));
            return 0;
        }
        // A town whose nation id is null, blank or refers to a removed nation all end on the same
        // "not in a nation" error once getNation returns null.
        Nation nation = nm.getNation(team.getNationId());
        if (nation == null) {
            src.m_81352_(Component.m_237113_("Your town is not in a nation."));
            return 0;
        }

        src.m_288197_(() -> Component.m_237113_(
            "Nation: " + nation.getDisplayName()
                + " | Members: " + nation.getMemberTeams().size()
                + " | Allies: " + nation.getAllies().size()
                + " | Enemies: " + nation.getEnemies().size()
        ), false);
        return 1;
    }

    /**
     * Only the leader town may rename; the check compares town ids case-insensitively, so "Alpha"
     * and "alpha" count as the same town. No mayor check is made here, so any member of the leader
     * town can rename.
     */
    private static int rename(CommandSourceStack src, String name) {
        ServerPlayer p = getPlayer(src);
        if (p == null) return 0;
        ServerLevel level = src.m_81372_();
        TeamManager tm = TeamManager.get(level);
        NationManager nm = NationManager.get(level);

        Team team = tm.getTeamOf(p.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You are not in a town."));
            return 0;
        }
        Nation nation = nm.getNation(team.getNationId());
        if (nation == null) {
            src.m_81352_(Component.m_237113_("Your town is not in a nation."));
            return 0;
        }
        // The leader-town test used by rename, setDesc, ally management, research choice,
        // government change and war proposals all follows this same case-insensitive comparison.
        if (!nation.getLeaderTeamId().equalsIgnoreCase(team.getId())) {
            src.m_81352_(Component.m_237113_("Only the leader town can rename the nation."));
            return 0;
        }
        nation.setDisplayName(name);
        nm.m_77762_();
        src.m_288197_(() -> Component.m_237113_("Nation renamed to " + name + "."), true);
        SyncUtil.broadcastTeamsAndNations(level);
        return 1;
    }

    /**
     * Mirrors rename: leader town only, the text is stored as given, and the nation manager gets
     * m_77762_ before the broadcast so the new description goes out in the sync.
     */
    private static int setDesc(CommandSourceStack src, String description) {
        ServerPlayer p = getPlayer(src);
        if (p == null) return 0;
        ServerLevel level = src.m_81372_();
        TeamManager tm = TeamManager.get(level);
        NationManager nm = NationManager.get(level);

        Team team = tm.getTeamOf(p.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You are not in a town."));
            return 0;
        }
        Nation nation = nm.getNation(team.getNationId());
        if (nation == null) {
            src.m_81352_(Component.m_237113_("Your town is not in a nation."));
            return 0;
        }
        if (!nation.getLeaderTeamId().equalsIgnoreCase(team.getId())) {
            src.m_81352_(Component.m_237113_("Only the leader town can update the nation description."));
            return 0;
        }
        nation.setDescription(description);
        nm.m_77762_();
        src.m_288197_(() -> Component.m_237113_("Nation description updated."), true);
        SyncUtil.broadcastTeamsAndNations(level);
        return 1;
    }

    /**
     * Takes the caller's town into an existing nation by id. Only the town's mayor may do this,
     * and a town that already has a non-blank nation id is refused.
     */
    private static int join(CommandSourceStack src, String nid) {
        ServerPlayer p = getPlayer(src);
        if (p == null) return 0;
        ServerLevel lvl = src.m_81372_();
        TeamManager tm = TeamManager.get(lvl);
        NationManager nm = NationManager.get(lvl);

        Team team = tm.getTeamOf(p.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You must be in a town."));
            return 0;
        }
        // The rank is read per player, so a non-mayor member of the town gets the error even
        // though their town qualifies.
        var rank = team.getRank(p.m_20148_());
        if (rank == null || !rank.isMayor()) {
            src.m_81352_(Component.m_237113_("Only the mayor can take the town into a nation."));
            return 0;
        }
        if (team.getNationId() != null && !team.getNationId().isBlank()) {
            src.m_81352_(Component.m_237113_("Your town is already in a nation."));
            return 0;
        }
        // The nation id is looked up as typed; no invitation or consent from the target nation is
        // checked before the town is added.
        Nation nation = nm.getNation(nid);
        if (nation == null) {
            src.m_81352_(Component.m_237113_("Nation not found."));
            return 0;
        }

        // Both sides of the link are written, the nation's member list and the town's nation id,
        // and both managers get m_77762_ since each one's data changed.
        nation.addTeam(team.getId(), com.ralrora.data.NationRank.MEMBER);
        team.setNationId(nation.getId());
        nm.m_77762_();
        tm.m_77762_();
        src.m_288197_(() -> Component.m_237113_("Joined nation: " + nation.getDisplayName()), false);
        SyncUtil.broadcastTeamsAndNations(lvl);
        return 1;
    }

    /**
     * Removes the caller's town from its nation; unlike join, any member of the town can run it,
     * not only the mayor.
     */
    private static int leave(CommandSourceStack src) {
        ServerPlayer p = getPlayer(src);
        if (p == null) return 0;
        ServerLevel lvl = src.m_81372_();
        TeamManager tm = TeamManager.get(lvl);
        NationManager nm = NationManager.get(lvl);

        Team team = tm.getTeamOf(p.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You must be in a town."));
            return 0;
        }
        Nation nation = nm.getNation(team.getNationId());
        if (nation == null) {
            src.m_81352_(Component.m_237113_("Your town is not in a nation."));
            return 0;
        }

        // Clearing the town's nation id to null makes later handlers treat it as nationless, since
        // their null-or-blank checks match.
        nation.removeTeam(team.getId());
        team.setNationId(null);
        nm.m_77762_();
        tm.m_77762_();
        src.m_288197_(() -> Component.m_237113_("Your town has left the nation."), false);
        SyncUtil.broadcastTeamsAndNations(lvl);
        return 1;
    }

    /**
     * Forms a two-way alliance between the caller's nation and a target nation. Only the leader
     * town may act, the target must exist and must differ from the caller's own nation.
     */
    private static int addAlly(CommandSourceStack src, String targetNationId) {
        ServerPlayer p = getPlayer(src);
        if (p == null) return 0;

        ServerLevel level = src.m_81372_();
        TeamManager tm = TeamManager.get(level);
        NationManager nm = NationManager.get(level);

        Team team = tm.getTeamOf(p.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You must be in a town."));
            return 0;
        }
        Nation nation = nm.getNation(team.getNationId());
        if (nation == null) {
            src.m_81352_(Component.m_237113_("Your town is not in a nation."));
            return 0;
        }
        if (!nation.getLeaderTeamId().equalsIgnoreCase(team.getId())) {
            src.m_81352_(Component.m_237113_("Only the leader town can add allies."));
            return 0;
        }

        Nation target = nm.getNation(targetNationId);
        if (target == null) {
            src.m_81352_(Component.m_237113_("Target nation not found."));
            return 0;
        }
        if (nation.getId().equalsIgnoreCase(target.getId())) {
            src.m_81352_(Component.m_237113_("You cannot ally your own nation."));
            return 0;
        }
        // Rejects only when both sides already list each other; if just one side does, the command
        // goes on and the two addAlly calls below restore the missing direction.
        if (nation.getAllies().contains(target.getId()) && target.getAllies().contains(nation.getId())) {
            src.m_81352_(Component.m_237113_("Your nations are already allies."));
            return 0;
        }

        // Both nations are updated in one step so the alliance is always recorded on each side
        // after this call; one m_77762_ covers both since they live in the same NationManager.
        nation.addAlly(target.getId());
        target.addAlly(nation.getId());
        nm.m_77762_();

        src.m_288197_(() -> Component.m_237113_(
            "Alliance formed between " + nation.getDisplayName() + " and " + target.getDisplayName() + "."
        ), true);
        SyncUtil.broadcastTeamsAndNations(level);

        NewsService.publishAutoEvent(level, "Alliance Formed", java.util.List.of(
            nation.getDisplayName() + " and " + target.getDisplayName() + " have formed an alliance.",
            "Both nations now count each other as allies for diplomacy-based permissions."
        ));
        return 1;
    }

    /**
     * Ends an alliance in both directions under the same leader-town and target checks as addAlly.
     */
    private static int removeAlly(CommandSourceStack src, String targetNationId) {
        ServerPlayer p = getPlayer(src);
        if (p == null) return 0;

        ServerLevel level = src.m_81372_();
        TeamManager tm = TeamManager.get(level);
        NationManager nm = NationManager.get(level);

        Team team = tm.getTeamOf(p.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You must be in a town."));
            return 0;
        }
        Nation nation = nm.getNation(team.getNationId());
        if (nation == null) {
            src.m_81352_(Component.m_237113_("Your town is not in a nation."));
            return 0;
        }
        if (!nation.getLeaderTeamId().equalsIgnoreCase(team.getId())) {
            src.m_81352_(Component.m_237113_("Only the leader town can remove allies."));
            return 0;
        }

        Nation target = nm.getNation(targetNationId);
        if (target == null) {
            src.m_81352_(Component.m_237113_("Target nation not found."));
            return 0;
        }
        if (nation.getId().equalsIgnoreCase(target.getId())) {
            src.m_81352_(Component.m_237113_("You cannot remove your own nation as an ally."));
            return 0;
        }

        // Remove both directions; succeeds if either side still listed the other
        boolean removed = nation.getAllies().remove(target.getId());
        // Both removals run even if the first one succeeds, so a one-sided entry on either nation
        // is still cleaned up.
        boolean removedOther = target.getAllies().remove(nation.getId());
        // The error appears only when neither nation listed the other; otherwise the manager gets
        // m_77762_ and the news item is published.
        if (!removed && !removedOther) {
            src.m_81352_(Component.m_237113_("That nation is not currently your ally."));
            return 0;
        }

        nm.m_77762_();
        src.m_288197_(() -> Component.m_237113_(
            "Alliance removed between " + nation.getDisplayName() + " and " + target.getDisplayName() + "."
        ), true);
        SyncUtil.broadcastTeamsAndNations(level);

        NewsService.publishAutoEvent(level, "Alliance Ended", java.util.List.of(
            nation.getDisplayName() + " and " + target.getDisplayName() + " are no longer allied."
        ));
        return 1;
    }

    /**
     * Prints the caller's nation's allies, one per line, under a header with their count.
     */
    private static int listAllies(CommandSourceStack src) {
        ServerPlayer p = getPlayer(src);
        if (p == null) return 0;
        ServerLevel level = src.m_81372_();

        Team team = TeamManager.get(level).getTeamOf(p.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You must be in a town."));
            return 0;
        }

        NationManager nm = NationManager.get(level);
        Nation nation = nm.getNation(team.getNationId());
        if (nation == null) {
            src.m_81352_(Component.m_237113_("Your town is not in a nation."));
            return 0;
        }

        // The allies are copied into a new list before sorting, so the nation's own collection is
        // never reordered by this display.
        java.util.List<String> allyIds = new java.util.ArrayList<>(nation.getAllies());
        allyIds.sort(String.CASE_INSENSITIVE_ORDER);

        src.m_288197_(() -> Component.m_237113_("Allies of " + nation.getDisplayName() + " (" + allyIds.size() + ")"), false);
        if (allyIds.isEmpty()) {
            src.m_288197_(() -> Component.m_237113_("- None"), false);
            return 1;
        }

        for (String allyId : allyIds) {
            Nation ally = nm.getNation(allyId);
            // An ally id whose nation no longer resolves is still shown as its raw id, so stale
            // entries stay visible rather than being dropped.
            String label = ally == null
                ? allyId
                : ally.getDisplayName() + " (" + ally.getId() + ")";
            src.m_288197_(() -> Component.m_237113_("- " + label), false);
        }
        return 1;
    }

    /**
     * Public, so callers outside this class can reach it as well as the /nation chat and /nc
     * routes. Sends one line to every online member of the sender's nation.
     */
    public static int chat(CommandSourceStack src, String message) {
        ServerPlayer p = getPlayer(src);
        if (p == null) return 0;
        ServerLevel level = src.m_81372_();
        TeamManager tm = TeamManager.get(level);
        NationManager nm = NationManager.get(level);

        Team team = tm.getTeamOf(p.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You must be in a town."));
            return 0;
        }
        Nation nation = nm.getNation(team.getNationId());
        if (nation == null) {
            src.m_81352_(Component.m_237113_("Your town is not in a nation."));
            return 0;
        }
        // Brigadier does not pass an empty greedy argument to this branch, but a caller outside
        // the command tree could pass null or blank text, so both are rejected before any line is
        // built.
        if (message == null || message.isBlank()) {
            src.m_81352_(Component.m_237113_("Message cannot be empty."));
            return 0;
        }

        // Surrounding whitespace is trimmed, so "  hello " appears as "[Nation] [Name] Player:
        // hello".
        String trimmed = message.trim();
        Component line = Component.m_237113_(
            "[Nation] [" + nation.getDisplayName() + "] " + p.m_36316_().getName() + ": " + trimmed
        );
        broadcastToNationChat(level, nation.getId(), line);
        return 1;
    }

    /**
     * Needs no town or nation; ChatPreferences.cycleMode moves the player to the next mode and
     * returns it, and the mode's enum name is shown in lowercase.
     */
    private static int toggleNationChat(CommandSourceStack src) {
        ServerPlayer p = getPlayer(src);
        if (p == null) return 0;
        ChatPreferences.ChatMode mode = ChatPreferences.cycleMode(p);
        src.m_288197_(() -> Component.m_237113_("Chat input mode: " + mode.name().toLowerCase(java.util.Locale.ROOT) + "."), false);
        return 1;
    }

    /**
     * Reports the nation's science rate, stored science, unlocked count and current research. Any
     * member may view it; the nation is required both as a non-blank id on the town and as a
     * resolvable Nation.
     */
    private static int techInfo(CommandSourceStack src) {
        ServerPlayer p = getPlayer(src);
        if (p == null) return 0;
        ServerLevel level = src.m_81372_();
        TeamManager tm = TeamManager.get(level);
        NationManager nm = NationManager.get(level);

        Team team = tm.getTeamOf(p.m_20148_());
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            src.m_81352_(Component.m_237113_("You must be in a nation."));
            return 0;
        }
        Nation nation = nm.getNation(team.getNationId());
        if (nation == null) {
            src.m_81352_(Component.m_237113_("Nation not found."));
            return 0;
        }

        // The state is fetched by nation id from TechnologyService, and the daily rate is computed
        // from the Nation object, so both reflect the current nation data on every call.
        NationTechnologyState state = TechnologyService.getState(level, nation.getId());
        int sciencePerDay = TechnologyService.sciencePerDay(level, nation);
        String currentId = state.getCurrentResearch();

        src.m_288197_(() -> Component.m_237113_("Technology status for " + nation.getDisplayName() + ":"), false);
        src.m_288197_(() -> Component.m_237113_("- Science/day: " + sciencePerDay), false);
        src.m_288197_(() -> Component.m_237113_("- Stored science: " + state.getStoredScience()), false);
        src.m_288197_(() -> Component.m_237113_("- Unlocked techs: " + state.getUnlocked().size()), false);

        // A blank current research id means nothing is selected; the method prints a hint and
        // returns success instead of an error.
        if (currentId.isBlank()) {
            src.m_288197_(() -> Component.m_237113_("- Current research: none selected"), false);
            src.m_288197_(() -> Component.m_237113_("Use /nation tech list then /nation tech choose <techId>"), false);
            return 1;
        }

        // If the stored research id no longer resolves in TechTreeRegistry, it is shown as invalid
        // rather than failing the command.
        TechDefinition current = TechTreeRegistry.get(currentId);
        if (current == null) {
            src.m_288197_(() -> Component.m_237113_("- Current research: invalid (" + currentId + ")"), false);
            return 1;
        }

        int progress = state.getProgress(current.id());
        // Remaining cost is clamped to zero; for example a cost of 100 with progress 130 prints
        // "remaining 0" instead of -30.
        int remaining = Math.max(0, current.cost() - progress);
        src.m_288197_(() -> Component.m_237113_("- Current research: " + current.displayName() + " (" + current.id() + ")"), false);
        src.m_288197_(() -> Component.m_237113_("- Progress: " + progress + " / " + current.cost() + " (remaining " + remaining + ")"), false);
        return 1;
    }

    /**
     * Lists technologies TechnologyService reports as researchable now for the caller's nation,
     * each with its cost and current progress.
     */
    private static int techList(CommandSourceStack src) {
        ServerPlayer p = getPlayer(src);
        if (p == null) return 0;
        ServerLevel level = src.m_81372_();
        TeamManager tm = TeamManager.get(level);
        NationManager nm = NationManager.get(level);

        Team team = tm.getTeamOf(p.m_20148_());
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            src.m_81352_(Component.m_237113_("You must be in a nation."));
            return 0;
        }
        Nation nation = nm.getNation(team.getNationId());
        if (nation == null) {
            src.m_81352_(Component.m_237113_("Nation not found."));
            return 0;
        }

        NationTechnologyState state = TechnologyService.getState(level, nation.getId());
        // The order of this list is whatever getResearchable returns; this method does not sort
        // it.
        java.util.List<TechDefinition> researchable = TechnologyService.getResearchable(level, nation.getId());

        src.m_288197_(() -> Component.m_237113_("Available technologies (" + researchable.size() + "):"), false);
        // An empty list gets one of two explanations depending on whether PolicyService reports an
        // active ideology, because the ideology picks the branch that researchable techs come
        // from.
        if (researchable.isEmpty()) {
            String ideology = PolicyService.getActiveIdeology(level, nation.getId());
            if (ideology != null && !ideology.isBlank()) {
                src.m_288197_(() -> Component.m_237113_("- None available in " + ideology.toUpperCase() + " branch yet."), false);
            } else {
                src.m_288197_(() -> Component.m_237113_("- None available. Adopt a nation ideology first."), false);
            }
            return 1;
        }

        // Only the first ten entries are listed
        int shown = Math.min(10, researchable.size());
        for (int i = 0; i < shown; i++) {
            TechDefinition def = researchable.get(i);
            int progress = state.getProgress(def.id());
            String line = "- " + def.id() + " | " + def.displayName() + " | cost " + def.cost() + " | progress " + progress;
            src.m_288197_(() -> Component.m_237113_(line), false);
        }
        // For example, 14 researchable techs print ten lines and then "... and 4 more."; with ten
        // or fewer this footer is skipped.
        if (researchable.size() > shown) {
            src.m_288197_(() -> Component.m_237113_("... and " + (researchable.size() - shown) + " more."), false);
        }
        return 1;
    }

    /**
     * Collects the ids of every registered technology whose scope is NATION, sorted without regard
     * to case, for tab completion in tech choose and tech grant.
     */
    private static java.util.List<String> nationTechIds() {
        java.util.List<String> out = new java.util.ArrayList<>();
        for (TechDefinition def : TechTreeRegistry.all()) {
            if (def.scope() == TechScope.NATION) {
                out.add(def.id());
            }
        }
        out.sort(String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    /**
     * Collects every nation id in the source's level, sorted without regard to case, for ally
     * completions; it reads NationManager fresh on each request.
     */
    private static java.util.List<String> nationIds(CommandSourceStack src) {
        java.util.List<String> out = new java.util.ArrayList<>();
        NationManager nm = NationManager.get(src.m_81372_());
        for (Nation nation : nm.getAllNations()) {
            out.add(nation.getId());
        }
        out.sort(String.CASE_INSENSITIVE_ORDER);
        return out;
    }

    /**
     * Sets the nation's current research. Only the leader town may choose, but no mayor check is
     * made, and TechnologyService decides whether the tech is valid and researchable.
     */
    private static int techChoose(CommandSourceStack src, String techId) {
        ServerPlayer p = getPlayer(src);
        if (p == null) return 0;
        ServerLevel level = src.m_81372_();
        TeamManager tm = TeamManager.get(level);
        NationManager nm = NationManager.get(level);

        Team team = tm.getTeamOf(p.m_20148_());
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            src.m_81352_(Component.m_237113_("You must be in a nation."));
            return 0;
        }
        Nation nation = nm.getNation(team.getNationId());
        if (nation == null) {
            src.m_81352_(Component.m_237113_("Nation not found."));
            return 0;
        }
        if (!nation.getLeaderTeamId().equalsIgnoreCase(team.getId())) {
            src.m_81352_(Component.m_237113_("Only the leader town can choose nation research."));
            return 0;
        }

        // selectResearch returns null on success and an error message otherwise; that message is
        // shown unchanged and the command returns 0.
        String error = TechnologyService.selectResearch(level, nation.getId(), techId);
        if (error != null) {
            src.m_81352_(Component.m_237113_(error));
            return 0;
        }

        // The display name falls back to the raw id if the registry has no entry, so the
        // confirmation still prints after a successful selection.
        TechDefinition def = TechTreeRegistry.get(techId);
        String name = def == null ? techId : def.displayName();
        src.m_288197_(() -> Component.m_237113_("Research selected: " + name + " (" + techId.toLowerCase() + ")"), true);
        return 1;
    }

    /**
     * Grants a tech to any nation by id. It needs no player, so it also works from the console,
     * and its only gate is the requires predicate set at registration.
     */
    private static int techGrant(CommandSourceStack src, String nationId, String techId) {
        ServerLevel level = src.m_81372_();
        String error = TechnologyService.grantTech(level, nationId, techId);
        if (error != null) {
            src.m_81352_(Component.m_237113_(error));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_("Granted " + techId.toLowerCase() + " to nation " + nationId.toLowerCase()), true);
        return 1;
    }

    /**
     * Shows the selected ideology, vote counts per ideology, total votes against member town
     * count, vote period state and dissenting towns for the caller's nation.
     */
    private static int ideologyStatus(CommandSourceStack src) {
        ServerPlayer p = getPlayer(src);
        if (p == null) return 0;
        ServerLevel level = src.m_81372_();
        Team team = TeamManager.get(level).getTeamOf(p.m_20148_());
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            src.m_81352_(Component.m_237113_("You must be in a nation."));
            return 0;
        }
        Nation nation = NationManager.get(level).getNation(team.getNationId());
        if (nation == null) {
            src.m_81352_(Component.m_237113_("Nation not found."));
            return 0;
        }

        // A null or blank selection is shown as "NONE" after upper-casing, so the first line
        // always carries a value.
        String selected = PolicyService.getSelectedIdeology(level, nation.getId());
        if (selected == null || selected.isBlank()) {
            selected = "none";
        }
        // The final copy exists because selected is reassigned above, and a lambda may capture
        // only a variable that is never reassigned.
        final String selectedFinal = selected;
        int freedom = PolicyService.countVotesForIdeology(level, nation.getId(), "freedom");
        int order = PolicyService.countVotesForIdeology(level, nation.getId(), "order");
        int autocracy = PolicyService.countVotesForIdeology(level, nation.getId(), "autocracy");
        // Votes cast is the size of the vote collection and towns is the member count, so "2/5"
        // means two of five member towns have voted.
        int cast = PolicyService.getIdeologyVotes(level, nation.getId()).size();
        int towns = nation.getMemberTeams().size();
        int disagree = PolicyService.countDisagreeingTownVotes(level, nation.getId());
        // One in-game day is 24000 ticks
        long day = level.m_46468_() / 24000L;
        boolean voteActive = PolicyService.isIdeologyVoteActive(level, nation.getId(), day);
        int voteDaysLeft = PolicyService.getIdeologyVoteDaysRemaining(level, nation.getId(), day);

        src.m_288197_(() -> Component.m_237113_("Nation ideology status: " + selectedFinal.toUpperCase()), false);
        src.m_288197_(() -> Component.m_237113_("- Votes cast: " + cast + "/" + towns), false);
        src.m_288197_(() -> Component.m_237113_("- Freedom: " + freedom + " | Order: " + order + " | Autocracy: " + autocracy), false);
        if (voteActive) {
            src.m_288197_(() -> Component.m_237113_("- Vote period active: " + voteDaysLeft + " day(s) remaining"), false);
        } else {
            src.m_288197_(() -> Component.m_237113_("- Vote period: idle"), false);
        }
        src.m_288197_(() -> Component.m_237113_("- Dissenting towns: " + disagree + " (adds unrest pressure)"), false);
        return 1;
    }

    /**
     * Records the town's ideology vote; only a mayor may cast it, and PolicyService validates the
     * ideology token and the vote period for the given day.
     */
    private static int ideologyVote(CommandSourceStack src, String ideology) {
        ServerPlayer p = getPlayer(src);
        if (p == null) return 0;
        ServerLevel level = src.m_81372_();
        TeamManager tm = TeamManager.get(level);
        NationManager nm = NationManager.get(level);

        Team team = tm.getTeamOf(p.m_20148_());
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            src.m_81352_(Component.m_237113_("You must be in a nation."));
            return 0;
        }
        // The mayor check comes before the nation lookup, so a non-mayor in a missing nation sees
        // the mayor error first.
        var rank = team.getRank(p.m_20148_());
        if (rank == null || !rank.isMayor()) {
            src.m_81352_(Component.m_237113_("Only the mayor can cast the town ideology vote."));
            return 0;
        }
        Nation nation = nm.getNation(team.getNationId());
        if (nation == null) {
            src.m_81352_(Component.m_237113_("Nation not found."));
            return 0;
        }
        // The same day index as in ideologyStatus is passed so PolicyService can judge the vote
        // window against it.
        long day = level.m_46468_() / 24000L;
        String error = PolicyService.castIdeologyVote(level, nation.getId(), team.getId(), ideology, day);
        if (error != null) {
            src.m_81352_(Component.m_237113_(error));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_("Your town voted for " + ideology.toUpperCase() + "."), false);
        SyncUtil.sendPolicyTo(p);
        SyncUtil.sendTechnologyTo(p);
        return 1;
    }

    /**
     * The resolve branch without a nation id; it finds the caller's nation and delegates, so the
     * caller must be a player in a nation.
     */
    private static int ideologyResolveCurrent(CommandSourceStack src) {
        ServerPlayer p = getPlayer(src);
        if (p == null) return 0;
        Team team = TeamManager.get(src.m_81372_()).getTeamOf(p.m_20148_());
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            src.m_81352_(Component.m_237113_("You must be in a nation."));
            return 0;
        }
        return ideologyResolve(src, team.getNationId());
    }

    /**
     * Forces PolicyService to resolve the nation's ideology vote now. The nation id is used as
     * typed with no lookup here, so an unknown id yields whatever error PolicyService returns.
     */
    private static int ideologyResolve(CommandSourceStack src, String nationId) {
        ServerLevel level = src.m_81372_();
        String error = PolicyService.forceResolveIdeologyVote(level, nationId);
        if (error != null) {
            src.m_81352_(Component.m_237113_(error));
            return 0;
        }
        src.m_288197_(() -> Component.m_237113_("Forced ideology vote resolution for nation " + nationId + "."), true);
        return 1;
    }

    /**
     * Prints the nation's government type and the bonuses that type reports; read-only and open to
     * any member.
     */
    private static int governmentStatus(CommandSourceStack src) {
        ServerPlayer p = getPlayer(src);
        if (p == null) return 0;
        ServerLevel level = src.m_81372_();
        Team team = TeamManager.get(level).getTeamOf(p.m_20148_());
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            src.m_81352_(Component.m_237113_("You must be in a nation."));
            return 0;
        }
        Nation nation = NationManager.get(level).getNation(team.getNationId());
        if (nation == null) {
            src.m_81352_(Component.m_237113_("Nation not found."));
            return 0;
        }

        GovernmentType type = nation.getGovernmentType();
        src.m_288197_(() -> Component.m_237113_("Government: " + type.name()), false);
        src.m_288197_(() -> Component.m_237113_("- Influence/day bonus: " + type.influencePerDayBonus()), false);
        src.m_288197_(() -> Component.m_237113_("- Unrest/day delta: " + type.unrestPerDayDelta()), false);
        // Fixed to two decimals with Locale.ROOT, so a multiplier of 1.1 prints as "1.10" with a
        // dot on every server locale.
        src.m_288197_(() -> Component.m_237113_("- Science multiplier: " + String.format(java.util.Locale.ROOT, "%.2f", type.scienceMultiplier())), false);
        return 1;
    }

    /**
     * Changes the government type. The caller must be in the leader town and also be that town's
     * mayor, a stricter pair of checks than rename or techChoose use.
     */
    private static int governmentSet(CommandSourceStack src, String token) {
        ServerPlayer p = getPlayer(src);
        if (p == null) return 0;
        ServerLevel level = src.m_81372_();
        TeamManager tm = TeamManager.get(level);
        NationManager nm = NationManager.get(level);

        Team team = tm.getTeamOf(p.m_20148_());
        if (team == null || team.getNationId() == null || team.getNationId().isBlank()) {
            src.m_81352_(Component.m_237113_("You must be in a nation."));
            return 0;
        }
        Nation nation = nm.getNation(team.getNationId());
        if (nation == null) {
            src.m_81352_(Component.m_237113_("Nation not found."));
            return 0;
        }
        if (!nation.getLeaderTeamId().equalsIgnoreCase(team.getId())) {
            src.m_81352_(Component.m_237113_("Only the leader town can change government type."));
            return 0;
        }
        var rank = team.getRank(p.m_20148_());
        if (rank == null || !rank.isMayor()) {
            src.m_81352_(Component.m_237113_("Only the mayor can enact government changes."));
            return 0;
        }

        // fromToken returns null for unknown input, which ends in an error that echoes the token.
        GovernmentType next = GovernmentType.fromToken(token);
        if (next == null) {
            src.m_81352_(Component.m_237113_("Unknown government type: " + token));
            return 0;
        }
        GovernmentType prev = nation.getGovernmentType();
        // Choosing the current type is refused, so no sync or message is sent for a no-op change.
        if (prev == next) {
            src.m_81352_(Component.m_237113_("Government is already set to " + next.name() + "."));
            return 0;
        }
        nation.setGovernmentType(next);
        nm.m_77762_();
        src.m_288197_(() -> Component.m_237113_("Government changed: " + prev.name() + " -> " + next.name()), true);
        SyncUtil.broadcastTeamsAndNations(level);
        SyncUtil.sendPolicyTo(p);
        SyncUtil.sendTechnologyTo(p);
        return 1;
    }

    /**
     * Opens a war proposal against a target nation. After the leader-town, target and
     * council-approval checks, it settles the war type, checks any required technology, and then
     * splits into a nuclear escalation path or a new-war path with resource checks.
     */
    private static int proposeWar(CommandSourceStack src, String targetId, String warTypeId) {
        ServerPlayer p = getPlayer(src);
        if (p == null) return 0;
        ServerLevel lvl = src.m_81372_();
        TeamManager tm = TeamManager.get(lvl);
        NationManager nm = NationManager.get(lvl);

        Team team = tm.getTeamOf(p.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You must be in a town."));
            return 0;
        }
        Nation nation = nm.getNation(team.getNationId());
        if (nation == null) {
            src.m_81352_(Component.m_237113_("Your town is not in a nation."));
            return 0;
        }
        if (!nation.getLeaderTeamId().equalsIgnoreCase(team.getId())) {
            src.m_81352_(Component.m_237113_("Only the leader town can propose war."));
            return 0;
        }
        Nation target = nm.getNation(targetId);
        if (target == null) {
            src.m_81352_(Component.m_237113_("Target nation not found."));
            return 0;
        }
        if (nation.getId().equalsIgnoreCase(target.getId())) {
            src.m_81352_(Component.m_237113_("You cannot propose war on yourself."));
            return 0;
        }

        WarManager wm = WarManager.get(lvl);
        // The council plan must match this exact attacker-target pair; it is consumed only later
        // in voteWar, so a rejected proposal still leaves the approval standing.
        if (!CouncilService.hasApprovedWarPlan(lvl, nation.getId(), target.getId())) {
            src.m_81352_(Component.m_237113_("Council approval required. Pass a WAR_DECLARATION motion at the Council Rostrum first."));
            return 0;
        }
        // Without an explicit type the council-approved type is used; a SKIRMISH approval allows any type
        WarTypeDefinition selectedType = WarTypeRegistry.resolve(warTypeId);
        WarType warType = selectedType.baseType();
        WarType approvedType = CouncilService.getApprovedWarType(lvl, nation.getId());
        // Example: with council approval for NUCLEAR, "/nation war propose x" takes NUCLEAR, while
        // an explicit skirmish is rejected because it differs and the approved type is not
        // SKIRMISH.
        if (warTypeId == null || warTypeId.isBlank()) {
            warType = approvedType;
            selectedType = WarTypeRegistry.resolve(approvedType.id());
        } else if (warType != approvedType && approvedType != WarType.SKIRMISH) {
            src.m_81352_(Component.m_237113_("Council approved war type is " + approvedType.id() + ". Use that type or pass a new motion."));
            return 0;
        }
        // The technology check uses the resolved definition, so when no type is given it checks
        // the approved type's requirement; a blank requirement skips the check.
        if (!selectedType.requiresNationTech().isBlank()
            && !TechnologyService.hasTech(lvl, nation.getId(), selectedType.requiresNationTech())) {
            src.m_81352_(Component.m_237113_(
                "Missing required technology: " + selectedType.requiresNationTech() + "."
            ));
            return 0;
        }
        final String selectedTypeName = selectedType.displayName();

        // The existing war is looked up once and serves both branches below: nuclear needs one,
        // any other type must have none.
        var existingWar = wm.getWarBetween(nation.getId(), target.getId());
        // Nuclear proposals skip the claim, member and treasury checks below, since they escalate
        // a war that already exists instead of starting one.
        if (warType == WarType.NUCLEAR) {
            if (existingWar.isEmpty()) {
                src.m_81352_(Component.m_237113_("Nuclear war can only be declared during an active war."));
                return 0;
            }
            if (existingWar.get().getWarType() == WarType.NUCLEAR) {
                src.m_81352_(Component.m_237113_("This war is already nuclear."));
                return 0;
            }
            wm.proposeWar(nation.getId(), target.getId(), warType, selectedType.id(), new HashSet<>(nation.getMemberTeams()));
            src.m_288197_(() -> Component.m_237113_(selectedTypeName + " escalation proposed against "
                + target.getDisplayName() + ". All towns in your nation must now vote."), true);
            broadcastToNation(lvl, nation.getId(), Component.m_237113_(
                "[War] Vote to approve " + selectedTypeName
                    + " escalation: /nation war vote <true|false>"
            ));
            return 1;
        }

        // A nation already at war with the target cannot start a second non-nuclear war against
        // it.
        if (existingWar.isPresent()) {
            src.m_81352_(Component.m_237113_("You are already at war with this nation."));
            return 0;
        }

        // Claims are counted per nation through ClaimManager and compared with
        // DiplomacyConfig.WAR_MIN_CLAIMS; the error text states a fixed number independent of that
        // constant.
        int claimCount = com.ralrora.data.ClaimManager.get(lvl).getNationClaimCount(nation.getId(), lvl);
        if (claimCount < DiplomacyConfig.WAR_MIN_CLAIMS) {
            src.m_81352_(Component.m_237113_("Your nation needs at least 3 claims to declare war."));
            return 0;
        }

        // Counts players, not towns: countMembers adds up the members of each member town before
        // comparing with WAR_MIN_MEMBERS.
        int memberCount = countMembers(tm, nation);
        if (memberCount < DiplomacyConfig.WAR_MIN_MEMBERS) {
            src.m_81352_(Component.m_237113_("Your nation needs at least 1 members to declare war."));
            return 0;
        }

        // The balance is only compared here; the declaration cost is withdrawn later in startWar,
        // which cancels the war if the treasury can no longer pay by then.
        TreasuryManager treasury = TreasuryManager.get(lvl);
        int balance = treasury.getNationBalance(nation.getId());
        if (balance < DiplomacyConfig.WAR_DECLARE_COST) {
            src.m_81352_(Component.m_237113_("Nation treasury needs 10 gold to declare war."));
            return 0;
        }

        // The voter set is a copy of the current member towns, so towns that join or leave after
        // this call do not change who votes on this proposal.
        wm.proposeWar(nation.getId(), target.getId(), warType, selectedType.id(), new HashSet<>(nation.getMemberTeams()));
        src.m_288197_(() -> Component.m_237113_("War proposed against " + target.getDisplayName()
            + ". All towns in your nation must now vote."), true);
        broadcastToNation(lvl, nation.getId(), Component.m_237113_(
            "[War] Your nation leader has proposed war against " + target.getDisplayName()
                + "! Use /nation war vote <true|false> to vote."
        ));
        return 1;
    }

    /**
     * Records the caller town's vote on its nation's pending proposal; only a mayor may vote. Once
     * isApproved reports true, the proposal is removed, the council plan consumed, and the war
     * started or escalated.
     */
    private static int voteWar(CommandSourceStack src, boolean approve) {
        ServerPlayer p = getPlayer(src);
        if (p == null) return 0;
        ServerLevel lvl = src.m_81372_();
        TeamManager tm = TeamManager.get(lvl);
        NationManager nm = NationManager.get(lvl);
        WarManager wm = WarManager.get(lvl);

        Team team = tm.getTeamOf(p.m_20148_());
        if (team == null) {
            src.m_81352_(Component.m_237113_("You must be in a town."));
            return 0;
        }
        // Because only a mayor may vote, each town contributes one vote recorded under its town
        // id; a second vote from the same town goes to castVote with the same id.
        var r = team.getRank(p.m_20148_());
        if (r == null || !r.isMayor()) {
            src.m_81352_(Component.m_237113_("Only the mayor can vote on war."));
            return 0;
        }
        Nation nation = nm.getNation(team.getNationId());
        if (nation == null) {
            src.m_81352_(Component.m_237113_("Your town is not in a nation."));
            return 0;
        }
        // A nation has at most one proposal reachable here, keyed by the nation id.
        var proposal = wm.getProposalFor(nation.getId());
        if (proposal.isEmpty()) {
            src.m_81352_(Component.m_237113_("There is no active war proposal for your nation."));
            return 0;
        }
        proposal.get().castVote(team.getId(), approve);
        wm.m_77762_();
        src.m_288197_(() -> Component.m_237113_("Vote recorded: " + (approve ? "\u00a7aYes" : "\u00a7cNo")), false);

        // Approval is checked right after each vote, so the vote that completes the approval is
        // the one that triggers the war.
        if (proposal.get().isApproved()) {
            String targetId = proposal.get().getTargetNationId();
            WarType type = proposal.get().getWarType();
            String typeId = proposal.get().getWarTypeId();
            // The target, type and type id are read before the proposal is removed, since they are
            // needed after removal.
            wm.removeProposal(nation.getId());
            CouncilService.consumeApprovedWarPlan(lvl, nation.getId());
            // A nuclear proposal is checked again for a live war because the war may have ended
            // between proposal and final vote.
            if (type == WarType.NUCLEAR) {
                var warOpt = wm.getWarBetween(nation.getId(), targetId);
                if (warOpt.isEmpty()) {
                    src.m_81352_(Component.m_237113_("No active war to escalate."));
                    return 0;
                }
                escalateToNuclear(lvl, warOpt.get(), nation.getId(), src.m_81377_(), typeId);
            } else {
                startWar(lvl, nation.getId(), targetId, type, typeId, src.m_81377_());
            }
        }
        return 1;
    }

    /**
     * Starts a war once a vote has passed. It charges the attacker, marks both nations as enemies
     * and in each other's war lists, registers the war with WarManager, syncs participants,
     * publishes news, awards advancements and announces the war server-wide.
     */
    private static void startWar(ServerLevel lvl, String attackerId, String defenderId, WarType warType, String warTypeId, MinecraftServer server) {
        NationManager nm = NationManager.get(lvl);
        Nation attacker = nm.getNation(attackerId);
        Nation defender = nm.getNation(defenderId);
        if (attacker == null || defender == null) return;

        TreasuryManager treasury = TreasuryManager.get(lvl);
        // Payment comes first so that a failed withdrawal returns before any enemy or war entry
        // has been written.
        if (!treasury.withdrawNation(attacker.getId(), DiplomacyConfig.WAR_DECLARE_COST)) {
            server.m_6846_().m_240416_(Component.m_237113_("[War] War canceled. Attacker could not pay the declaration cost."), false);
            return;
        }

        // Each relation is written on both nations, so lookups from either side agree.
        attacker.addEnemy(defender.getId());
        defender.addEnemy(attacker.getId());
        attacker.getWars().add(defender.getId());
        defender.getWars().add(attacker.getId());

        // WarManager gets its own war record apart from the Nation lists above; the nation manager
        // is then flagged with m_77762_ for the enemy and war changes.
        WarManager.get(lvl).startWar(attacker.getId(), defender.getId(), warType, warTypeId);
        nm.m_77762_();
        // Sends a full sync to each online player of either nation so their clients see the new
        // war state.
        broadcastToParticipants(lvl, attacker.getId(), defender.getId(), SyncUtil::sendFullSyncTo);

        NewsService.publishAutoEvent(lvl, "Nation War Declared", java.util.List.of(
            attacker.getDisplayName() + " has declared war on " + defender.getDisplayName() + ".",
            "War type: " + (warTypeId == null || warTypeId.isBlank() ? warType.id() : warTypeId)
        ));

        AdvancementUtil.awardToNation(lvl, attacker.getId(), "declare_war", "declare_war");
        AdvancementUtil.awardToNation(lvl, defender.getId(), "declare_war", "declare_war");
        // A war that starts as NUCLEAR also gets the nuclear advancement for the attacker, a red
        // bold server-wide notice, and the war chat packet and sound for participants, the same
        // effects escalateToNuclear produces.
        if (warType == WarType.NUCLEAR) {
            AdvancementUtil.awardToNation(lvl, attacker.getId(), "start_nuclear_war", "nuke_launched");
            Component announce = Component.m_237113_("[War] NUCLEAR WAR has begun between "
                + attacker.getDisplayName() + " and " + defender.getDisplayName() + "!")
                .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD);
            server.m_6846_().m_240416_(announce, false);
            PacketWarChatLine line = new PacketWarChatLine(
                "[War] Nuclear war has begun between " + attacker.getDisplayName()
                    + " and " + defender.getDisplayName() + "!"
            );
            broadcastToParticipants(lvl, attacker.getId(), defender.getId(), player -> {
                ModNetwork.sendToPlayer(line, player);
                player.m_6330_(ModSounds.NUCLEAR_WAR.get(), net.minecraft.sounds.SoundSource.MUSIC, 1.0F, 1.0F);
            });
        }
        // Sent for every war type, so a nuclear war start shows both the red nuclear notice and
        // this general line.
        server.m_6846_().m_240416_(Component.m_237113_("[War] " + attacker.getDisplayName()
            + " has declared war on " + defender.getDisplayName() + " after a unanimous vote!"), false);
    }

    /**
     * Turns an existing war nuclear. The war type id falls back to NUCLEAR's own id when blank,
     * the war log gets an entry, WarManager is flagged, terms are rebroadcast, and then players
     * are notified.
     */
    private static void escalateToNuclear(ServerLevel level, War war, String initiatorNationId, MinecraftServer server, String warTypeId) {
        if (level == null || war == null || server == null) return;
        // Returns at once for a war that is already nuclear, so a repeat approval sends no second
        // round of announcements or advancements.
        if (war.getWarType() == WarType.NUCLEAR) return;

        // Type and type id are set together, so a custom nuclear variant keeps its own id while
        // the base type becomes NUCLEAR.
        war.setWarType(WarType.NUCLEAR, warTypeId == null || warTypeId.isBlank() ? WarType.NUCLEAR.id() : warTypeId);
        war.addWarLog("[War] Nuclear escalation approved.");
        WarManager.get(level).m_77762_();
        WarTermsService.broadcastTerms(level, war);

        if (initiatorNationId != null) {
            AdvancementUtil.awardToNation(level, initiatorNationId, "start_nuclear_war", "nuke_launched");
        }

        NationManager nm = NationManager.get(level);
        Nation attacker = nm.getNation(war.getAttackerId());
        Nation defender = nm.getNation(war.getDefenderId());
        // Falls back to the raw nation ids if either nation no longer resolves, so the
        // announcements always name both sides.
        String attackerName = attacker == null ? war.getAttackerId() : attacker.getDisplayName();
        String defenderName = defender == null ? war.getDefenderId() : defender.getDisplayName();

        Component announce = Component.m_237113_("[War] NUCLEAR WAR has begun between "
            + attackerName + " and " + defenderName + "!")
            .m_130944_(ChatFormatting.RED, ChatFormatting.BOLD);
        server.m_6846_().m_240416_(announce, false);
        NewsService.publishAutoEvent(level, "Nuclear Escalation", java.util.List.of(
            attackerName + " and " + defenderName + " have escalated to a nuclear conflict.",
            "Global emergency measures advised."
        ));

        PacketWarChatLine line = new PacketWarChatLine(
            "[War] Nuclear war has begun between " + attackerName + " and " + defenderName + "!"
        );
        broadcastToParticipants(level, war.getAttackerId(), war.getDefenderId(), player -> {
            ModNetwork.sendToPlayer(line, player);
            player.m_6330_(ModSounds.NUCLEAR_WAR.get(), net.minecraft.sounds.SoundSource.MUSIC, 1.0F, 1.0F);
        });
    }

    /**
     * Runs the action once for each online player whose town's nation id matches either side,
     * compared without regard to case. Players without a town or nation are skipped, and any null
     * argument returns without running the action.
     */
    private static void broadcastToParticipants(ServerLevel level, String attackerId, String defenderId, java.util.function.Consumer<ServerPlayer> action) {
        if (level == null || action == null || attackerId == null || defenderId == null) return;
        TeamManager tm = TeamManager.get(level);
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            Team team = tm.getTeamOf(player.m_20148_());
            if (team == null || team.getNationId() == null) {
                continue;
            }
            String nationId = team.getNationId();
            // A player in neither nation is skipped; a player matching both ids, as when attacker
            // and defender are the same, is still handled only once.
            if (!nationId.equalsIgnoreCase(attackerId) && !nationId.equalsIgnoreCase(defenderId)) {
                continue;
            }
            action.accept(player);
        }
    }

    /**
     * Sends a system message to every online player whose town belongs to the given nation; used
     * for war proposal notices.
     */
    private static void broadcastToNation(ServerLevel level, String nationId, Component message) {
        if (level == null || nationId == null || nationId.isBlank() || message == null) return;
        TeamManager tm = TeamManager.get(level);
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            Team team = tm.getTeamOf(player.m_20148_());
            if (team == null || team.getNationId() == null) {
                continue;
            }
            if (nationId.equalsIgnoreCase(team.getNationId())) {
                player.m_5661_(message, false);
            }
        }
    }

    /**
     * Same member filter as broadcastToNation; chat delivers nation chat lines through it.
     */
    private static void broadcastToNationChat(ServerLevel level, String nationId, Component message) {
        if (level == null || nationId == null || nationId.isBlank() || message == null) return;
        TeamManager tm = TeamManager.get(level);
        for (ServerPlayer player : level.m_7654_().m_6846_().m_11314_()) {
            Team team = tm.getTeamOf(player.m_20148_());
            if (team == null || team.getNationId() == null) {
                continue;
            }
            if (nationId.equalsIgnoreCase(team.getNationId())) {
                player.m_5661_(message, false);
            }
        }
    }

    /**
     * Adds up the member counts of the nation's towns; town ids that no longer resolve add
     * nothing. For example towns of 3 and 2 players with one stale id give 5.
     */
    private static int countMembers(TeamManager tm, Nation nation) {
        int total = 0;
        for (String teamId : nation.getMemberTeams()) {
            Team team = tm.getTeam(teamId);
            if (team != null) {
                total += team.getMembers().size();
            }
        }
        return total;
    }

    // Builds a unique id from the name, appending -2, -3, ... on collision
    private static String generateNationId(NationManager nm, String name) {
        // A name with no ASCII letters or digits slugifies to empty and falls back to the base
        // "nation".
        String base = slugify(name);
        if (base.isBlank()) {
            base = "nation";
        }
        String id = base;
        int suffix = 2;
        // Tries the base first, then base-2, base-3 and so on until getNation finds no match; with
        // "rome" and "rome-2" taken this returns "rome-3".
        while (nm.getNation(id) != null) {
            id = base + "-" + suffix;
            suffix++;
        }
        return id;
    }

    /**
     * Lowercases each char and keeps only a to z and 0 to 9; each run of other characters becomes
     * one dash, and leading and trailing dashes are trimmed. For example "New  Rome!" becomes
     * "new-rome".
     */
    private static String slugify(String name) {
        if (name == null) return "";
        StringBuilder sb = new StringBuilder();
        boolean dash = false;
        for (int i = 0; i < name.length(); i++) {
            char c = Character.toLowerCase(name.charAt(i));
            // Characters such as accented letters lowercase but fall outside this range, so they
            // turn into a dash like any other symbol.
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                sb.append(c);
                dash = false;
            } else if (!dash) {
                sb.append('-');
                dash = true;
            }
        }
        // At most one leading and one trailing dash can remain, since runs are collapsed, so the
        // loops below strip at most one each; an input of only symbols ends as an empty string.
        String out = sb.toString();
        while (out.startsWith("-")) out = out.substring(1);
        while (out.endsWith("-")) out = out.substring(0, out.length() - 1);
        return out;
    }

    /**
     * Always refuses and returns 0, pointing the player to the propose and vote route; the target
     * argument is not read.
     */
    private static int declareWar(CommandSourceStack src, String targetId) {
        src.m_81352_(Component.m_237113_("Direct declaration is disabled. Use /nation war propose <nationId> instead."));
        return 0;
    }
}
