// Stand-in of MapFrontiers (another mod; loaded only with --mods mapfrontiers): sends its packets to every client.
package games.alejandrocoria.mapfrontiers.common.network;

import net.minecraft.server.MinecraftServer;

public class PacketHandler {
    /** There is no client of the other mod here, so what every client would get is printed as a host note. */
    public static void sendToAll(Object packet, MinecraftServer server) {
        System.out.println("* mapfrontiers: " + packet);
    }
}
