/*
 * Plays a timed full-screen shatter effect over the finished frame. triggerWindup and triggerBurst
 * pick a mode and restart the shared tick counter. onClientTick advances that counter and drops
 * back to IDLE once the mode runs out. While a mode is active, onRenderGuiPost copies the main
 * framebuffer into copyTarget, sets five shader uniforms from keyframes interpolated at the
 * current tick, and draws a screen-sized quad that samples the copy back onto the main target.
 * World unload and logout stop the effect and queue release of the copy target.
 */
package com.Lansano.jujutsu_origins.client;

import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

@Mod.EventBusSubscriber(modid = "jujutsu_origins", value = Dist.CLIENT)
public class BlueShatterShaderHandler {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * IDLE draws nothing; WINDUP ramps through WINDUP_KEYS and then holds its last row until
     * timeout; BURST plays BURST_KEYS once.
     */
    private enum Mode { IDLE, WINDUP, BURST }
    /**
     * Each row holds five values, consumed in order as Scatter, Crack, Flash, Fall and Heal; row i
     * applies at tick WINDUP_TIMES[i].
     */
    private static final float[][] WINDUP_KEYS = {
            {0.30f, 0.15f, 0.12f, 0.10f, 0.0f},
            {0.60f, 0.40f, 0.08f, 0.30f, 0.0f},
    };
    /**
     * After tick 16 uniformsAt keeps returning the second row, so the windup holds steady until a
     * burst or the timeout.
     */
    private static final int[] WINDUP_TIMES = {0, 16};
    /**
     * onClientTick increments before checking, so the reset happens on the 70th end-phase tick
     * after triggerWindup.
     */
    private static final int WINDUP_TIMEOUT = 70;
    /**
     * Seven rows, one for each entry of BURST_TIMES.
     */
    private static final float[][] BURST_KEYS = {
            {0.0f,  0.4f,  0.8f, 0.0f,  0.0f},
            {0.45f, 1.0f,  0.3f, 0.05f, 0.0f},
            {1.0f,  1.0f,  0.05f,0.18f, 0.0f},
            {1.1f,  0.9f,  0.0f, 0.4f,  0.0f},
            {0.55f, 0.55f, 0.0f, 0.55f, 0.3f},
            {0.15f, 0.20f, 0.0f, 0.7f,  0.75f},
            {0.0f,  0.0f,  0.0f, 0.2f,  1.0f},
    };
    /**
     * The burst ends when tick exceeds 24, so its last drawn frame uses the final row.
     */
    private static final int[] BURST_TIMES = {0, 4, 8, 12, 16, 20, 24};
    /**
     * Shared by the trigger methods and every event handler here.
     */
    private static Mode  mode            = Mode.IDLE;
    private static int   tick            = 0;
    /**
     * Keeps the draw log message to one line per trigger.
     */
    private static boolean drewThisTrigger = false;

    /**
     * Created lazily at the main framebuffer's size, recreated when that size changes, and
     * released by freeCopy.
     */
    private static TextureTarget copyTarget = null;
    /**
     * Scratch buffer reused for both glGetIntegerv queries; each returns four ints, and clear() is
     * called before each query so reads start at index 0.
     */
    private static final java.nio.IntBuffer GL_CLIP_TMP = org.lwjgl.BufferUtils.createIntBuffer(8);

    public static boolean isActive() { return mode != Mode.IDLE; }
    /**
     * Restarts from tick 0 even if an effect is running, so a call during a burst switches back to
     * windup.
     */
    public static void triggerWindup() {
        mode = Mode.WINDUP; tick = 0; drewThisTrigger = false;
        LOGGER.info("[BlueBurst] windup");
    }
    /**
     * Also works without a prior windup, since it only replaces mode and tick.
     */
    public static void triggerBurst() {
        mode = Mode.BURST; tick = 0; drewThisTrigger = false;
        LOGGER.info("[BlueBurst] BOOM");
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Client tick events arrive in two phases, so filtering to END counts one tick per client
        // tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (mode == Mode.IDLE) return;
        Minecraft mc = Minecraft.m_91087_();
        // When the client's f_91063_ is null the effect is dropped rather than left pending.
        if (mc.f_91063_ == null) { reset(); return; }
        tick++;
        if (mode == Mode.WINDUP) {
            if (tick >= WINDUP_TIMEOUT) reset();
        } else {
            if (tick > BURST_TIMES[BURST_TIMES.length - 1]) { reset(); LOGGER.info("[BlueBurst] done"); }
        }
    }

    /**
     * Linear interpolation between the two keys around tick; e.g. BURST at tick 6 falls in 4..8, f
     * = 0.5, Scatter = 0.45 + (1.0 − 0.45) × 0.5 = 0.725, Flash = 0.3 + (0.05 − 0.3) × 0.5 =
     * 0.175.
     */
    private static float[] uniformsAt() {
        float[][] keys = mode == Mode.WINDUP ? WINDUP_KEYS : BURST_KEYS;
        int[] times = mode == Mode.WINDUP ? WINDUP_TIMES : BURST_TIMES;
        // Rows are cloned so callers cannot change the keyframe tables.
        if (tick <= times[0]) return keys[0].clone();
        for (int i = 0; i < times.length - 1; i++) {
            if (tick <= times[i + 1]) {
                float f = (float)(tick - times[i]) / (float)(times[i + 1] - times[i]);
                float[] out = new float[5];
                for (int j = 0; j < 5; j++) out[j] = keys[i][j] + (keys[i + 1][j] - keys[i][j]) * f;
                return out;
            }
        }
        return keys[keys.length - 1].clone();
    }

    @SubscribeEvent
    public static void onRenderGuiPost(net.minecraftforge.client.event.RenderGuiEvent.Post event) {
        if (mode == Mode.IDLE) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91063_ == null) return;
        com.mojang.blaze3d.pipeline.RenderTarget main = mc.m_91385_();
        // A zero-sized framebuffer cannot be copied, so the frame is skipped.
        if (main.f_83915_ <= 0 || main.f_83916_ <= 0) return;

        // The old copy is destroyed before replacement, and any exception while destroying it is
        // ignored.
        if (copyTarget == null
                || copyTarget.f_83915_ != main.f_83915_ || copyTarget.f_83916_ != main.f_83916_) {
            if (copyTarget != null) {
                try { copyTarget.m_83930_(); } catch (Exception ignored) {}
            }
            copyTarget = new com.mojang.blaze3d.pipeline.TextureTarget(
                    main.f_83915_, main.f_83916_, true, false);
        }
        // The shader reads the frame while drawing onto it, so the color buffer is first copied;
        // both targets are the same size, so NEAREST gives a one-to-one copy.
        org.lwjgl.opengl.GL30.glBindFramebuffer(
                org.lwjgl.opengl.GL30.GL_READ_FRAMEBUFFER, main.f_83920_);
        org.lwjgl.opengl.GL30.glBindFramebuffer(
                org.lwjgl.opengl.GL30.GL_DRAW_FRAMEBUFFER, copyTarget.f_83920_);
        org.lwjgl.opengl.GL30.glBlitFramebuffer(
                0, 0, main.f_83915_, main.f_83916_,
                0, 0, copyTarget.f_83915_, copyTarget.f_83916_,
                org.lwjgl.opengl.GL11.GL_COLOR_BUFFER_BIT,
                org.lwjgl.opengl.GL11.GL_NEAREST);

        main.m_83947_(true);

        net.minecraft.client.renderer.ShaderInstance s = BurstShaders.get();
        // Stays null until BurstShaders has registered the shader; in that case the frame is
        // copied but nothing is drawn.
        if (s == null) return;
        // Indices 0 to 4 line up with the column order of the keyframe tables.
        float[] u = uniformsAt();
        s.m_173356_("Scatter").m_5985_(u[0]);
        s.m_173356_("Crack").m_5985_(u[1]);
        s.m_173356_("Flash").m_5985_(u[2]);
        s.m_173356_("Fall").m_5985_(u[3]);
        s.m_173356_("Heal").m_5985_(u[4]);

        com.mojang.blaze3d.systems.RenderSystem.setShader(() -> s);
        // Texture unit 0 is the copy, not the target being drawn to.
        com.mojang.blaze3d.systems.RenderSystem.setShaderTexture(0, copyTarget.m_83975_());

        // Save state, then set defaults for the 2D post-pass
        boolean depthTest = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_DEPTH_TEST);
        boolean depthMask = org.lwjgl.opengl.GL11.glGetBoolean(org.lwjgl.opengl.GL11.GL_DEPTH_WRITEMASK);
        boolean cullFace  = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_CULL_FACE);
        boolean blend     = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_BLEND);
        com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();
        com.mojang.blaze3d.systems.RenderSystem.depthMask(false);
        com.mojang.blaze3d.systems.RenderSystem.disableCull();
        com.mojang.blaze3d.systems.RenderSystem.disableBlend();

        // Save scissor, stencil and color mask, then clear them for the full-screen quad.
        GL_CLIP_TMP.clear();
        // The scissor box is saved so it can be set again along with the scissor test.
        org.lwjgl.opengl.GL11.glGetIntegerv(org.lwjgl.opengl.GL11.GL_SCISSOR_BOX, GL_CLIP_TMP);
        int scX = GL_CLIP_TMP.get(0), scY = GL_CLIP_TMP.get(1);
        int scW = GL_CLIP_TMP.get(2), scH = GL_CLIP_TMP.get(3);
        boolean scissor = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_SCISSOR_TEST);
        boolean stencil = org.lwjgl.opengl.GL11.glIsEnabled(org.lwjgl.opengl.GL11.GL_STENCIL_TEST);
        GL_CLIP_TMP.clear();
        org.lwjgl.opengl.GL11.glGetIntegerv(org.lwjgl.opengl.GL11.GL_COLOR_WRITEMASK, GL_CLIP_TMP);
        boolean cmR = GL_CLIP_TMP.get(0) != 0, cmG = GL_CLIP_TMP.get(1) != 0,
                cmB = GL_CLIP_TMP.get(2) != 0, cmA = GL_CLIP_TMP.get(3) != 0;
        org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_SCISSOR_TEST);
        org.lwjgl.opengl.GL11.glDisable(org.lwjgl.opengl.GL11.GL_STENCIL_TEST);
        org.lwjgl.opengl.GL11.glColorMask(true, true, true, true);
        // A throw here is logged and resets the effect to IDLE, so a failing draw is not retried
        // every frame.
        try {
            int w = event.getWindow().m_85445_();
            int h = event.getWindow().m_85446_();
            if (w <= 0 || h <= 0) return;

            // Copied so the projection can be set back after the quad is drawn.
            org.joml.Matrix4f oldProj = new org.joml.Matrix4f(
                    com.mojang.blaze3d.systems.RenderSystem.getProjectionMatrix());
            // Top-left origin with y growing downward, so the quad below spans exactly 0..w by
            // 0..h.
            com.mojang.blaze3d.systems.RenderSystem.setProjectionMatrix(
                    new org.joml.Matrix4f().setOrtho(
                            0f, (float) w, (float) h, 0f, -1000f, 1000f),
                    com.mojang.blaze3d.vertex.VertexSorting.f_276633_);

            com.mojang.blaze3d.vertex.PoseStack mv =
                    com.mojang.blaze3d.systems.RenderSystem.getModelViewStack();
            // Paired with m_85849_ below; applyModelViewMatrix after each change pushes the
            // stack's current matrix to the shader.
            mv.m_85836_();
            mv.m_166856_();
            com.mojang.blaze3d.systems.RenderSystem.applyModelViewMatrix();

            org.joml.Matrix4f pose = new org.joml.Matrix4f();
            com.mojang.blaze3d.vertex.BufferBuilder bb =
                    com.mojang.blaze3d.vertex.Tesselator.m_85913_().m_85915_();
            bb.m_166779_(com.mojang.blaze3d.vertex.VertexFormat.Mode.QUADS,
                    com.mojang.blaze3d.vertex.DefaultVertexFormat.f_85817_);
            // UVs run 0..1 across the corners, so the whole copied frame maps onto the quad.
            bb.m_252986_(pose, 0,      0,      0).m_7421_(0, 0).m_5752_();
            bb.m_252986_(pose, 0,      (float) h, 0).m_7421_(0, 1).m_5752_();
            bb.m_252986_(pose, (float) w, (float) h, 0).m_7421_(1, 1).m_5752_();
            bb.m_252986_(pose, (float) w, 0,   0).m_7421_(1, 0).m_5752_();
            com.mojang.blaze3d.vertex.BufferUploader.m_231202_(bb.m_231175_());

            mv.m_85849_();
            com.mojang.blaze3d.systems.RenderSystem.applyModelViewMatrix();
            com.mojang.blaze3d.systems.RenderSystem.setProjectionMatrix(
                    oldProj, com.mojang.blaze3d.vertex.VertexSorting.f_276633_);

            // Reset by each trigger call, so the log fires once per trigger.
            if (!drewThisTrigger) {
                drewThisTrigger = true;
                LOGGER.info("[BlueBurst] drawing {} ({}x{} fb)", mode, main.f_83915_, main.f_83916_);
            }
        } catch (Exception e) {
            LOGGER.error("[BlueBurst] draw failed: {}", e.toString());
            reset();
        }
        // Restore GL state for the rest of the frame.
        com.mojang.blaze3d.systems.RenderSystem.depthMask(depthMask);
        // State goes back through RenderSystem so its tracked flags match what was saved.
        if (depthTest) com.mojang.blaze3d.systems.RenderSystem.enableDepthTest();
        else com.mojang.blaze3d.systems.RenderSystem.disableDepthTest();
        if (cullFace) com.mojang.blaze3d.systems.RenderSystem.enableCull();
        else com.mojang.blaze3d.systems.RenderSystem.disableCull();
        if (blend) com.mojang.blaze3d.systems.RenderSystem.enableBlend();
        else com.mojang.blaze3d.systems.RenderSystem.disableBlend();
        org.lwjgl.opengl.GL11.glColorMask(cmR, cmG, cmB, cmA);
        // Stencil and scissor were disabled unconditionally above, so only the ones that were on
        // need enabling again.
        if (stencil) org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_STENCIL_TEST);
        if (scissor) {
            org.lwjgl.opengl.GL11.glEnable(org.lwjgl.opengl.GL11.GL_SCISSOR_TEST);
            org.lwjgl.opengl.GL11.glScissor(scX, scY, scW, scH);
        }
    }

    /**
     * Leaves copyTarget allocated; only freeCopy releases it.
     */
    private static void reset() {
        mode = Mode.IDLE;
        tick = 0;
    }

    private static void freeCopy() {
        if (copyTarget != null) {
            try { copyTarget.m_83930_(); } catch (Exception ignored) {}
            copyTarget = null;
        }
    }

    @SubscribeEvent
    public static void onWorldUnload(net.minecraftforge.event.level.LevelEvent.Unload event) {
        reset();
        // freeCopy is queued through execute on the client instance instead of called directly
        // from the event.
        Minecraft.m_91087_().execute(BlueShatterShaderHandler::freeCopy);
    }

    @SubscribeEvent
    public static void onPlayerLogout(net.minecraftforge.event.entity.player.PlayerEvent.PlayerLoggedOutEvent event) {
        // Logout is handled the same way as unload.
        reset();
        Minecraft.m_91087_().execute(BlueShatterShaderHandler::freeCopy);
    }
}
