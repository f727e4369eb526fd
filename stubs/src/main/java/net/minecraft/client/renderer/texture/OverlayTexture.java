// Stand-in for Minecraft's OverlayTexture: only the members this mod calls.
package net.minecraft.client.renderer.texture;

public class OverlayTexture {
    /** Packed overlay coordinates u = 0, v = 10: no hurt tint, no white flash. */
    public static final int f_118083_ = 10 << 16;

    private OverlayTexture() {
    }
}
