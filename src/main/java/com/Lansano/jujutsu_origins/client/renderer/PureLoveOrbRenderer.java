package com.Lansano.jujutsu_origins.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.mcreator.jujutsukaisen.entity.PureloveentityEntity;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderDispatcher;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;

import org.joml.Matrix4f;

/**
 * Particle-less renderer for the Pure Love orb.
 *
 * Two states:
 *   • Charging (DATA_Fire == false) — pulsing pink glow that grows over 40 ticks
 *   • Firing   (DATA_Fire == true)  — larger bright glow that blooms and fades out
 *
 * All geometry is camera-facing textured quads using the glow.png sprite.
 */
public class PureLoveOrbRenderer extends EntityRenderer<PureloveentityEntity> {

    // Glow sprite — camera-facing textured billboard
    private static final RenderType GLOW = RenderType.m_234338_(
            new ResourceLocation("jujutsu_origins", "textures/common/glow.png"));

    /**
     * The same light value is used on all four vertices, whatever packedLight is passed to
     * m_7392_.
     */
    private static final int FULL_BRIGHT = 15728880;

    public PureLoveOrbRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.f_114477_ = 0f; // shadow radius
    }

    // ── State helpers ─────────────────────────────────────────────────────────

    private static boolean isFiring(PureloveentityEntity entity) {
        try {
            // A missing or failing data read counts as not firing, which gives the charging look.
            return Boolean.TRUE.equals(entity.m_20088_().m_135370_(PureloveentityEntity.DATA_Fire));
        } catch (Exception e) { return false; }
    }

    /** Beam width — grows with DATA_Size, clamped to [2.5 .. 9]. */
    private static float beamWidth(PureloveentityEntity entity) {
        // If the read fails, the width is 3.0, which lies inside the clamp range.
        try {
            int size = entity.m_20088_().m_135370_(PureloveentityEntity.DATA_Size);
            // For example, size 0 gives 2.0, clamped to 2.5. Size 10 gives 7.5. Size 13 or more
            // hits the cap of 9.
            return (float) Math.max(2.5, Math.min(9.0, 2.0 + size * 0.55));
        } catch (Exception e) { return 3.0f; }
    }

    // ── Main render ───────────────────────────────────────────────────────────

    @Override
    public void m_7392_(PureloveentityEntity entity, float yaw, float partialTicks,
                         PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
        // Delegate to the static renderer
        renderOrb(this.f_114476_, entity, poseStack, buffer, partialTicks);
        super.m_7392_(entity, yaw, partialTicks, poseStack, buffer, packedLight);
    }

    /**
     * Static renderer callable from anywhere with a render dispatcher.
     */
    public static void renderOrb(EntityRenderDispatcher dispatcher, PureloveentityEntity entity, PoseStack poseStack,
                                  MultiBufferSource buffer, float partialTicks) {
        float w   = beamWidth(entity);
        float t   = entity.f_19797_ + partialTicks;
        final float[] white  = {1.0F,  0.70F, 0.85F};
        final float[] pink   = {1.0F,  0.25F, 0.55F};

        if (!isFiring(entity)) {
            // ── Charging orb ─────────────────────────────────────────────────────
            // Fills in from 0 → full over 40 ticks, pulsing while charging.
            float grow  = Math.min(1.0F, entity.f_19797_ / 40.0F);
            // The pulse ranges from 0.70 to 1.0, with a period of about 18 ticks (2π / 0.35).
            float pulse = 0.85F + 0.15F * (float) Math.sin(t * 0.35F);
            // At full grow, with width 3 and pulse 1, the pink glow is 7.2 wide and the white core
            // drawn after it is 3.3 wide.
            billboardAt(dispatcher, poseStack, buffer, 0, 0, 0, w * (1.2F + 1.2F * grow) * pulse, 0.85F, pink);
            billboardAt(dispatcher, poseStack, buffer, 0, 0, 0, w * (0.6F + 0.5F * grow) * pulse, 1.0F,  white);
        } else {
            // ── Firing beam ──────────────────────────────────────────────────────
            // After 60 ticks, fade out over 90 ticks while the glow blooms.
            float age   = Math.max(0.0F, t - 60.0F);
            // For example, t = 105 gives age 45 and fade 0.5. Fade reaches 0 at t = 150.
            float fade  = Math.max(0.0F, 1.0F - age / 90.0F);
            // Nothing is drawn below 0.02. billboardAt would also skip alpha at or below 0.01.
            if (fade > 0.02F) {
                // Bloom rises from 1.0 to 1.8 as fade drops to 0. At fade 0.5 it is 1.4.
                float bloom = 1.0F + (1.0F - fade) * 0.8F;
                billboardAt(dispatcher, poseStack, buffer, 0, 0, 0, w * 4.5F * bloom, fade,       white);
                billboardAt(dispatcher, poseStack, buffer, 0, 0, 0, w * 2.8F * bloom, fade * 0.8F, pink);
            }
        }
    }

    // ── Billboard at explicit offset ──────────────────────────────────────────

    private static void billboardAt(EntityRenderDispatcher dispatcher, PoseStack poseStack, MultiBufferSource buffer,
                                     float x, float y, float z,
                                     float size, float alpha, float[] col) {
        // Quads that are near-invisible or smaller than 0.1 are skipped.
        if (alpha <= 0.01F || size <= 0.1F) return;
        poseStack.m_85836_();
        poseStack.m_252880_(x, y, z);
        // Rotating after translating keeps the quad centred on (x, y, z).
        poseStack.m_252781_(dispatcher.m_253208_());

        Matrix4f m = poseStack.m_85850_().m_252922_();
        VertexConsumer c = buffer.m_6299_(GLOW);
        // Half-size: for example, a quad of size 4 spans -2 to 2.
        float h = size * 0.5F;

        // glow.png camera-facing quad
        c.m_252986_(m, -h, -h, 0.0F).m_85950_(col[0], col[1], col[2], alpha)
                .m_7421_(0.0F, 0.0F).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
        // Vertices go around the square in order, with UVs matching each corner. Reordering them
        // would fold or twist the quad.
        c.m_252986_(m,  h, -h, 0.0F).m_85950_(col[0], col[1], col[2], alpha)
                .m_7421_(1.0F, 0.0F).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
        c.m_252986_(m,  h,  h, 0.0F).m_85950_(col[0], col[1], col[2], alpha)
                .m_7421_(1.0F, 1.0F).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();
        c.m_252986_(m, -h,  h, 0.0F).m_85950_(col[0], col[1], col[2], alpha)
                .m_7421_(0.0F, 1.0F).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(FULL_BRIGHT).m_5601_(0.0F, 1.0F, 0.0F).m_5752_();

        poseStack.m_85849_();
    }

    // ── Texture ───────────────────────────────────────────────────────────────

    /** Returns white.png as the base texture; the quads themselves use GLOW. */
    @Override
    public ResourceLocation m_5478_(PureloveentityEntity entity) {
        return new ResourceLocation("jujutsu_origins",
                "textures/common/white.png");
    }
}
