/*
 * Paged roster. Each build takes up to eight members from ClientTeamState and gives each a label
 * plus Promote and Demote buttons. These send a C2SPromotePacket asking the server to move that
 * member one rank up or down. Rows exist only as widgets made in m_7856_, so Prev and Next change
 * the page and rebuild everything.
 */
package com.ralrora.client.gui;

import com.ralrora.client.state.ClientTeamState;
import com.ralrora.data.Rank;
import com.ralrora.network.ModNetwork;
import com.ralrora.network.packet.C2SPromotePacket;

import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

public class TeamMembersScreen extends Screen {
    /**
     * Zero-based page index; it survives rebuilds because only the widgets are replaced.
     */
    private int page = 0;
    private static final int PAGE_SIZE = 8;

    public TeamMembersScreen() {
        super(Component.m_237115_("screen.diplomacy.members"));
    }

    @Override
    protected void m_7856_() {
        int cx = this.f_96543_ / 2;
        
        // Footer
        this.m_142416_(Button.m_253074_(Component.m_237113_("Back"), b -> this.f_96541_.m_91152_(new DiplomacyMainScreen()))
                .m_252987_(cx - 40, this.f_96544_ - 30, 80, 20).m_253136_());

        // Paging: drop the old page's widgets before rebuilding
        this.m_142416_(Button.m_253074_(Component.m_237113_("Prev"), b -> {
            // Prev stops at page zero.
            if (page > 0) page--;
            this.m_169413_();
            this.m_7856_();
        }).m_252987_(cx - 90, this.f_96544_ - 55, 60, 20).m_253136_());

        this.m_142416_(Button.m_253074_(Component.m_237113_("Next"), b -> {
            // Next has no upper bound; once page*8 reaches the member count, end is at most start
            // and the page shows no rows.
            page++;
            this.m_169413_();
            this.m_7856_();
        }).m_252987_(cx + 30, this.f_96544_ - 55, 60, 20).m_253136_());

        // Members list
        List<ClientTeamState.ClientMember> members = ClientTeamState.getMembers();
        int start = page * PAGE_SIZE;
        // For page 1 of an 11-member roster, start is 8 and end is 11, so members 8 to 10 are
        // drawn at y 40, 62 and 84.
        int end = Math.min(start + PAGE_SIZE, members.size());
        
        int y = 40;
        for (int i = start; i < end; i++) {
            ClientTeamState.ClientMember m = members.get(i);
            final int offset = (i - start) * 22;
            
            // The label button does nothing when clicked and only shows the name and rank.
            this.m_142416_(Button.m_253074_(Component.m_237113_(m.name + " [" + m.rank.name() + "]"), b -> {})
                    .m_252987_(cx - 150, y + offset, 160, 20).m_253136_());

            // The target is computed from the rank captured when the row was built, so two clicks
            // before a rebuild send the same target twice.
            this.m_142416_(Button.m_253074_(Component.m_237113_("Promote"), b -> 
                ModNetwork.CHANNEL.sendToServer(new C2SPromotePacket(m.id, nextRank(m.rank)))
            ).m_252987_(cx + 15, y + offset, 70, 20).m_253136_());

            this.m_142416_(Button.m_253074_(Component.m_237113_("Demote"), b -> 
                ModNetwork.CHANNEL.sendToServer(new C2SPromotePacket(m.id, prevRank(m.rank)))
            ).m_252987_(cx + 90, y + offset, 70, 20).m_253136_());
        }
    }

    /**
     * Steps one rank up; OWNER and any rank not listed map to OWNER, so promoting an owner sends
     * OWNER again.
     */
    private Rank nextRank(Rank current) {
        return switch (current) {
            case PLAYER -> Rank.MODERATOR;
            case MODERATOR -> Rank.ADMIN;
            case ADMIN -> Rank.OWNER;
            default -> Rank.OWNER;
        };
    }

    /**
     * Steps one rank down; PLAYER and any rank not listed map to PLAYER.
     */
    private Rank prevRank(Rank current) {
        return switch (current) {
            case MODERATOR -> Rank.PLAYER;
            case ADMIN -> Rank.MODERATOR;
            case OWNER -> Rank.ADMIN;
            default -> Rank.PLAYER;
        };
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partial) {
        this.m_280273_(g);
        g.m_280653_(this.f_96547_, this.f_96539_, this.f_96543_ / 2, 15, 0xFFFFFF);
        super.m_88315_(g, mouseX, mouseY, partial);
    }
    
    @Override
    public boolean m_7043_() { return false; }
}
