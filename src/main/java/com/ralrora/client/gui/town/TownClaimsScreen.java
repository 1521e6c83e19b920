/*
 * Offers buttons that send the claim, unclaim and claims-map commands to the server as if the
 * player had typed them, plus a Close button. They form one centred 180-wide column below a title
 * drawn at 15% of f_96544_.
 */
package com.ralrora.client.gui.town;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * Claims screen.
 * Buttons send the claim commands on behalf of the player.
 */
public class TownClaimsScreen extends Screen {

    public TownClaimsScreen() {
        super(Component.m_237113_("Town Claims"));
    }

    @Override
    protected void m_7856_() {
        int w = 180;
        int h = 20;
        int gap = 8;
        int x = (this.f_96543_ - w) / 2;
        // The column starts at 22% of f_96544_. With f_96544_ at 240 the buttons begin at y 52,
        // under a title at y 36.
        int y = (int)(this.f_96544_ * 0.22F);

        this.m_142416_(Button.m_253074_(Component.m_237113_("Claim Current Chunk"), b -> sendChat("/claim here"))
            .m_252794_(x, y).m_253046_(w, h).m_253136_());
        y += h + gap;

        this.m_142416_(Button.m_253074_(Component.m_237113_("Unclaim Current Chunk"), b -> sendChat("/unclaim here"))
            .m_252794_(x, y).m_253046_(w, h).m_253136_());
        y += h + gap;

        this.m_142416_(Button.m_253074_(Component.m_237113_("Open Claims Map"), b -> sendChat("/claims map"))
            .m_252794_(x, y).m_253046_(w, h).m_253136_());
        // Close gets a double gap, so it sits 36 pixels below the map button instead of 28, apart
        // from the command buttons.
        y += h + gap * 2;

        this.m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> this.m_7379_())
            .m_252794_(x, y).m_253046_(w, h).m_253136_());
    }

    /**
     * When mc.f_91074_ is null the click is ignored and no command is sent.
     */
    private static void sendChat(String cmd) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) {
            // the command packet expects the command without its leading slash
            mc.f_91074_.f_108617_.m_246175_(cmd.startsWith("/") ? cmd.substring(1) : cmd);
        }
    }

    @Override
    public void m_88315_(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        this.m_280273_(gfx);
        super.m_88315_(gfx, mouseX, mouseY, partialTick);

        String title = this.m_96636_().getString();
        gfx.m_280488_(this.f_96547_, title, (this.f_96543_ - this.f_96547_.m_92895_(title)) / 2, (int)(this.f_96544_ * 0.15F), 0xFFFFFF);
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
