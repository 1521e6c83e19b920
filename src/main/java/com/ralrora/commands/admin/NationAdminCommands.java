/*
 * Registers a permission-guarded /nationadmin command tree with subcommands that create nations,
 * move towns between nations, set a nation's leader town, disband a nation and toggle its admin
 * flag. Each handler resolves the TeamManager and NationManager for the command source's level,
 * looks up the named town or nation, and on a miss returns 0 with a "not found" message. On
 * success it updates the Nation and Team records on both sides of the link, calls m_77762_ on the
 * manager(s) it touched, reports the change and finally calls SyncUtil.broadcastTeamsAndNations.
 * Handlers return 1 on success and 0 on failure.
 */
package com.ralrora.commands.admin;

import com.ralrora.data.Nation;
import com.ralrora.data.NationManager;
import com.ralrora.data.NationRank;
import com.ralrora.data.Team;
import com.ralrora.data.TeamManager;
import com.ralrora.server.SyncUtil;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "diplomacy", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NationAdminCommands {
    /**
     * Only static members are used, so the constructor is private.
     */
    private NationAdminCommands() {
    }

    /**
     * Runs when the server builds its command dispatcher; the whole tree is registered in one call
     * here.
     */
    @SubscribeEvent
    public static void onRegister(final RegisterCommandsEvent event) {
        final CommandDispatcher<CommandSourceStack> d = event.getDispatcher();

        // The requires predicate is attached to the root literal, so every subcommand below
        // inherits the same check. The "name" arguments use StringArgumentType.string(), which
        // accepts a quoted value with spaces, while town and nation ids use word() and take one
        // unquoted token.
        d.register(Commands.m_82127_("nationadmin")
            .requires(src -> src.m_6761_(2))

            // /nationadmin create <name> <leaderTown>
            .then(Commands.m_82127_("create")
                .then(Commands.m_82129_("name", StringArgumentType.string())
                    .then(Commands.m_82129_("leaderTown", StringArgumentType.word())
                        .executes(ctx -> adminCreateNation(
                            ctx.getSource(),
                            StringArgumentType.getString(ctx, "name"),
                            StringArgumentType.getString(ctx, "leaderTown"),
                            false
                        ))
                    )
                )
            )

            // /nationadmin createadmin <name> <leaderTown>
            .then(Commands.m_82127_("createadmin")
                .then(Commands.m_82129_("name", StringArgumentType.string())
                    .then(Commands.m_82129_("leaderTown", StringArgumentType.word())
                        .executes(ctx -> adminCreateNation(
                            ctx.getSource(),
                            StringArgumentType.getString(ctx, "name"),
                            StringArgumentType.getString(ctx, "leaderTown"),
                            true
                        ))
                    )
                )
            )

            // /nationadmin forcejoin <townId> <nationId>
            .then(Commands.m_82127_("forcejoin")
                .then(Commands.m_82129_("town", StringArgumentType.word())
                    .then(Commands.m_82129_("nation", StringArgumentType.word())
                        .executes(ctx -> {
                            var src = ctx.getSource();
                            var level = src.m_81372_();
                            TeamManager tm = TeamManager.get(level);
                            NationManager nm = NationManager.get(level);

                            String townId = StringArgumentType.getString(ctx, "town");
                            String nationId = StringArgumentType.getString(ctx, "nation");

                            // Both lookups must succeed before anything is changed, so a bad
                            // nation id leaves the town untouched.
                            Team team = tm.getTeam(townId);
                            if (team == null) {
                                src.m_81352_(Component.m_237113_("[Diplomacy] Town not found: " + townId));
                                return 0;
                            }
                            Nation nation = nm.getNation(nationId);
                            if (nation == null) {
                                src.m_81352_(Component.m_237113_("[Diplomacy] Nation not found: " + nationId));
                                return 0;
                            }

                            // Remove from old nation if any
                            String oldNationId = team.getNationId();
                            // A null or blank nation id means the town has no nation. A stale id
                            // whose nation no longer exists is skipped rather than treated as an
                            // error.
                            if (oldNationId != null && !oldNationId.isBlank()) {
                                Nation oldNation = nm.getNation(oldNationId);
                                if (oldNation != null) {
                                    oldNation.removeTeam(team.getId());
                                }
                            }

                            // Add to target nation
                            nation.addTeam(team.getId(), NationRank.MEMBER);
                            // Both sides of the link are written here: the nation's member map and
                            // the town's own nation id.
                            team.setNationId(nation.getId());

                            // Both managers are touched, since both a Nation and a Team record
                            // changed.
                            nm.m_77762_();
                            tm.m_77762_();

                            src.m_288197_(() -> Component.m_237113_("[Diplomacy] Added " + team.getId() + " to nation " + nation.getId()), true);
                            // Called last, after every record has been updated.
                            SyncUtil.broadcastTeamsAndNations(level);
                            return 1;
                        })
                    )
                )
            )

            // /nationadmin setleader <townId> <nationId>
            .then(Commands.m_82127_("setleader")
                .then(Commands.m_82129_("town", StringArgumentType.word())
                    .then(Commands.m_82129_("nation", StringArgumentType.word())
                        .executes(ctx -> {
                            var src = ctx.getSource();
                            var level = src.m_81372_();
                            TeamManager tm = TeamManager.get(level);
                            NationManager nm = NationManager.get(level);

                            String townId = StringArgumentType.getString(ctx, "town");
                            String nationId = StringArgumentType.getString(ctx, "nation");

                            Team team = tm.getTeam(townId);
                            if (team == null) {
                                src.m_81352_(Component.m_237113_("[Diplomacy] Town not found: " + townId));
                                return 0;
                            }
                            Nation nation = nm.getNation(nationId);
                            if (nation == null) {
                                src.m_81352_(Component.m_237113_("[Diplomacy] Nation not found: " + nationId));
                                return 0;
                            }

                            // Remove from a different old nation if any, as forcejoin does
                            String oldNationId = team.getNationId();
                            // Unlike forcejoin, the old nation is left alone when it is the target
                            // itself, compared case-insensitively, so a town already in this
                            // nation keeps its existing entry.
                            if (oldNationId != null && !oldNationId.isBlank() && !oldNationId.equalsIgnoreCase(nation.getId())) {
                                Nation oldNation = nm.getNation(oldNationId);
                                if (oldNation != null) {
                                    oldNation.removeTeam(team.getId());
                                }
                            }

                            // The membership test uses the lowercased town id. Only a town not
                            // found that way is added, as MEMBER, before being made leader.
                            if (!nation.getMemberTeams().contains(team.getId().toLowerCase())) {
                                nation.addTeam(team.getId(), NationRank.MEMBER);
                            }
                            // The town is made leader whether it was already a member or was just
                            // added. The previous leader town keeps its membership.
                            nation.setLeaderTeamId(team.getId());
                            team.setNationId(nation.getId());

                            nm.m_77762_();
                            tm.m_77762_();

                            src.m_288197_(() -> Component.m_237113_("[Diplomacy] Nation leader set to town " + team.getId()), true);
                            SyncUtil.broadcastTeamsAndNations(level);
                            return 1;
                        })
                    )
                )
            )

            // /nationadmin disband <nationId>
            .then(Commands.m_82127_("disband")
                .then(Commands.m_82129_("nation", StringArgumentType.word())
                    .executes(ctx -> {
                        var src = ctx.getSource();
                        var level = src.m_81372_();
                        TeamManager tm = TeamManager.get(level);
                        NationManager nm = NationManager.get(level);

                        // Only the nation id is needed; member towns are found through the nation.
                        String nationId = StringArgumentType.getString(ctx, "nation");
                        Nation nation = nm.getNation(nationId);
                        if (nation == null) {
                            src.m_81352_(Component.m_237113_("[Diplomacy] Nation not found: " + nationId));
                            return 0;
                        }

                        // Iterates over a separate ArrayList built from the member set rather than
                        // over the nation's own collection.
                        List<String> members = new ArrayList<>(nation.getMemberTeams());
                        for (String teamId : members) {
                            Team team = tm.getTeam(teamId);
                            if (team != null) {
                                // Each member town is unlinked by clearing its nation id. Member
                                // ids with no matching town are skipped.
                                team.setNationId(null);
                            }
                        }
                        // Called once after the loop, not for each town.
                        tm.m_77762_();

                        // The nation record is removed only after every member town has been
                        // unlinked.
                        nm.removeNation(nation.getId());

                        src.m_288197_(() -> Component.m_237113_("[Diplomacy] Nation disbanded: " + nation.getId()), true);
                        SyncUtil.broadcastTeamsAndNations(level);
                        return 1;
                    })
                )
            )

            // /nationadmin setadmin <nationId> <true/false>
            .then(Commands.m_82127_("setadmin")
                .then(Commands.m_82129_("nation", StringArgumentType.word())
                    .then(Commands.m_82129_("value", StringArgumentType.word())
                        .executes(ctx -> adminSetAdmin(
                            ctx.getSource(),
                            StringArgumentType.getString(ctx, "nation"),
                            StringArgumentType.getString(ctx, "value")
                        ))
                    )
                )
            )
        );
    }

    /**
     * Builds a nation id from the display name and appends "-2", "-3", and so on until getNation
     * finds nothing. For example, "North Wind" becomes "north-wind", or "north-wind-2" if that id
     * is taken.
     */
    private static String generateNationId(NationManager nm, String name) {
        String base = slugify(name);
        // A name with no ASCII letters or digits, such as "!!!", slugifies to "" and falls back to
        // the base "nation".
        if (base.isBlank()) base = "nation";

        String id = base;
        int suffix = 2;
        // Loops until a free id is found, so the result never collides with a nation that
        // getNation can find at call time.
        while (nm.getNation(id) != null) {
            id = base + "-" + suffix;
            suffix++;
        }
        return id;
    }

    /**
     * Lowercases the name, keeps ASCII a–z and 0–9, and turns each run of other characters into
     * one dash. Tracing " Red & Blue ": the leading space gives "-", " & " gives a single "-", and
     * the trailing space gives "-", producing "-red-blue-", which is trimmed to "red-blue".
     * Non-ASCII letters such as "é" count as separators.
     */
    private static String slugify(String name) {
        if (name == null) return "";
        StringBuilder sb = new StringBuilder();
        // Records whether the last appended character was a dash, so consecutive separators
        // collapse into one.
        boolean dash = false;
        for (int i = 0; i < name.length(); i++) {
            char c = Character.toLowerCase(name.charAt(i));
            if ((c >= 'a' && c <= 'z') || (c >= '0' && c <= '9')) {
                sb.append(c);
                dash = false;
            } else if (!dash) {
                sb.append('-');
                dash = true;
            }
        }
        // trim leading/trailing dashes
        String out = sb.toString();
        while (out.startsWith("-")) out = out.substring(1);
        while (out.endsWith("-")) out = out.substring(0, out.length() - 1);
        // The result may be empty, and generateNationId handles that case.
        return out;
    }

    /**
     * Sets the admin flag from a free-text value. Any value parseBool does not recognise sets the
     * flag to false and still returns 1.
     */
    private static int adminSetAdmin(CommandSourceStack source, String nationId, String value) {
        var level = source.m_81372_();
        NationManager nm = NationManager.get(level);

        Nation nation = nm.getNation(nationId);
        if (nation == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Nation not found: " + nationId));
            return 0;
        }

        // "Yes", " ON " and "1" all give true, while "y" or a typo gives false.
        boolean admin = parseBool(value);
        nation.setAdmin(admin);
        // Only the NationManager is touched, because no Team record changes.
        nm.m_77762_();

        source.m_288197_(() -> Component.m_237113_("[Diplomacy] Admin nation flag for " + nation.getId() + " = " + admin), true);
        SyncUtil.broadcastTeamsAndNations(level);
        return 1;
    }

    /**
     * Shared by create and createadmin, which differ only in the admin flag. The leader town must
     * exist and must not already belong to a nation.
     */
    private static int adminCreateNation(CommandSourceStack source, String name, String leaderTown, boolean admin) {
        var level = source.m_81372_();
        TeamManager tm = TeamManager.get(level);
        NationManager nm = NationManager.get(level);

        Team leader = tm.getTeam(leaderTown);
        if (leader == null) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Town not found: " + leaderTown));
            return 0;
        }
        // A blank nation id is treated the same as null, which matches how forcejoin and setleader
        // read it.
        if (leader.getNationId() != null && !leader.getNationId().isBlank()) {
            source.m_81352_(Component.m_237113_("[Diplomacy] Town already in a nation."));
            return 0;
        }

        // The id is derived from the name and made unique, while the raw name is kept as the
        // display name passed to the constructor.
        String id = generateNationId(nm, name);
        Nation nation = new Nation(id, name, leader.getId());
        nation.setAdmin(admin);
        nm.addNation(nation);

        // The leader town is linked to the nation after the nation has been added to the manager.
        leader.setNationId(nation.getId());
        tm.m_77762_();

        String label = admin ? "Admin nation created: " : "Nation created: ";
        source.m_288197_(() -> Component.m_237113_("[Diplomacy] " + label + name + " [" + id + "]"), true);
        SyncUtil.broadcastTeamsAndNations(level);
        return 1;
    }

    /**
     * Trims and lowercases the value, then accepts only "true", "yes", "on" or "1". Null and every
     * other string give false, so this never throws on bad input.
     */
    private static boolean parseBool(String value) {
        if (value == null) return false;
        String v = value.trim().toLowerCase();
        return v.equals("true") || v.equals("yes") || v.equals("on") || v.equals("1");
    }
}
