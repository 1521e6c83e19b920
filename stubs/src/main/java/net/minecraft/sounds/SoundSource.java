// Stand-in of the host API (Minecraft 1.20.1): sound categories the mod names.
package net.minecraft.sounds;

public enum SoundSource { MUSIC, BLOCKS, PLAYERS }
