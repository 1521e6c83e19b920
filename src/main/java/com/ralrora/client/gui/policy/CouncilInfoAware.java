/*
 * Implemented by both council screens to take in PacketCouncilInfo state.
 */
package com.ralrora.client.gui.policy;

import com.ralrora.network.PacketCouncilInfo;

public interface CouncilInfoAware {
    void applyInfo(PacketCouncilInfo msg);
}
