/*
 * Immutable route endpoint made of a type and an id string. A null type becomes TOWN and a null id
 * becomes empty, so getters never return null. It round-trips through an NBT compound with "type"
 * and "id" keys.
 */
package com.ralrora.infrastructure;

import net.minecraft.nbt.CompoundTag;

public final class InfrastructureEndpoint {
    private final InfrastructureEndpointType type;
    private final String id;

    public InfrastructureEndpoint(InfrastructureEndpointType type, String id) {
        this.type = type == null ? InfrastructureEndpointType.TOWN : type;
        this.id = id == null ? "" : id;
    }

    public InfrastructureEndpointType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("type", type.name());
        tag.m_128359_("id", id);
        return tag;
    }

    public static InfrastructureEndpoint load(CompoundTag tag) {
        if (tag == null) {
            return new InfrastructureEndpoint(InfrastructureEndpointType.TOWN, "");
        }
        InfrastructureEndpointType type;
        // A missing "type" key reads as an empty string, which valueOf rejects just like an
        // unknown name, so both fall back to TOWN.
        try {
            type = InfrastructureEndpointType.valueOf(tag.m_128461_("type"));
        } catch (IllegalArgumentException ex) {
            type = InfrastructureEndpointType.TOWN;
        }
        String id = tag.m_128461_("id");
        return new InfrastructureEndpoint(type, id);
    }
}
