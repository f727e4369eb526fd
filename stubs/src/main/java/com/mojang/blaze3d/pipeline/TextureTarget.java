// Stand-in for Mojang's TextureTarget: only the members this mod calls.
package com.mojang.blaze3d.pipeline;

public class TextureTarget extends RenderTarget {
    public TextureTarget(int width, int height, boolean useDepth, boolean onOsx) {
        super(useDepth);
        setSize(width, height, onOsx);
    }
}
