/*
 * Adds a /diplomacy help command when Forge fires its command-registration event. Running it sends
 * a fixed series of chat lines that point players to the town, claim, nation, council, news and
 * tech command groups. It reads no state and always returns 1.
 */
package com.ralrora.commands;

import com.mojang.brigadier.CommandDispatcher;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "diplomacy", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DiplomacyHelpCommand {
    private DiplomacyHelpCommand() {
    }

    /**
     * Adds only the diplomacy literal and a help child. Bare "/diplomacy" has no executor, so
     * Brigadier rejects it as incomplete.
     */
    @SubscribeEvent
    public static void onRegister(RegisterCommandsEvent e) {
        CommandDispatcher<CommandSourceStack> d = e.getDispatcher();
        d.register(Commands.m_82127_("diplomacy")
                .then(Commands.m_82127_("help").executes(ctx -> {
                    // Each line is its own success message, sent in the order written, with a
                    // lazily built component. The false flag stops each one from being broadcast
                    // to operators.
                    ctx.getSource().m_288197_(() -> Component.m_237113_("[Diplomacy] Use /town, /claim, /nation, /council for core systems."), false);
                    ctx.getSource().m_288197_(
                            () -> Component.m_237113_("[Diplomacy] Plot ownership: /town plot assign|clearowner|sell, plus /town plot hospitalitytax set|info."),
                            false
                    );
                    ctx.getSource().m_288197_(
                            () -> Component.m_237113_("[Diplomacy] Claims scale with member count, nation membership, and unlocked technology."),
                            false
                    );
                    ctx.getSource().m_288197_(
                            () -> Component.m_237113_("[Diplomacy] Nation leaders can manage alliances with /nation ally add|remove <nationId> and /nation ally list."),
                            false
                    );
                    ctx.getSource().m_288197_(
                            () -> Component.m_237113_("[Diplomacy] Hospitality is owner-led: assigned plot owners run management blocks and receive rental income (less town tax)."),
                            false
                    );
                    ctx.getSource().m_288197_(
                            () -> Component.m_237113_("[Diplomacy] Gazette: reporters use /news draft|add|submit, editors use /news review|approve|reject|publish, and anyone can /news print|printlatest."),
                            false
                    );
                    ctx.getSource().m_288197_(
                            () -> Component.m_237113_("[Diplomacy] Use /nation tech list|choose|info to manage research progression."),
                            false
                    );
                    // Returns 1 on every run, since nothing here can fail.
                    return 1;
                })));
    }
}
