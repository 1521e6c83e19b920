package com.ralrora.data;

import com.ralrora.data.view.RegionKind;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * Team/town data object with NBT serialization.
 *
 * <p>Storage model note: {@link #save()} and {@link #load(CompoundTag)} are the persisted team
 * schema and delegate directly to {@link #toNBT()}/{@link #fromNBT(CompoundTag)}, which are
 * equivalent entry points.</p>
 */
public class Team {

    private final String id; // unique id (lowercase)
    private String displayName;
    private UUID owner; // founder / mayor
    private String nationId;

    private String description = ""; // description text

    private long foundingDate; // millis

    private final Map<UUID, Rank> members = new HashMap<>();

    // Home chunk (optional). Stored as X/Z. Use ChunkPos when convenient.
    private Integer homeX;
    private Integer homeZ;
    private String homeDimension;

    private Integer capitalBlockX;
    private Integer capitalBlockY;
    private Integer capitalBlockZ;
    private String capitalBlockDimension;

    private final List<TownRegion> regions = new ArrayList<>();

    // Admin team (special handling)
    private boolean admin;

    public Team(String id, String displayName, UUID owner) {
        // Ids are lowercased so lookups in TeamManager can lowercase their argument and match.
        this.id = id.toLowerCase();
        this.displayName = displayName;
        this.owner = owner;
        this.foundingDate = System.currentTimeMillis();
        // An ownerless team starts with no members.
        if (owner != null) members.put(owner, Rank.MAYOR);
    }

    public Team(String id, String displayName) {
        this(id, displayName, null);
    }

    // --- Basic getters / setters ---
    public String getId() { return id; }
    public String getDisplayName() { return displayName; }
    public void setDisplayName(String displayName) { this.displayName = displayName; }

    public UUID getOwner() { return owner; }
    /**
     * A new owner is always made MAYOR, even if already a member with another rank; the previous
     * owner keeps its rank.
     */
    public void setOwner(UUID owner) { this.owner = owner; if (owner != null) members.put(owner, Rank.MAYOR); }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public long getFoundingDate() { return foundingDate; }
    public void setFoundingDate(long foundingDate) { this.foundingDate = foundingDate; }

    public String getNationId() { return nationId; }
    public void setNationId(String nationId) { this.nationId = nationId; }

    public boolean isAdmin() { return admin; }
    /**
     * Marks this team as an administrator faction.
     *
     * <p>The flag is persisted via {@link #save()} as
     * {@value Team#NBT_ADMIN} and restored by {@link #load(CompoundTag)}.</p>
     */
    public void setAdmin(boolean admin) { this.admin = admin; }

    /**
     * Returns members and their assigned ranks.
     *
     * <p>The returned map is an unmodifiable view of internal state, so callers cannot
     * mutate team membership directly through this reference. Use {@link #setRank(UUID, Rank)},
     * {@link #addMember(UUID, Rank)}, or {@link #removeMember(UUID)} for mutations.</p>
     */
    public Map<UUID, Rank> getMembers() { return Collections.unmodifiableMap(members); }
    public boolean isMember(UUID playerId) { return members.containsKey(playerId); }
    public Rank getRank(UUID playerId) { return members.get(playerId); }
    public void setRank(UUID playerId, Rank rank) {
        // A null rank removes the player, unlike addMember, which defaults null to PLAYER.
        if (rank == null) members.remove(playerId); else members.put(playerId, rank);
    }
    public void addMember(UUID playerId, Rank rank) { if (rank == null) rank = Rank.PLAYER; members.put(playerId, rank); }
    /**
     * Removing the owner leaves the team ownerless; no successor is chosen.
     */
    public void removeMember(UUID playerId) { members.remove(playerId); if (owner != null && owner.equals(playerId)) owner = null; }

    // --- Home chunk (optional) ---
    public ChunkPos getHomeChunk() {
        if (homeX == null || homeZ == null) return null;
        return new ChunkPos(homeX, homeZ);
    }
    public void setHomeChunk(ChunkPos pos) {
        // Keeps the current dimension; only the chunk changes.
        setHomeChunk(pos, homeDimension);
    }

    /**
     * Sets the home chunk and optional dimension identifier.
     *
     * <p>Passing {@code null} for {@code pos} clears only the stored chunk coordinates
     * but preserves the provided {@code dimension}.</p>
     */
    public void setHomeChunk(ChunkPos pos, String dimension) {
        if (pos == null) {
            this.homeX = null;
            this.homeZ = null;
            this.homeDimension = dimension;
            // A null position still overwrites the dimension, so clearing the chunk with a null
            // dimension also clears it, and no capital region is rebuilt.
            return;
        }
        this.homeX = pos.f_45578_;
        this.homeZ = pos.f_45579_;
        this.homeDimension = dimension;
        // Every new home chunk replaces any stored capital region with one at these coordinates,
        // so a capital set earlier through setRegion is lost here.
        ensureCapitalRegion();
    }

    public BlockPos getCapitalBlock() {
        if (capitalBlockX == null || capitalBlockY == null || capitalBlockZ == null) {
            return null;
        }
        return new BlockPos(capitalBlockX, capitalBlockY, capitalBlockZ);
    }

    public String getCapitalBlockDimension() {
        return capitalBlockDimension;
    }

    public void setCapitalBlock(BlockPos pos, String dimension) {
        if (pos == null) {
            capitalBlockX = null;
            capitalBlockY = null;
            capitalBlockZ = null;
            capitalBlockDimension = dimension;
            return;
        }
        capitalBlockX = pos.m_123341_();
        capitalBlockY = pos.m_123342_();
        capitalBlockZ = pos.m_123343_();
        capitalBlockDimension = dimension;
        // The home chunk follows the capital block, e.g. block (35, 64, -17) gives chunk (2, -2)
        // because chunk coordinates are block coordinates shifted right by 4.
        setHomeChunk(new ChunkPos(pos), dimension);
    }

    public String getHomeDimension() { return homeDimension; }

    public List<TownRegion> getRegions() {
        return Collections.unmodifiableList(regions);
    }

    /**
     * Resolves the capital region.
     *
     * <p>Resolution order:</p>
     * <ol>
     *   <li>Returns the explicitly stored region with {@link RegionKind#CAPITAL} when present.</li>
     *   <li>If no stored capital region exists but home chunk coordinates are present,
     *       synthesizes a capital {@link TownRegion} from {@code homeX}/{@code homeZ}.</li>
     *   <li>Returns {@code null} when neither stored capital regions nor home coordinates exist.</li>
     * </ol>
     */
    public TownRegion getCapitalRegion() {
        for (TownRegion region : regions) {
            if (region.getKind() == RegionKind.CAPITAL) {
                return region;
            }
        }
        if (homeX == null || homeZ == null) {
            return null;
        }
        // This synthesized region is not added to the list, so it is absent from getRegions and
        // from saved data until ensureCapitalRegion runs.
        return new TownRegion(id, RegionKind.CAPITAL, "Capital", homeDimension == null ? "minecraft:overworld" : homeDimension, homeX, homeZ);
    }

    /**
     * Upserts a region entry.
     *
     * <p>Identity behavior:</p>
     * <ul>
     *   <li>Region identity is determined by {@code kind + dimension + chunk position} only.</li>
     *   <li>Display names are <b>not</b> part of the key, so renaming a region at the same
     *   {@code kind + dimension + chunk position} replaces the existing entry instead of creating a duplicate.</li>
     *   <li>Capital regions are singular: setting any capital region removes all existing capital entries first.</li>
     * </ul>
     */
    public void setRegion(TownRegion region) {
        if (region == null) {
            return;
        }
        TownRegion entry = region;
        // A region with no town id is rebuilt under this team's id so every stored entry names its
        // owner.
        if (entry.getTownId().isBlank()) {
            entry = new TownRegion(id, entry.getKind(), entry.getName(), entry.getDimension(), entry.getChunkX(), entry.getChunkZ());
        }
        if (entry.getKind() == RegionKind.CAPITAL) {
            // Capitals are removed regardless of position or dimension, keeping at most one in the
            // list.
            regions.removeIf(r -> r.getKind() == RegionKind.CAPITAL);
        } else {
            RegionKind kind = entry.getKind();
            int x = entry.getChunkX();
            int z = entry.getChunkZ();
            String dim = entry.getDimension();
            // Other kinds are keyed by kind, chunk and dimension; the same chunk may still hold
            // entries of different kinds.
            regions.removeIf(r -> r.getKind() == kind && r.getChunkX() == x && r.getChunkZ() == z && r.getDimension().equals(dim));
        }
        regions.add(entry);
    }

    public boolean removeRegionAt(String dimension, ChunkPos pos) {
        if (pos == null) {
            return false;
        }
        // Region dimensions are never null (TownRegion stores empty instead), so a null argument
        // only matches entries saved with an empty dimension.
        String dim = dimension == null ? "" : dimension;
        // Kind is ignored here, so every entry at this chunk and dimension is removed, the capital
        // included.
        return regions.removeIf(r -> r.getChunkX() == pos.f_45578_ && r.getChunkZ() == pos.f_45579_ && r.getDimension().equals(dim));
    }

    public TownRegion getRegionAt(String dimension, ChunkPos pos) {
        if (pos == null) {
            return null;
        }
        String dim = dimension == null ? "" : dimension;
        for (TownRegion region : regions) {
            // Kind is ignored, so with several kinds at one chunk the first in list order is
            // returned.
            if (region.getChunkX() == pos.f_45578_ && region.getChunkZ() == pos.f_45579_ && region.getDimension().equals(dim)) {
                return region;
            }
        }
        return null;
    }

    private void ensureCapitalRegion() {
        if (homeX == null || homeZ == null) {
            return;
        }
        // Falls back to the overworld when no dimension was recorded, matching getCapitalRegion.
        String dim = homeDimension == null ? "minecraft:overworld" : homeDimension;
        regions.removeIf(r -> r.getKind() == RegionKind.CAPITAL);
        regions.add(new TownRegion(id, RegionKind.CAPITAL, "Capital", dim, homeX, homeZ));
    }

    // --- Convenience ---
    /**
     * Tells every online member.
     */
    public void sendMessage(Component message) {
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null) return;
        for (UUID member : members.keySet()) {
            ServerPlayer player = server.m_6846_().m_11259_(member);
            if (player != null) player.m_213846_(message);
        }
    }

    // Persistence schema:
    // - NBT_ID/NBT_DISPLAY/NBT_DESCRIPTION/NBT_FOUNDING identify the team.
    // - NBT_MEMBERS stores membership plus rank names for each player UUID.
    // - NBT_HOME_X/NBT_HOME_Z/NBT_HOME_DIM store the optional capital home marker.
    // - NBT_CAPITAL_BLOCK_X/Y/Z and NBT_CAPITAL_BLOCK_DIM store the exact capital block when known.
    // - NBT_REGIONS stores the full snapshot of claimed regions and their kind/name/dimension key.
    // - NBT_ADMIN marks the team as an administrative faction.

    /**
     * Saves this team into an NBT payload.
     *
     * <p>It writes all team data needed for full restore in {@link #load(CompoundTag)}, including
     * membership, home/capital markers, and all region metadata.</p>
     */
    public CompoundTag save() {
        return toNBT();
    }

    /**
     * Loads a team snapshot from the save format.
     *
     * <p>Equivalent to {@link #fromNBT(CompoundTag)}.</p>
     */
    public static Team load(CompoundTag tag) {
        return fromNBT(tag);
    }

    /**
     * Serializes this team; {@link #save()} delegates here.
     */
    public CompoundTag toNBT() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_(NBT_ID, id);
        tag.m_128359_(NBT_DISPLAY, displayName);
        tag.m_128359_(NBT_DESCRIPTION, description);
        tag.m_128356_(NBT_FOUNDING, foundingDate);

        // Owner and nation are written only when set, so fromNBT must test for the keys before
        // reading them.
        if (owner != null) tag.m_128362_(NBT_OWNER, owner);
        if (nationId != null) tag.m_128359_(NBT_NATION, nationId);

        CompoundTag membersTag = new CompoundTag();
        for (Map.Entry<UUID, Rank> e : members.entrySet()) {
            membersTag.m_128359_(e.getKey().toString(), e.getValue().name());
        }
        tag.m_128365_(NBT_MEMBERS, membersTag);
        if (homeX != null) tag.m_128405_(NBT_HOME_X, homeX);
        if (homeZ != null) tag.m_128405_(NBT_HOME_Z, homeZ);
        if (homeDimension != null) tag.m_128359_(NBT_HOME_DIM, homeDimension);
        tag.m_128379_(NBT_ADMIN, admin);
        if (capitalBlockX != null) tag.m_128405_(NBT_CAPITAL_BLOCK_X, capitalBlockX);
        if (capitalBlockY != null) tag.m_128405_(NBT_CAPITAL_BLOCK_Y, capitalBlockY);
        if (capitalBlockZ != null) tag.m_128405_(NBT_CAPITAL_BLOCK_Z, capitalBlockZ);
        if (capitalBlockDimension != null) tag.m_128359_(NBT_CAPITAL_BLOCK_DIM, capitalBlockDimension);

        // An empty region list writes no key; loading then leaves the list empty apart from the
        // capital ensureCapitalRegion adds.
        if (!regions.isEmpty()) {
            ListTag regionList = new ListTag();
            for (TownRegion region : regions) {
                regionList.add(region.toNBT());
            }
            tag.m_128365_(NBT_REGIONS, regionList);
        }

        return tag;
    }

    /**
     * Deserializes a team; {@link #load(CompoundTag)} delegates here.
     */
    public static Team fromNBT(CompoundTag tag) {
        String id = tag.m_128461_(NBT_ID);
        String displayName = tag.m_128461_(NBT_DISPLAY);
        UUID owner = null;
        if (tag.m_128403_(NBT_OWNER)) {
            owner = tag.m_128342_(NBT_OWNER);
        }
        // The constructor re-adds the owner as MAYOR, but the members loop below overwrites that
        // with the saved rank.
        Team t = new Team(id, displayName, owner);
        if (tag.m_128441_(NBT_DESCRIPTION)) t.description = tag.m_128461_(NBT_DESCRIPTION);
        // Without a saved founding date the load time from the constructor is kept.
        if (tag.m_128441_(NBT_FOUNDING)) t.foundingDate = tag.m_128454_(NBT_FOUNDING);
        if (tag.m_128441_(NBT_NATION)) t.nationId = tag.m_128461_(NBT_NATION);

        CompoundTag membersTag = tag.m_128469_(NBT_MEMBERS);
        for (String key : membersTag.m_128431_()) {
            // A member key that is not a valid UUID throws and aborts the whole load.
            UUID uuid = UUID.fromString(key);
            String rankName = membersTag.m_128461_(key);
            Rank rank;
            try {
                rank = Rank.valueOf(rankName);
            } catch (IllegalArgumentException ignored) {
                // Unknown rank names fall back to PLAYER instead of failing the load.
                rank = Rank.PLAYER;
            }
            t.members.put(uuid, rank);
        }

        if (tag.m_128441_(NBT_HOME_X)) t.homeX = tag.m_128451_(NBT_HOME_X);
        if (tag.m_128441_(NBT_HOME_Z)) t.homeZ = tag.m_128451_(NBT_HOME_Z);
        if (tag.m_128441_(NBT_HOME_DIM)) t.homeDimension = tag.m_128461_(NBT_HOME_DIM);
        if (tag.m_128441_(NBT_ADMIN)) t.admin = tag.m_128471_(NBT_ADMIN);
        if (tag.m_128441_(NBT_CAPITAL_BLOCK_X)) t.capitalBlockX = tag.m_128451_(NBT_CAPITAL_BLOCK_X);
        if (tag.m_128441_(NBT_CAPITAL_BLOCK_Y)) t.capitalBlockY = tag.m_128451_(NBT_CAPITAL_BLOCK_Y);
        if (tag.m_128441_(NBT_CAPITAL_BLOCK_Z)) t.capitalBlockZ = tag.m_128451_(NBT_CAPITAL_BLOCK_Z);
        if (tag.m_128441_(NBT_CAPITAL_BLOCK_DIM)) t.capitalBlockDimension = tag.m_128461_(NBT_CAPITAL_BLOCK_DIM);

        if (tag.m_128441_(NBT_REGIONS)) {
            // Type 10 selects compound elements; entries of another type are not returned.
            ListTag regionList = tag.m_128437_(NBT_REGIONS, 10);
            for (int i = 0; i < regionList.size(); i++) {
                TownRegion region = TownRegion.fromNBT(regionList.m_128728_(i));
                if (region != null) {
                    if (region.getTownId().isBlank()) {
                        region = new TownRegion(t.getId(), region.getKind(), region.getName(), region.getDimension(), region.getChunkX(), region.getChunkZ());
                    }
                    t.regions.add(region);
                }
            }
        }

        // Must run after home coordinates and regions are read: it replaces any loaded capital
        // region with one built from the home chunk.
        t.ensureCapitalRegion();
        return t;
    }

    private static final String NBT_ID = "id";
    private static final String NBT_DISPLAY = "displayName";
    private static final String NBT_DESCRIPTION = "description";
    private static final String NBT_FOUNDING = "foundingDate";
    private static final String NBT_OWNER = "owner";
    private static final String NBT_MEMBERS = "members";
    private static final String NBT_NATION = "nationId";
    private static final String NBT_HOME_X = "homeX";
    private static final String NBT_HOME_Z = "homeZ";
    private static final String NBT_HOME_DIM = "homeDim";
    private static final String NBT_CAPITAL_BLOCK_X = "capitalBlockX";
    private static final String NBT_CAPITAL_BLOCK_Y = "capitalBlockY";
    private static final String NBT_CAPITAL_BLOCK_Z = "capitalBlockZ";
    private static final String NBT_CAPITAL_BLOCK_DIM = "capitalBlockDim";
    private static final String NBT_REGIONS = "regions";
    private static final String NBT_ADMIN = "admin";
}
