/*
 * Lists the actions that a team rank can be granted, checked through Team.hasPermission.
 */
package com.ralrora.data;

public enum Permission {
    CLAIM,
    INVITE,
    PROMOTE,
    DEMOTE,
    KICK,
    SET_TITLE,
    SET_TAG,
    SET_COLOR
}
