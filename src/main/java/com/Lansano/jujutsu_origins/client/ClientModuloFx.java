package com.Lansano.jujutsu_origins.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Modulo screen effects: flash, camera shake, FOV punch and vignette.
 *
 * {@link #trigger} scales each effect by the camera's distance to the effect origin.
 * Camera shake and FOV punch are applied via ViewportEvent; flash and vignette are
 * drawn with GuiGraphics after the hotbar. All effects decay every client tick.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins", value = Dist.CLIENT)
public final class ClientModuloFx {

    private static float flash = 0f;
    private static int flashRgb = 0xFFFFFF;
    private static float shake = 0f;
    private static float punch = 0f;
    private static float vignette = 0f;
    /** Dark purple tint. */
    private static int vignetteRgb = 0x1A0033;

    private ClientModuloFx() {}

    /**
     * Strength falls off linearly with camera distance. With range 20, span is 13: full strength
     * within 7 blocks, about 0.77 at 10 blocks, and 0 at 20 or beyond.
     */
    public static void trigger(int type, float power, float ex, float ey, float ez, float range) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        Vec3 cam = mc.f_91063_.m_109153_().m_90583_();
        double dx = cam.f_82479_ - ex, dy = cam.f_82480_ - ey, dz = cam.f_82481_ - ez;
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        // The 1-block minimum keeps a tiny or zero range from producing a near-infinite falloff
        // slope.
        float span = Math.max(1f, range * 0.65f);
        float f = (float) Math.max(0.0, Math.min(1.0, (range - dist) / span));
        float p = power * f;
        // Effects below 0.01 strength are dropped. Types outside 0–4 also do nothing.
        if (p <= 0.01f) return;

        switch (type) {
            case 0 -> {                                       // faint flash + punch
                addFlash(0.12f * p, 0xC9A8FF);
                addPunch(0.05f * p);
            }
            case 1 -> {                                       // shake + punch
                addShake(0.28f * p);
                addPunch(0.10f * p);
            }
            case 2 -> {                                       // flash + big shake + punch + vignette
                addFlash(0.42f * p, 0xFFD6EE);
                addShake(0.75f * p);
                addPunch(0.60f * p);
                addVignette(0.30f * p, 0x33001F);
            }
            case 3 -> {                                       // heavy vignette
                addVignette(0.75f * p, 0x1A0033);
                addShake(0.12f * p);
            }
            case 4 -> {                                       // strongest: full flash, shake, punch, vignette
                addFlash(0.95f * p, 0xFFFFFF);
                addShake(1.00f * p);
                addPunch(1.00f * p);
                addVignette(0.50f * p, 0x2A0055);
            }
            default -> { }
        }
    }

    /**
     * Only a stronger flash replaces the current one, and then its colour too. Strength is capped
     * at 1.
     */
    private static void addFlash(float v, int rgb) { if (v > flash) { flash = Math.min(1f, v); flashRgb = rgb; } }
    /**
     * Shake and punch keep the larger of old and new, capped at 1.2.
     */
    private static void addShake(float v)          { shake = Math.min(1.2f, Math.max(shake, v)); }
    private static void addPunch(float v)          { punch = Math.min(1.2f, Math.max(punch, v)); }
    private static void addVignette(float v, int rgb) { if (v > vignette) { vignette = Math.min(1f, v); vignetteRgb = rgb; } }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END) return;
        // From 1.0, each effect reaches the 0.01 cutoff after about 19 ticks (flash), 27 (punch),
        // 36 (shake) and 75 (vignette).
        flash    *= 0.78f;
        shake    *= 0.88f;
        punch    *= 0.84f;
        vignette *= 0.94f;
        // Snapping to exactly 0 lets the render handlers' early-outs take effect.
        if (flash < 0.01f)    flash = 0f;
        if (shake < 0.01f)    shake = 0f;
        if (punch < 0.01f)    punch = 0f;
        if (vignette < 0.01f) vignette = 0f;
    }

    @SubscribeEvent
    public static void onCameraAngles(ViewportEvent.ComputeCameraAngles e) {
        if (shake <= 0f) return;
        // Smooth pseudo-random shake (sines at non-commensurate frequencies) so it
        // reads as a "shake" rather than constant noise.
        float t = (float) (System.nanoTime() / 1e9 * 38.0);
        // At shake 1.0 this gives 3.0 degrees; at 0.5, 0.9 degrees. Roll gets 1.4× that.
        float amp = shake * shake * 2.4f + shake * 0.6f;   // quadratic + base
        float yawN   = (float) (Math.sin(t * 1.31) * Math.cos(t * 0.77));
        float pitchN = (float) (Math.sin(t * 1.73 + 1.9) * Math.cos(t * 0.53));
        float rollN  = (float) Math.sin(t * 1.11 + 4.2);
        e.setYaw(e.getYaw() + yawN * amp);
        e.setPitch(e.getPitch() + pitchN * amp);
        e.setRoll(e.getRoll() + rollN * amp * 1.4f);
    }

    @SubscribeEvent
    public static void onFov(ViewportEvent.ComputeFov e) {
        if (punch <= 0f) return;
        // Camera "punch" — briefly narrow the FOV.
        // Multiplicative so it composes sensibly with any other FOV modifier.
        double mul = 1.0 - 0.11 * Math.min(1.0f, punch);
        e.setFOV(e.getFOV() * mul);
    }

    @SubscribeEvent
    public static void onOverlay(RenderGuiOverlayEvent.Post e) {
        // Draws once per frame, right after the hotbar overlay.
        if (e.getOverlay() != VanillaGuiOverlay.HOTBAR.type()) return;
        if (flash <= 0f && vignette <= 0f) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        GuiGraphics g = e.getGuiGraphics();
        int w = mc.m_91268_().m_85445_();
        int h = mc.m_91268_().m_85446_();

        // Vignette — multi-band soft dark edge (no gradient API needed).
        if (vignette > 0f) {
            int bands = 9;
            // Each band is 1/30 of the screen (min 2 px), so 9 bands cover 30% of each edge.
            // Corners overlap and darken twice.
            int bh = Math.max(2, h / 30);
            int bw = Math.max(2, w / 30);
            for (int i = 0; i < bands; i++) {
                float k = 1f - (float) i / bands;
                // Alpha falls quadratically inward. At vignette 1, band 0 is 153 and band 8 is 1.
                int a = Math.min(255, (int) (vignette * 0.60f * k * k * 255));
                if (a <= 0) continue;
                // Colour is assumed 24-bit so the alpha in the top byte stays intact.
                int col = (a << 24) | vignetteRgb;
                // top / bottom
                g.m_280509_(0, i * bh, w, (i + 1) * bh, col);
                g.m_280509_(0, h - (i + 1) * bh, w, h - i * bh, col);
                // left / right
                g.m_280509_(i * bw, 0, (i + 1) * bw, h, col);
                g.m_280509_(w - (i + 1) * bw, 0, w - i * bw, h, col);
            }
        }

        // Full-screen flash on top.
        if (flash > 0f) {
            int a = Math.min(255, (int) (flash * 255));
            g.m_280509_(0, 0, w, h, (a << 24) | flashRgb);
        }
    }
}
