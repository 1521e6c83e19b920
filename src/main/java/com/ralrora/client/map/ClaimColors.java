/*
 * Client map entry points that pass each color calculation on unchanged to ColorUtil, so results
 * match wherever ColorUtil is used.
 */
package com.ralrora.client.map;

import com.ralrora.util.ColorUtil;

/**
 * Claim color helpers, delegating to ColorUtil.
 */
public final class ClaimColors {
    private ClaimColors() {}

    public static int stableColorForId(String id) {
        return ColorUtil.stableColorForId(id);
    }

    public static int borderColorFromFill(int argb) {
        return ColorUtil.borderColorFromFill(argb);
    }

    public static int argbFromRgb(int rgb) {
        return ColorUtil.argbFromRgb(rgb);
    }
}
