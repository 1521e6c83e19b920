// Stand-in of the host API (Minecraft 1.20.1): what clicking a text does.
package net.minecraft.network.chat;

public class ClickEvent {
    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public enum Action { SUGGEST_COMMAND }
}
