package com.Lansano.jujutsu_origins.client.hud;

import com.Lansano.jujutsu_origins.client.ClientRctState;
import com.Lansano.jujutsu_origins.config.JujutsuOriginsHudConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Reverse Cursed Technique output arc, drawn from {@link ClientRctState}.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins", value = Dist.CLIENT)
public class RctOutputOverlay {

    private static final int RING_R = 30;
    private static final int BLOCKS = 30;
    /**
     * Angles turn clockwise on screen because y points down. 130° plus 280° ends at 50°, leaving
     * an 80° gap centred at the bottom.
     */
    private static final double START_DEG = 130.0;
    private static final double SWEEP_DEG = 280.0;
    private static final int TICK_R = 39;
    /**
     * The 30° step in the tick loop equals 360 / TICKS, so change both together.
     */
    private static final int TICKS = 12;
    /**
     * This is the ring centre inside the 92 x 102 footprint; the ticks reach 44 + 39 + 1 = 84 px.
     */
    private static final int CX = 44;
    private static final int CY = 44;
    private static final long FADE_MS = 3000L; // after the layer stops, keep the arc visible this long, then hide
    private static final long FLASH_MS = 1200L; // Black-Flash-style jolt after a sudden output spike

    /**
     * -1 means there is no previous frame, so the first drawn frame never flashes.
     */
    private static float prevPct = -1f;
    private static long flashUntilMs = 0L;

    @SubscribeEvent
    public static void onRenderOverlay(RenderGuiOverlayEvent.Post event) {
        try {
            if (!ClientRctState.seen || !ClientRctState.enabled) return;
            // Hidden only when HUD editing is enabled and this element is switched off in the config.
            if (JjkHudTransform.editEnabled() && !JujutsuOriginsHudConfig.SHOW_RCT_OUTPUT.get()) return;

            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null || mc.f_91073_ == null) return;

            // Live arc while active; kept visible for FADE_MS after the layer stops.
            boolean active = ClientRctState.active;
            long now = System.currentTimeMillis();
            // Requires lastActiveMs > 0, so a layer that was never active shows nothing.
            boolean fading = !active && ClientRctState.lastActiveMs > 0 && (now - ClientRctState.lastActiveMs) < FADE_MS;
            if (!active && !fading) return;

            float out = ClientRctState.out;
            // A floor of 1 avoids dividing by zero or by a negative max.
            float mx = Math.max(1f, ClientRctState.max);
            float pct = Math.max(0f, Math.min(1f, out / mx)); // arc fill fraction
            int pctInt = Math.round(pct * 100f); // numeric readout

            // Spike detection: if output jumps by 15% or more since the last frame, briefly flash gold.
            if (prevPct >= 0 && (pctInt - prevPct) >= 15f) flashUntilMs = now + FLASH_MS;
            // Only updated on drawn frames, so after the arc hides, the next shown frame compares
            // against the last drawn value.
            prevPct = pctInt;
            boolean flashing = now < flashUntilMs;

            // This is an absolute amount, not a fraction of max.
            boolean empty = out <= 0.5f;   // output actually dry
            boolean low = !empty && pct < 0.25f; // below a quarter of the maximum
            boolean noCe = ClientRctState.ce < 120f; // low cursed energy pool

            // Anchored to the bottom-right corner; offset and scale come from the HUD config.
            int ox = JujutsuOriginsHudConfig.RCT_OUT_X.get();
            int oy = JujutsuOriginsHudConfig.RCT_OUT_Y.get();
            double scale = JujutsuOriginsHudConfig.RCT_OUT_SCALE.get();
            int w = event.getWindow().m_85445_();
            int h = event.getWindow().m_85446_();
            // At scale 1.5 the footprint is 138 x 153.
            int footprintW = (int) Math.round(92 * scale);
            int footprintH = (int) Math.round(102 * scale);
            int x = (w - footprintW - 8) + ox;
            int y = (h - footprintH - 8) + oy;
            // Keep the whole footprint on-screen.
            x = Math.max(4, Math.min(Math.max(4, w - footprintW - 4), x));
            y = Math.max(4, Math.min(Math.max(4, h - footprintH - 4), y));

            GuiGraphics g = event.getGuiGraphics();
            // Pushed here and popped at the end; the number block nests its own push and pop
            // inside.
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(x, y, 0f);
            g.m_280168_().m_85841_((float) scale, (float) scale, 1f);

            // ── Arc ring: faint track + gradient lit portion + bright leading edge, centred at (CX, CY).
            // 12 faint ticks around the ring
            for (int k = 0; k < TICKS; k++) {
                double aa = Math.toRadians(k * 30.0);
                int tx = CX + (int) Math.round(TICK_R * Math.cos(aa));
                int ty = CY + (int) Math.round(TICK_R * Math.sin(aa));
                g.m_280509_(tx - 1, ty - 1, tx + 1, ty + 1, 0xFF39435A);
            }
            // For example, 30 blocks at 50% lights 15.
            int lit = Math.round(BLOCKS * pct);
            int headX = 0, headY = 0;
            for (int i = 0; i < BLOCKS; i++) {
                // Dividing by BLOCKS - 1 puts the last block exactly at the end of the sweep,
                // about 9.66° apart.
                double deg = START_DEG + SWEEP_DEG * i / (BLOCKS - 1);
                double rad = Math.toRadians(deg);
                int bx = CX + (int) Math.round(RING_R * Math.cos(rad));
                int by = CY + (int) Math.round(RING_R * Math.sin(rad));
                if (i < lit) {
                    // Colour follows height, not position along the arc: 0 at the ring's bottom,
                    // 0.5 at the centre line, 1 at its top.
                    float t = (CY - by + RING_R) / (RING_R * 2f);
                    t = Math.max(0f, Math.min(1f, t));
                    g.m_280509_(bx - 2, by - 2, bx + 2, by + 2, rctColor(t, empty, low));
                    headX = bx; headY = by; // remember the leading edge for the glow
                } else {
                    g.m_280509_(bx - 1, by - 1, bx + 1, by + 1, 0xFF1B2230); // unfilled track
                }
            }
            // bright glowing head at the leading edge of the lit portion
            if (lit > 0) {
                int glow = flashing ? 0xCCFFC93B : (empty ? 0xCCFF3B3B : 0x884DFFA6);
                g.m_280509_(headX - 3, headY - 3, headX + 3, headY + 3, glow);
                g.m_280509_(headX - 1, headY - 1, headX + 1, headY + 1, 0xFFFFFFFF);
            }

            // ── Numeric % in the centre, scaled up. A sudden spike briefly flashes gold; empty reads red;
            // otherwise white.
            int pctColor = flashing ? 0xFFFFC93B : (empty ? 0xFFFF5555 : 0xFFFFFFFF);
            String pctStr = String.valueOf(pctInt);
            float ts = 2.75f;
            g.m_280168_().m_85836_();
            g.m_280168_().m_252880_(CX, CY - 13, 0f);
            g.m_280168_().m_85841_(ts, ts, 1f);
            // Width is measured in font units, which matches the scaled pose the number is drawn
            // in, so -wPx / 2 centres it.
            int wPx = mc.f_91062_.m_92895_(pctStr);
            g.m_280488_(mc.f_91062_, pctStr, -wPx / 2, -4, pctColor);
            g.m_280168_().m_85849_();
            // kicker label under the number
            String kicker = "OUTPUT";
            // §8 is a formatting code that sets the colour. Width is taken from the bare word so
            // the code does not skew the centring.
            g.m_280430_(mc.f_91062_, Component.m_237113_("§8" + kicker), CX - mc.f_91062_.m_92895_(kicker) / 2, CY + 12, 0xFFFFFF);

            // ── Caption: level · state
            String cap;
            // Order matters: empty, then flash, then active. LOW and LOW CE can only show during
            // the fade, since active wins otherwise.
            int capColor;
            if (empty) {
                cap = "EMPTY"; capColor = 0xFFFF5555;
            } else if (flashing) {
                cap = "BLACK FLASH"; capColor = 0xFFFFC93B;
            } else if (active) {
                cap = "LV " + ClientRctState.mlv + "  \u00B7  HEALING"; capColor = 0xFF55FF55;
            } else if (low) {
                cap = "LV " + ClientRctState.mlv + "  \u00B7  LOW"; capColor = 0xFFFFAA00;
            } else if (noCe) {
                // Shown while the layer is off so the player sees that the cursed energy pool is too low.
                cap = "LOW CE — REFILL"; capColor = 0xFFFF8844;
            } else {
                cap = "LV " + ClientRctState.mlv; capColor = 0xFFB266FF;
            }
            g.m_280430_(mc.f_91062_, Component.m_237113_(cap), CX - mc.f_91062_.m_92895_(cap) / 2, CY + 46, capColor);

            g.m_280168_().m_85849_();
        } catch (Exception ignored) {
        }
    }

    /** Purple to teal normally; dark red to light red when empty or low. */
    private static int rctColor(float t, boolean empty, boolean low) {
        int r, gc, b;
        if (empty || low) {
            r = lerp(107, 255, t); gc = lerp(30, 107, t); b = lerp(16, 74, t);
        } else {
            r = lerp(154, 45, t); gc = lerp(92, 225, t); b = lerp(255, 194, t);
        }
        // Packs an opaque ARGB colour.
        return 0xFF000000 | (r << 16) | (gc << 8) | b;
    }

    private static int lerp(int a, int b, float t) {
        // Rounded and clamped to 0..255.
        return Math.max(0, Math.min(255, Math.round(a + (b - a) * t)));
    }
}
