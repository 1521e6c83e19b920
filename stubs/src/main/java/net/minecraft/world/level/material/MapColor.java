// Stand-in of the host API (Minecraft 1.20.1): the colour a block shows on a map.
package net.minecraft.world.level.material;

public class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor STONE = new MapColor(0x707070);
    public final int f_283871_;

    public MapColor(int col) {
        this.f_283871_ = col;
    }
}
