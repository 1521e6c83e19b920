/*
 * Shared base for the Diplomacy menus. On each init it sizes and centres a panel, adds a Back
 * button to the main Diplomacy screen, and lets subclasses stack header buttons to the left of it.
 * Closing goes back to the main menu rather than closing outright.
 */
package com.ralrora.client.gui;

import com.ralrora.client.gui.claims.ClaimMapScreen;
import com.ralrora.client.gui.main.DiplomacyMainScreen;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * Base class for all Diplomacy GUI screens.
 * Provides a standard chrome: Back button and background fill.
 */
public abstract class BaseDiplomacyScreen extends Screen {
    private static final ResourceLocation SCREEN_BG = ResourceLocation.fromNamespaceAndPath("diplomacy", "textures/gui/diplomacy_menu_bg.png");
    protected int guiWidth = 256;
    protected int guiHeight = 192;
    protected int leftPos;
    protected int topPos;
    /**
     * A subclass may set a positive value before init to replace the default target of 400 by 260;
     * the result is still clamped to the space available.
     */
    protected int desiredGuiWidth = 0;   // 0 = use default in init
    protected int desiredGuiHeight = 0;
    private int headerActionCount = 0;

    protected BaseDiplomacyScreen(Component title) {
        super(title);
    }

    @Override
    protected void m_7856_() {
        super.m_7856_();
        // Old widgets are cleared, so subclasses rebuild by calling init again.
        m_169413_();
        // Reset so that header actions added again by a rebuilt init start over next to the Back
        // button.
        headerActionCount = 0;
        int maxW = Math.max(240, this.f_96543_ - 20);
        int maxH = Math.max(180, this.f_96544_ - 20);
        int targetW = desiredGuiWidth > 0 ? desiredGuiWidth : Math.max(400, 256 + 144);
        int targetH = desiredGuiHeight > 0 ? desiredGuiHeight : Math.max(260, 192 + 68);
        int minW = Math.min(280, maxW);
        int minH = Math.min(220, maxH);
        // The target is clamped to the space minus a 20-pixel margin, but never below the minimum.
        // An f_96543_ of 1000 gives maxW 980, guiWidth 400 and leftPos 300, while 250 gives maxW
        // 240, minW 240, guiWidth 240 and leftPos 5.
        guiWidth = Math.max(minW, Math.min(targetW, maxW));
        guiHeight = Math.max(minH, Math.min(targetH, maxH));
        leftPos = (this.f_96543_ - guiWidth) / 2;
        topPos = (this.f_96544_ - guiHeight) / 2;

        // Back button — navigates to DiplomacyMainScreen
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), b ->
                f_96541_.m_91152_(new DiplomacyMainScreen()))
                .m_252794_(leftPos + guiWidth - 45, topPos + 4).m_253046_(40, 18)
                .m_253136_());
    }

    /**
     * Does not reopen when this screen is already a WarScreen. The other open methods do the same
     * for their own types, except openMap, which always opens a new ClaimMapScreen.
     */
    protected void openWar() {
        if (!(this instanceof WarScreen)) f_96541_.m_91152_(new WarScreen());
    }

    protected void openTown() {
        if (!(this instanceof TownScreen)) f_96541_.m_91152_(new TownScreen());
    }

    protected void openNation() {
        if (!(this instanceof NationScreen)) f_96541_.m_91152_(new NationScreen());
    }

    protected void openTreasury() {
        if (!(this instanceof TreasuryScreen)) f_96541_.m_91152_(new TreasuryScreen());
    }

    protected void openCityState() {
        if (!(this instanceof CityStateScreen)) f_96541_.m_91152_(new CityStateScreen());
    }

    protected void openMap() {
        f_96541_.m_91152_(new ClaimMapScreen());
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float pt) {
        this.m_280273_(g);
        g.m_280163_(SCREEN_BG, leftPos, topPos, 0.0F, 0.0F, guiWidth, guiHeight, 256, 256);
        UiTheme.drawFrame(g, f_96547_, leftPos, topPos, guiWidth, guiHeight, f_96539_);
        // Called last so the widgets are drawn over the background and the frame.
        super.m_88315_(g, mx, my, pt);
    }

    protected net.minecraft.client.gui.components.Button addHeaderAction(String label, int width, java.util.function.Consumer<net.minecraft.client.gui.components.Button> onPress) {
        // Each new button goes left of the previous one, starting 8 pixels left of the Back
        // button. With leftPos 300, guiWidth 400 and width 60, the first sits at x 587 and the
        // second at 523.
        int x = leftPos + guiWidth - 45 - 8 - width - (headerActionCount * (width + 4));
        int y = topPos + 4;
        headerActionCount++;
        var btn = net.minecraft.client.gui.components.Button.m_253074_(Component.m_237113_(label), onPress::accept)
                .m_252794_(x, y).m_253046_(width, 18).m_253136_();
        this.m_142416_(btn);
        return btn;
    }

    @Override
    public void m_7379_() {
        // Closing returns to the main Diplomacy menu.
        if (this.f_96541_ != null) {
            // Returns without calling super, so whenever f_96541_ is set the screen is replaced
            // instead of closed.
            this.f_96541_.m_91152_(new DiplomacyMainScreen());
            return;
        }
        super.m_7379_();
    }

    @Override
    public boolean m_7043_() {
        return false;
    }
}
