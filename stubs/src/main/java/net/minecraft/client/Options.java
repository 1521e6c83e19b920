// Stand-in of the host API (Minecraft 1.20.1 / Forge 47): client options.
package net.minecraft.client;

public class Options {
    /** hideGui (F1). */
    public boolean f_92062_;
}
