// Stand-in of the host API (Forge 47): a chat line a player sends; cancelling it keeps it from everyone.
package net.minecraftforge.event;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.eventbus.api.Event;

public class ServerChatEvent extends Event {
    private final ServerPlayer player;
    private Component message;

    /**
     * raw is dropped, unlike Forge's getRawText.
     */
    public ServerChatEvent(ServerPlayer player, String raw, Component message) {
        this.player = player;
        this.message = message;
    }

    public ServerPlayer getPlayer() { return player; }
    public Component getMessage() { return message; }
    public void setMessage(Component message) { this.message = message; }
}
