// Stand-in of the host API (Minecraft 1.20.1): the properties a block's states have.
package net.minecraft.world.level.block.state;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Function;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final S any;

    private StateDefinition(S any) {
        this.any = any;
    }

    public S m_61090_() { return any; }

    public static class Builder<O, S> {
        private final List<Property<?>> properties = new ArrayList<>();

        /**
         * Duplicate or invalid properties are not rejected here, unlike the game's builder, which
         * throws.
         */
        public Builder<O, S> m_61104_(Property<?>... props) {
            Collections.addAll(properties, props);
            return this;
        }

        public StateDefinition<O, S> create(Function<List<Property<?>>, S> defaultState) {
            return new StateDefinition<>(defaultState.apply(properties));
        }
    }
}
