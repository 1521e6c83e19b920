/*
 * Three size classes of a city-state; GiftManager divides gift influence by a factor per size.
 */
package com.ralrora.citystate;

public enum CityStateSize {
    SMALL,
    NORMAL,
    LARGE
}
