// Stand-in of the host API (Minecraft 1.20.1 / Forge 47): a sound that can be played.
package net.minecraft.client.resources.sounds;

import net.minecraft.sounds.SoundEvent;

public interface SoundInstance {
    /** Plumbing: the sound event it plays. */
    SoundEvent sound();
}
