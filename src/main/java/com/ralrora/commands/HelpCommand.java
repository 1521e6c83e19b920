/*
 * Registers a help subcommand under the diplomacy command that replies to the caller with ten
 * fixed lines of text summarising the mod's commands.
 */
package com.ralrora.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;

/**
 * Holds only a static registration method.
 */
public final class HelpCommand {
    /**
     * The private constructor keeps the class from being instantiated.
     */
    private HelpCommand() {}

    /**
     * Builds the literal path diplomacy → help on the given Brigadier dispatcher; no requirement
     * check is attached, so any command source that can reach the dispatcher can run it.
     */
    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        dispatcher.register(
            Commands.m_82127_("diplomacy")
                .then(Commands.m_82127_("help")
                    .executes(ctx -> {
                        // The source is whoever ran the command, and every reply goes back to it.
                        var s = ctx.getSource();

                        // The help text is hard-coded, so changing the syntax of a command listed
                        // here means updating the matching string by hand.
                        Component line1 = Component.m_237113_("Diplomacy — Quick Help (Forge 1.20.1)");
                        Component line2 = Component.m_237113_("Towns: /town create <name>, /town rename <name>, /town invite <player>, /town sethome, /town home");
                        Component line3 = Component.m_237113_("Claims: /town claim, /town unclaim, /town plot type <type> [x z], /town plot perm ...");
                        Component line4 = Component.m_237113_("Plot ownership: /town plot assign <player> [x z], /town plot clearowner [x z], /town plot sell <player> <price> [x z]");
                        Component line5 = Component.m_237113_("Hospitality tax: /town plot hospitalitytax set <percent>, /town plot hospitalitytax info");
                        Component line6 = Component.m_237113_("Economy: /economy balance, /economy deposit <amt>, /economy withdraw <amt>, plus team/nation transfers");
                        Component line7 = Component.m_237113_("Nations: /nation create <name>, /nation rename <name>, /nation leave, /nation ally add|remove <nation>, /nation ally list, /nation tech list|choose|info");
                        Component line8 = Component.m_237113_("Hospitality: inns/hotels use room units; shops use dedicated shop blocks and assigned plot owners.");
                        Component line9 = Component.m_237113_("Owner-only management: shop and hotel management blocks are for the assigned plot owner.");
                        Component line10 = Component.m_237113_("Press & archive: /news draft|add|submit, /news review|approve|reject|publish, /news read, /news print|printlatest, /news mute|subscribe.");

                        // Sends the lines one message each, in order from line1 to line10, so the
                        // caller reads them top to bottom.
                        s.m_288197_(() -> line1, false);
                        s.m_288197_(() -> line2, false);
                        s.m_288197_(() -> line3, false);
                        s.m_288197_(() -> line4, false);
                        s.m_288197_(() -> line5, false);
                        s.m_288197_(() -> line6, false);
                        s.m_288197_(() -> line7, false);
                        s.m_288197_(() -> line8, false);
                        s.m_288197_(() -> line9, false);
                        s.m_288197_(() -> line10, false);

                        // Brigadier takes the returned int as the command result; 1 marks a single
                        // successful run.
                        return 1;
                    })
                )
        );
    }
}
