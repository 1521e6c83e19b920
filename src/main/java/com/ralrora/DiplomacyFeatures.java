/*
 * Holds compile-time feature switches; its only switch, WAR, is on.
 */
package com.ralrora;

public final class DiplomacyFeatures {
    public static final boolean WAR = true;

    private DiplomacyFeatures() {
    }
}
