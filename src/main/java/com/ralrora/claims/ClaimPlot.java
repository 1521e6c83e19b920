/*
 * Holds a plot's state for a team: its type, an optional permissions override, an assigned player
 * and a sale offer, and converts that state to a tag and back. Permissions come from the override
 * when one is set, otherwise from fresh defaults for the type. Assigning a player ends any sale,
 * in setAssignedPlayer and in load alike. The x and z values are not kept in the object; save
 * takes them as arguments.
 */
package com.ralrora.claims;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;

public final class ClaimPlot {
    private final String teamId;
    private PlotType type;
    private PlotPermissions permissionsOverride;
    private UUID assignedPlayer;
    private boolean forSale;
    private int salePrice;

    public ClaimPlot(String teamId, PlotType type, PlotPermissions permissionsOverride) {
        this(teamId, type, permissionsOverride, null, false, 0);
    }

    public ClaimPlot(String teamId, PlotType type, PlotPermissions permissionsOverride, UUID assignedPlayer) {
        this(teamId, type, permissionsOverride, assignedPlayer, false, 0);
    }

    public ClaimPlot(
            String teamId,
            PlotType type,
            PlotPermissions permissionsOverride,
            UUID assignedPlayer,
            boolean forSale,
            int salePrice
    ) {
        // A null team id is replaced, so getTeamId never returns null, and ids are lower-cased
        // with the default locale; a negative price becomes 0, but forSale is kept as given.
        this.teamId = teamId == null ? "" : teamId.toLowerCase();
        this.type = type == null ? PlotType.DEFAULT : type;
        this.permissionsOverride = permissionsOverride;
        this.assignedPlayer = assignedPlayer;
        this.forSale = forSale;
        this.salePrice = Math.max(0, salePrice);
    }

    public String getTeamId() {
        return teamId;
    }

    public PlotType getType() {
        return type;
    }

    public void setType(PlotType type) {
        this.type = type == null ? PlotType.DEFAULT : type;
    }

    public PlotPermissions getPermissionsOverride() {
        return permissionsOverride;
    }

    /**
     * Without an override this builds new default permissions on each call, so changes to the
     * returned object are lost; use getOrCreateOverride to edit them.
     */
    public PlotPermissions getEffectivePermissions() {
        if (permissionsOverride != null) {
            return permissionsOverride;
        }
        return type.defaultPermissions();
    }

    /**
     * Copies the type defaults into the override on first use; from then on save writes a perms
     * entry, and later setType calls no longer change the permissions.
     */
    public PlotPermissions getOrCreateOverride() {
        if (permissionsOverride == null) {
            permissionsOverride = type.defaultPermissions();
        }
        return permissionsOverride;
    }

    public void clearPermissionsOverride() {
        permissionsOverride = null;
    }

    public void setPermissionsOverride(PlotPermissions permissionsOverride) {
        this.permissionsOverride = permissionsOverride;
    }

    public UUID getAssignedPlayer() {
        return assignedPlayer;
    }

    public void setAssignedPlayer(UUID assignedPlayer) {
        this.assignedPlayer = assignedPlayer;
        // Assigning a player withdraws the plot from sale; passing null leaves the sale state as
        // it is.
        if (assignedPlayer != null) {
            this.forSale = false;
            this.salePrice = 0;
        }
    }

    public void clearAssignedPlayer() {
        this.assignedPlayer = null;
    }

    public boolean isForSale() {
        return forSale;
    }

    public int getSalePrice() {
        return salePrice;
    }

    public void setForSale(int salePrice) {
        // Any price of zero or less means not for sale, e.g. setForSale(-5) leaves forSale false
        // and the price 0.
        this.forSale = salePrice > 0;
        this.salePrice = this.forSale ? salePrice : 0;
    }

    public void clearForSale() {
        this.forSale = false;
        this.salePrice = 0;
    }

    public CompoundTag save(int x, int z) {
        final CompoundTag tag = new CompoundTag();
        tag.m_128405_("x", x);
        tag.m_128405_("z", z);
        tag.m_128359_("team", teamId);
        tag.m_128359_("type", type.name());
        if (permissionsOverride != null) {
            tag.m_128365_("perms", permissionsOverride.save());
        }
        if (assignedPlayer != null) {
            tag.m_128362_("assignedPlayer", assignedPlayer);
        }
        // The sale keys are written only as a pair, so a plot marked for sale at price 0 loads
        // back as not for sale.
        if (forSale && salePrice > 0) {
            tag.m_128379_("forSale", true);
            tag.m_128405_("salePrice", salePrice);
        }
        return tag;
    }

    public static ClaimPlot load(CompoundTag tag) {
        if (tag == null) {
            return null;
        }
        final String teamId = tag.m_128461_("team");
        PlotType type = PlotType.DEFAULT;
        if (tag.m_128441_("type")) {
            // A type name that valueOf rejects falls back to DEFAULT instead of failing the whole
            // load.
            try {
                type = PlotType.valueOf(tag.m_128461_("type"));
            } catch (IllegalArgumentException ignored) {
                type = PlotType.DEFAULT;
            }
        }
        PlotPermissions perms = null;
        if (tag.m_128441_("perms")) {
            perms = PlotPermissions.load(tag.m_128469_("perms"));
        }
        final UUID assignedPlayer = tag.m_128403_("assignedPlayer") ? tag.m_128342_("assignedPlayer") : null;
        boolean forSale = tag.m_128441_("forSale") && tag.m_128471_("forSale");
        int salePrice = tag.m_128441_("salePrice") ? Math.max(0, tag.m_128451_("salePrice")) : 0;
        // Same rule as setAssignedPlayer: a stored assigned player wins over stored sale data.
        if (assignedPlayer != null) {
            forSale = false;
            salePrice = 0;
        }
        return new ClaimPlot(teamId, type, perms, assignedPlayer, forSale, salePrice);
    }
}
