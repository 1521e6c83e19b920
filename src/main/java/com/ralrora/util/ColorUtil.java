package com.ralrora.util;

import java.util.Locale;

/**
 * Color helpers for generating stable nation colors from a string id.
 */
public final class ColorUtil {
    // A small palette of base RGB colors.
    private static final int[] PALETTE = new int[] {
        0x1E88E5, 0xE53935, 0x43A047, 0xFB8C00, 0x8E24AA, 0xFDD835, 0x00897B, 0x6D4C41,
        0x3949AB, 0xD81B60, 0x00ACC1, 0x7CB342
    };

    private ColorUtil() {}

    /**
     * Return a stable ARGB color for the given nation id. Color is derived from
     * hashing the lower-cased id into the palette and applying a fixed alpha of 180.
     */
    public static int stableColorForId(String id) {
        // Null or blank ids all share the first palette color.
        if (id == null || id.isBlank()) {
            return argbFromRgb(PALETTE[0]);
        }
        // floorMod keeps the index in 0..11 even when hashCode is negative; ROOT lower-casing
        // makes "FR" and "fr" map to the same color regardless of default locale.
        int idx = Math.floorMod(id.toLowerCase(Locale.ROOT).hashCode(), PALETTE.length);
        return argbFromRgb(PALETTE[idx]);
    }

    /**
     * Derive a darker, fully opaque border color from the provided ARGB fill color.
     */
    public static int borderColorFromFill(int argb) {
        int rgb = argb & 0x00FFFFFF;
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        // Darken by 35%
        r = (int) Math.max(0, Math.min(255, r * 0.65));
        g = (int) Math.max(0, Math.min(255, g * 0.65));
        b = (int) Math.max(0, Math.min(255, b * 0.65));
        // Example: 0x1E88E5 becomes r=19, g=88, b=148, giving 0xFF135894.
        return 0xFF000000 | (r << 16) | (g << 8) | b;
    }

    public static int argbFromRgb(int rgb) {
        int a = 180;
        // Alpha 180 in the top byte makes the int negative; the mask drops any alpha already in
        // the input.
        return (a << 24) | (rgb & 0x00FFFFFF);
    }
}
