// Stand-in of the host API (Minecraft 1.20.1 / Forge 47): pose stack; transforms are not applied (no pixels).
package com.mojang.blaze3d.vertex;

public class PoseStack {
    private int depth;

    public void m_85836_() {
        depth++;
    }

    public void m_85849_() {
        if (depth == 0) throw new IllegalStateException("popPose without pushPose");
        depth--;
    }

    public void m_252880_(float x, float y, float z) {
    }
}
