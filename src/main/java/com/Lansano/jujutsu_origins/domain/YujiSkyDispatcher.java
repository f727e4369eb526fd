package com.Lansano.jujutsu_origins.domain;

import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.pipeline.TextureTarget;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/** Renders the Yuji Sky Domain backdrop into an off-screen target while a
 *  Yuji domain sphere is alive (no depth writes, no culling, blending). */
@Mod.EventBusSubscriber(modid = "jujutsu_origins", value = Dist.CLIENT)
public class YujiSkyDispatcher {

    private static final ResourceLocation CLOUDS =
            new ResourceLocation("jujutsu_origins", "textures/environment/yuji_sky_clouds.png");

    /**
     * Null until the first frame in which a live sphere is seen, so getTarget callers must handle
     * null.
     */
    private static TextureTarget target;
    /**
     * Both start at 0, so the first rendered frame always counts as a resize.
     */
    private static int skyWidth, skyHeight;

    public static TextureTarget getTarget() { return target; }

    /**
     * One builder is shared by every pass and every frame, so each begin must be followed by an
     * upload.
     */
    private static final BufferBuilder SKY_BUILDER = new BufferBuilder(1024);

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        // The event fires once per stage. Drawing only at AFTER_LEVEL keeps it to one sky per
        // frame.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null || mc.f_91073_ == null || mc.m_91268_() == null) return;

        boolean live = false;
        // Any exception while scanning entities skips this frame's sky.
        try {
            for (Entity e : mc.f_91073_.m_104735_()) {
                if (e instanceof YujiDomainSphereEntity s && s.m_6084_()) { live = true; break; }
            }
        } catch (Exception ignored) { return; }
        if (!live) return;

        int w = mc.m_91268_().m_85441_();
        int h = mc.m_91268_().m_85442_();
        // A zero-sized window skips the frame and keeps the existing target.
        if (w <= 0 || h <= 0) return;

        // Recreate the render target when the window size changes
        boolean resized = false;
        if (skyWidth != w || skyHeight != h) { resized = true; skyWidth = w; skyHeight = h; }
        if (target == null || resized) {
            // The old target is destroyed before it is replaced. Errors there are ignored, so a
            // new one is still made.
            if (target != null) try { target.m_83930_(); } catch (Exception e) {}
            target = new TextureTarget(w, h, true, Minecraft.f_91002_);
        }

        RenderTarget main = mc.m_91385_();
        // Clear to very light/white background
        target.m_83931_(0.94f, 0.94f, 0.95f, 1.0f);
        target.m_83954_(Minecraft.f_91002_);
        target.m_83947_(true);

        // Game ticks plus the partial tick, so the drift moves smoothly between ticks. Tick 1200
        // at partial 0.25 gives 1200.25. Ticks wrap every 2000, a whole period of every drift
        // below, so the layers loop seamlessly and the float keeps its precision.
        float time = ((float) (mc.f_91073_.m_46467_() % 2000L) + event.getPartialTick());
        // Inverting the inverse view rotation gives the camera rotation alone, with no
        // translation, so the box stays centred on the viewer.
        Matrix4f proj = new Matrix4f(RenderSystem.getInverseViewRotationMatrix()).invert();

        // Errors from the passes are swallowed so that the state restore and the target switch
        // below still run.
        try { renderSky(proj, time); } catch (Exception e) { try { SKY_BUILDER.m_85730_(); } catch (Exception ex) {} }

        // Undo the depth, cull and blend changes made in renderSky, so later rendering sees the
        // usual state.
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.disableBlend();

        target.m_83970_();
        main.m_83947_(true);
    }

    /** Renders the gradient sky box and two drifting cloud layers into the
     *  bound target. Depth writes OFF, face culling OFF, blending ON. */
    private static void renderSky(Matrix4f proj, float time) {
        RenderSystem.disableDepthTest();
        RenderSystem.depthMask(false);
        RenderSystem.disableCull();
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        PoseStack ps = new PoseStack();
        ps.m_85836_();
        ps.m_252931_(proj);
        // Every vertex is transformed by this matrix, which carries only the camera rotation.
        Matrix4f m = ps.m_85850_().m_252922_();

        BufferBuilder bb = SKY_BUILDER;

        // Pass 1: gradient sky box (no texture)
        RenderSystem.setShader(GameRenderer::m_172811_);  // position_color
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);  // POSITION_COLOR
        gradBox(bb, m);
        // Each pass is uploaded before the shader and texture change for the next one.
        BufferUploader.m_231202_(bb.m_231175_());

        // Pass 2: bright cloud layer at depth 92
        RenderSystem.setShader(GameRenderer::m_172820_);  // position_tex
        RenderSystem.setShaderTexture(0, CLOUDS);
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);  // POSITION_TEX
        // Drifts along both axes over time
        cloudShell(bb, m, 92f, (time * 1.1f) % 100f, (time * 0.45f) % 100f, 1f, 1f, 1f, 0.8f);
        BufferUploader.m_231202_(bb.m_231175_());

        // Pass 3: dimmer, more transparent cloud layer at depth 88
        RenderSystem.setShader(GameRenderer::m_172820_);
        RenderSystem.setShaderTexture(0, CLOUDS);
        bb.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85819_);
        // Subtracting from 200 runs this layer the other way on x. At time 100, ox = 140, and
        // cloudShell reduces it to 40.
        cloudShell(bb, m, 88f, 200f - (time * 0.6f) % 200f, (time * 0.3f) % 200f, 0.82f, 0.80f, 0.78f, 0.55f);
        BufferUploader.m_231202_(bb.m_231175_());

        ps.m_85849_();
    }

    /** Builds a cube around the camera: four side walls shaded from dark grey
     *  through mid grey to near white, a near-white top and a dark grey bottom. */
    private static void gradBox(BufferBuilder bb, Matrix4f m) {
        // Half-size of the box. The cloud layers at 92 and 88 sit inside it.
        float d = 100f;
        // u is near white, m is mid grey and b is dark. Each wall runs from dark at one bottom
        // corner to near white at the opposite top corner.
        float ux = 0.99f, uy = 0.99f, uz = 1.0f;
        float mx = 0.90f,  my = 0.90f,  mz = 0.93f;
        float bx = 0.52f, by = 0.52f, bz = 0.58f;
        // +X wall
        quadC4(bb, m, d, -d, -d, d, -d, d, d, d, d, d, d, -d,
               bx,by,bz, mx,my,mz, ux,uy,uz, mx,my,mz);
        // -X wall
        quadC4(bb, m, -d, -d, d, -d, -d, -d, -d, d, -d, -d, d, d,
               bx,by,bz, mx,my,mz, ux,uy,uz, mx,my,mz);
        // +Z wall
        quadC4(bb, m, -d, -d, d, d, -d, d, d, d, d, -d, d, d,
               bx,by,bz, mx,my,mz, ux,uy,uz, mx,my,mz);
        // -Z wall
        quadC4(bb, m, d, -d, -d, -d, -d, -d, -d, d, -d, d, d, -d,
               bx,by,bz, mx,my,mz, ux,uy,uz, mx,my,mz);
        // Top (+Y)
        quadFlat(bb, m, d, d, d, -d, d, d, -d, d, -d, d, d, -d, ux,uy,uz);
        // Bottom (-Y)
        quadFlat(bb, m, -d, -d, -d, d, -d, -d, d, -d, d, -d, -d, d, bx,by,bz);
    }

    /** Cloud shell pass — draws a 3x3 grid of textured cloud tiles on each of
     *  the planes z = -d and z = +d, shifted by (ox, oy) so they drift. */
    private static void cloudShell(BufferBuilder bb, Matrix4f m, float d,
                                    float ox, float oy, float r, float g, float b, float a) {
        // With o = offset % 100 in [0,100), the tiles span -200+o to 100+o, so -100..100 is always
        // covered whatever the drift.
        float ts = 100f;
        // planes: -Z and +Z
        for (float z : new float[]{-d, d}) {
            for (int i = -1; i <= 1; i++) {
                for (int j = -1; j <= 1; j++) {
                    float x0 = i * ts - 100f + ox % ts;
                    float y0 = j * ts - 100f + oy % ts;
                    quadT(bb, m, x0, y0, z, x0+ts, y0, z, x0+ts, y0+ts, z, x0, y0+ts, z, r,g,b,a);
                }
            }
        }
    }

    // ── quad helpers ──

    private static void quadC4(BufferBuilder bb, Matrix4f m,
                                float x0,float y0,float z0, float x1,float y1,float z1,
                                float x2,float y2,float z2, float x3,float y3,float z3,
                                float r0,float g0,float b0, float r1,float g1,float b1,
                                float r2,float g2,float b2, float r3,float g3,float b3) {
        bb.m_252986_(m, x0,y0,z0).m_85950_(r0,g0,b0,1.0f).m_5752_();
        bb.m_252986_(m, x1,y1,z1).m_85950_(r1,g1,b1,1.0f).m_5752_();
        bb.m_252986_(m, x2,y2,z2).m_85950_(r2,g2,b2,1.0f).m_5752_();
        bb.m_252986_(m, x3,y3,z3).m_85950_(r3,g3,b3,1.0f).m_5752_();
    }

    private static void quadFlat(BufferBuilder bb, Matrix4f m,
                                float x0,float y0,float z0, float x1,float y1,float z1,
                                float x2,float y2,float z2, float x3,float y3,float z3,
                                float r,float g,float b) {
        bb.m_252986_(m, x0,y0,z0).m_85950_(r,g,b,1.0f).m_5752_();
        bb.m_252986_(m, x1,y1,z1).m_85950_(r,g,b,1.0f).m_5752_();
        bb.m_252986_(m, x2,y2,z2).m_85950_(r,g,b,1.0f).m_5752_();
        bb.m_252986_(m, x3,y3,z3).m_85950_(r,g,b,1.0f).m_5752_();
    }

    private static void quadC(BufferBuilder bb, Matrix4f m,
                               float x0,float y0,float z0, float x1,float y1,float z1,
                               float x2,float y2,float z2, float x3,float y3,float z3,
                               float rB,float gB,float bB, float rT,float gT,float bT) {
        bb.m_252986_(m, x0,y0,z0).m_85950_(rB,gB,bB,1.0f).m_5752_();
        bb.m_252986_(m, x1,y1,z1).m_85950_(rB,gB,bB,1.0f).m_5752_();
        bb.m_252986_(m, x2,y2,z2).m_85950_(rT,gT,bT,1.0f).m_5752_();
        bb.m_252986_(m, x3,y3,z3).m_85950_(rT,gT,bT,1.0f).m_5752_();
    }

    private static void quadT(BufferBuilder bb, Matrix4f m,
                               float x0,float y0,float z0, float x1,float y1,float z1,
                               float x2,float y2,float z2, float x3,float y3,float z3,
                               float r,float g,float b,float a) {
        // Tint and alpha apply to all four corners. Pass 3 uses 0.55 alpha for a fainter layer.
        bb.m_252986_(m, x0,y0,z0).m_85950_(r,g,b,a).m_7421_(0,0).m_5752_();
        bb.m_252986_(m, x1,y1,z1).m_85950_(r,g,b,a).m_7421_(1,0).m_5752_();
        bb.m_252986_(m, x2,y2,z2).m_85950_(r,g,b,a).m_7421_(1,1).m_5752_();
        bb.m_252986_(m, x3,y3,z3).m_85950_(r,g,b,a).m_7421_(0,1).m_5752_();
    }
}
