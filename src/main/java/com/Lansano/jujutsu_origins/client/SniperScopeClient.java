package com.Lansano.jujutsu_origins.client;

import com.Lansano.jujutsu_origins.item.SniperItem;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/** Sniper scope: sneaking in first person with a sniper in the main hand zooms
 *  to a narrow FOV. While scoping: the hand is hidden, the crosshair is hidden,
 *  a black vignette appears, and a reticle with range ticks is drawn in the
 *  centre. The scope art is drawn programmatically, so no asset is needed. */
@Mod.EventBusSubscriber(modid = "jujutsu_origins", value = Dist.CLIENT, bus = Mod.EventBusSubscriber.Bus.FORGE)
public class SniperScopeClient {

    /**
     * Each tick moves zoom 35% of the way to its target: 0.35, 0.58, 0.73, 0.82, 0.88... It snaps
     * after about 11 ticks.
     */
    private static float zoom = 0f;             // eased 0 -> 1
    private static final float ZOOM_FOV = 0.17f; // fraction of normal FOV (~6x)

    private static boolean wantsScope() {
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer p = mc.f_91074_;
        return p != null && mc.f_91066_.m_92176_().m_90612_()
                && p.m_6144_()
                && p.m_21205_().m_41720_() instanceof SniperItem;
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        float target = wantsScope() ? 1f : 0f;
        zoom += (target - zoom) * 0.35f;
        // Snaps to the target so zoom reaches exactly 0 or 1 instead of approaching it forever.
        if (Math.abs(target - zoom) < 0.01f) zoom = target;
    }

    @SubscribeEvent
    public static void onFov(ComputeFovModifierEvent e) {
        // At zero the modifier is left untouched so other FOV changes pass through.
        if (zoom <= 0f) return;
        // Interpolates the multiplier from 1.0 to 0.17: zoom 0.5 gives 0.585, and full zoom gives
        // 0.17.
        e.setNewFovModifier(e.getNewFovModifier() * Mth.m_14179_(zoom, 1.0f, ZOOM_FOV));
    }

    @SubscribeEvent
    public static void onHand(RenderHandEvent e) {
        if (zoom > 0.85f) e.setCanceled(true);
    }

    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Pre e) {
        // With the 35% easing, the crosshair is hidden from the second tick of scoping (zoom
        // 0.58).
        if (zoom > 0.5f && e.getOverlay() == VanillaGuiOverlay.CROSSHAIR.type()) {
            e.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onGui(RenderGuiEvent.Pre e) {
        // Uses the same 0.85 threshold as hiding the hand, so the overlay and the hidden hand
        // appear together on the fifth tick.
        if (zoom < 0.85f) return;
        GuiGraphics g = e.getGuiGraphics();
        int w = e.getWindow().m_85445_(), h = e.getWindow().m_85446_();
        int cx = w / 2, cy = h / 2;

        // ---- opaque scope tube: full black outside a centred circle -------
        int r = (int) (Math.min(w, h) * 0.46f);
        int black = 0xFF000000;
        for (int y = 0; y < h; y++) {
            int dy = y - cy;
            // Rows at least r from the centre lie wholly outside the circle and are filled edge to
            // edge.
            if (Math.abs(dy) >= r) { g.m_280509_(0, y, w, y + 1, black); continue; }
            // Half the chord width at this row: dy = 0 gives r, and dy near r gives about 0.
            int half = (int) Math.sqrt((double) r * r - (double) dy * dy);
            g.m_280509_(0, y, cx - half, y + 1, black);
            g.m_280509_(cx + half, y, w, y + 1, black);
        }

        // ---- cross-hairs with range ticks ---------------------------------
        int line = 0xFF050505;   // near-black reticle
        // horizontal + vertical lines with a small gap at centre
        g.m_280509_(cx - r, cy,     cx - 6, cy + 1, line);
        // The 6 px gaps on each side leave the centre dot clear.
        g.m_280509_(cx + 6, cy,     cx + r, cy + 1, line);
        g.m_280509_(cx,     cy - r, cx + 1, cy - 6, line);
        g.m_280509_(cx,     cy + 6, cx + 1, cy + r, line);
        // centre dot
        g.m_280509_(cx - 1, cy - 1, cx + 2, cy + 2, 0xFFFF2A2A);
        // range ticks below, left and right of the centre
        for (int i = 1; i <= 4; i++) {
            // Four ticks 14 px apart, at 14, 28, 42 and 56 px from the centre.
            int d = 14 * i;
            g.m_280509_(cx - 1, cy + d, cx + 2, cy + d + 1, line);
            g.m_280509_(cx + d, cy - 1, cx + d + 1, cy + 2, line);
            g.m_280509_(cx - d, cy - 1, cx - d + 1, cy + 2, line);
        }
    }
}
