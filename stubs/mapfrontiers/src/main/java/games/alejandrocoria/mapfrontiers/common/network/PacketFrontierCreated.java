// Stand-in of MapFrontiers (another mod; loaded only with --mods mapfrontiers): tells the clients of a new frontier.
package games.alejandrocoria.mapfrontiers.common.network;

import games.alejandrocoria.mapfrontiers.common.FrontierData;

public class PacketFrontierCreated {
    private final FrontierData frontier;

    public PacketFrontierCreated(FrontierData frontier) {
        this.frontier = frontier;
    }

    @Override
    public String toString() { return "frontier created: " + frontier; }
}
