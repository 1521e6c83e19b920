// Stand-in of the host API (Minecraft 1.20.1): text colours and formats the mod names.
package net.minecraft;

/**
 * Only five of the game's formats, with no format codes or colours attached.
 */
public enum ChatFormatting { AQUA, DARK_GRAY, GRAY, RED, BOLD }
