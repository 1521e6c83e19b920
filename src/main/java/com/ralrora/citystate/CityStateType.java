/*
 * Six category labels a city-state can take; this enum carries no behaviour.
 */
package com.ralrora.citystate;

public enum CityStateType {
    AGRARIAN,
    MERCANTILE,
    MILITARISTIC,
    INDUSTRIAL,
    RELIGIOUS,
    CULTURAL
}
