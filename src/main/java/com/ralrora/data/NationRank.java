/*
 * Three ranks a town can hold inside a nation.
 */
package com.ralrora.data;

public enum NationRank {
    LEADER, OFFICER, MEMBER
}
