// Stand-in of the host API (Minecraft 1.20.1): an advancement (none are loaded here).
package net.minecraft.advancements;

public class Advancement {}
