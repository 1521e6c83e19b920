/*
 * Stores an int mask for each PlotGroup, with one bit per PlotAction, and saves it as one int per
 * group keyed by PlotGroup.id(). Every group starts at mask 0, so nothing is allowed until set;
 * setMask and load strip bits outside the four action bits.
 */
package com.ralrora.claims;

import java.util.EnumMap;
import java.util.EnumSet;

import net.minecraft.nbt.CompoundTag;

public final class PlotPermissions {
    private static final int BUILD = 1;
    private static final int DESTROY = 2;
    private static final int SWITCH = 4;
    private static final int ITEMUSE = 8;
    /**
     * Sum of the four action bits, 15; used both to grant everything and to drop unknown bits.
     */
    private static final int ALL = BUILD | DESTROY | SWITCH | ITEMUSE;

    private final EnumMap<PlotGroup, Integer> masks = new EnumMap<>(PlotGroup.class);

    public PlotPermissions() {
        for (final PlotGroup group : PlotGroup.values()) {
            masks.put(group, 0);
        }
    }

    public boolean isAllowed(PlotGroup group, PlotAction action) {
        if (group == null || action == null) {
            return false;
        }
        final int mask = masks.getOrDefault(group, 0);
        return (mask & bit(action)) != 0;
    }

    public void setAllowed(PlotGroup group, PlotAction action, boolean allowed) {
        if (group == null || action == null) {
            return;
        }
        int mask = masks.getOrDefault(group, 0);
        final int bit = bit(action);
        // E.g. mask 5 with SWITCH denied becomes 5 & ~4 = 1, leaving only BUILD.
        if (allowed) {
            mask |= bit;
        } else {
            mask &= ~bit;
        }
        masks.put(group, mask);
    }

    public void setAll(PlotGroup group, boolean allowed) {
        if (group == null) {
            return;
        }
        masks.put(group, allowed ? ALL : 0);
    }

    public void setMask(PlotGroup group, int mask) {
        if (group == null) {
            return;
        }
        // Masking drops foreign bits, so a stored 19 becomes 3, meaning BUILD and DESTROY.
        masks.put(group, mask & ALL);
    }

    public int getMask(PlotGroup group) {
        return masks.getOrDefault(group, 0);
    }

    public EnumSet<PlotAction> getActions(PlotGroup group) {
        final int mask = getMask(group);
        final EnumSet<PlotAction> out = EnumSet.noneOf(PlotAction.class);
        if ((mask & BUILD) != 0) out.add(PlotAction.BUILD);
        if ((mask & DESTROY) != 0) out.add(PlotAction.DESTROY);
        if ((mask & SWITCH) != 0) out.add(PlotAction.SWITCH);
        if ((mask & ITEMUSE) != 0) out.add(PlotAction.ITEMUSE);
        return out;
    }

    /**
     * The masks are copied into a new object, so later changes to either object do not affect the
     * other.
     */
    public PlotPermissions copy() {
        final PlotPermissions copy = new PlotPermissions();
        for (final PlotGroup group : PlotGroup.values()) {
            copy.setMask(group, getMask(group));
        }
        return copy;
    }

    public CompoundTag save() {
        final CompoundTag tag = new CompoundTag();
        for (final PlotGroup group : PlotGroup.values()) {
            tag.m_128405_(group.id(), getMask(group));
        }
        return tag;
    }

    public static PlotPermissions load(CompoundTag tag) {
        final PlotPermissions perms = new PlotPermissions();
        if (tag == null) {
            return perms;
        }
        for (final PlotGroup group : PlotGroup.values()) {
            // Groups missing from the tag keep mask 0 and so stay fully denied.
            if (tag.m_128441_(group.id())) {
                perms.setMask(group, tag.m_128451_(group.id()));
            }
        }
        return perms;
    }

    private static int bit(PlotAction action) {
        // The switch covers every constant, so adding a PlotAction needs a new bit here as well as
        // in ALL and getActions.
        return switch (action) {
            case BUILD -> BUILD;
            case DESTROY -> DESTROY;
            case SWITCH -> SWITCH;
            case ITEMUSE -> ITEMUSE;
        };
    }

    /**
     * Same bit test as isAllowed, for a mask held outside a PlotPermissions object.
     */
    public static boolean isAllowedMask(int mask, PlotAction action) {
        if (action == null) {
            return false;
        }
        return (mask & bit(action)) != 0;
    }

    public static int allMask() {
        return ALL;
    }
}
