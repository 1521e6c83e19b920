// Stand-in of the host API (Minecraft 1.20.1): what a shape is asked for.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {}
