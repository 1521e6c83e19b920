// Stand-in of the host API (Minecraft 1.20.1 / Forge 47): keyboard input events (Forge bus).
package net.minecraftforge.client.event;

import net.minecraftforge.eventbus.api.Event;

public abstract class InputEvent extends Event {
    public static class Key extends InputEvent {
        private final int key;

        /** Plumbing: a key press (GLFW key code). */
        public Key(int key) {
            this.key = key;
        }

        public int getKey() {
            return key;
        }
    }
}
