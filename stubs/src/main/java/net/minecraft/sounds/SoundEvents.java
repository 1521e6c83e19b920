// Stand-in of the host API (Minecraft 1.20.1): the vanilla sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public final class SoundEvents {
    public static final SoundEvent f_11699_ = SoundEvent.m_262824_(new ResourceLocation("block.bell.use"));
    public static final SoundEvent f_11713_ = SoundEvent.m_262824_(new ResourceLocation("item.book.page_turn"));

    private SoundEvents() {}
}
