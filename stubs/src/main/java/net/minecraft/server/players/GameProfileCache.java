// Stand-in of the host API (Minecraft 1.20.1): the profiles of every player who has joined.
package net.minecraft.server.players;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

public class GameProfileCache {
    private final List<GameProfile> profiles = new ArrayList<>();

    public void add(GameProfile profile) {
        if (m_11002_(profile.getId()).isEmpty()) profiles.add(profile);
    }

    /**
     * Looks only among profiles already added; Minecraft may also query the profile service.
     */
    public Optional<GameProfile> m_10996_(String name) {
        return profiles.stream().filter(p -> p.getName().equalsIgnoreCase(name)).findFirst();
    }

    public Optional<GameProfile> m_11002_(UUID id) {
        return profiles.stream().filter(p -> p.getId().equals(id)).findFirst();
    }
}
