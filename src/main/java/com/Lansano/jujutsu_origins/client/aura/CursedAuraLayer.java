/*
 * Draws a glow around a player by rendering parts of the player's own model a second time,
 * slightly enlarged and tinted with the settings that CursedAuraClientState.resolve returns,
 * through the render type from CursedAuraRenderTypes. The tint comes from rgba, which unpacks the
 * rgb into 0..1 channels and sets alpha from the intensity times a sine pulse driven by time().
 * Two static flags are shared by every instance: failed stops all drawing after any error, and
 * logged limits the success message to the first draw.
 */
package com.Lansano.jujutsu_origins.client.aura;

import com.Lansano.jujutsu_origins.JujutsuOrigins;
import com.Lansano.jujutsu_origins.aura.CursedAuraSettings;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;

/**
 * Player render layer that draws a slightly enlarged, tinted copy of the arms
 * (or, in body mode, also head, body and legs) as a glow. Disables itself for
 * the rest of the session after the first error.
 */
public class CursedAuraLayer extends RenderLayer<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> {

    public CursedAuraLayer(RenderLayerParent<AbstractClientPlayer, PlayerModel<AbstractClientPlayer>> parent) {
        super(parent);
    }

    @Override
    public void m_6494_(PoseStack ps, MultiBufferSource buffer, int light, AbstractClientPlayer p,
                       float limbSwing, float limbSwingAmount, float partialTick,
                       float ageInTicks, float netHeadYaw, float headPitch) {
        // The failed flag is static, so one error in any call stops the aura for every player, not
        // just the one being drawn.
        if (failed || p.m_20145_() || p.m_5833_()) return;

        CursedAuraSettings s = CursedAuraClientState.resolve(p);
        // A null result means the player has neither an active saved aura nor a burst effect, so
        // nothing is drawn.
        if (s == null) return;

        try {
            // The colour is computed once per call, so every part drawn below shares the same
            // pulse phase.
            float[] c = rgba(s, time());

            PlayerModel<AbstractClientPlayer> m = m_117386_();
            ps.m_85836_();
            // Scaling by 1.03 between a shift of +0.75 and -0.75 keeps the point 0.75 up in place,
            // so the copy grows outward around that height instead of drifting away from the
            // origin.
            ps.m_85837_(0.0, 0.75, 0.0);
            ps.m_85841_(1.03f, 1.03f, 1.03f);
            ps.m_85837_(0.0, -0.75, 0.0);
            // The parts are drawn into the client's shared buffer source, not the buffer argument,
            // and that buffer is flushed for the aura type right after drawing.
            MultiBufferSource.BufferSource bs = Minecraft.m_91087_().m_91269_().m_110104_();
            VertexConsumer vc = bs.m_6299_(CursedAuraRenderTypes.aura());

            // Mode 1 adds four more parts; any other mode value draws only the two parts below,
            // which every mode gets.
            if (s.mode == 1) {
                part(m.f_102808_, ps, vc, c);
                part(m.f_102810_, ps, vc, c);
                part(m.f_102813_, ps, vc, c);
                part(m.f_102814_, ps, vc, c);
            }
            part(m.f_102811_, ps, vc, c);
            part(m.f_102812_, ps, vc, c);

            // Pairs with the call that opened the transform above; without it the shift and scale
            // would stay on the stack for whatever renders next.
            ps.m_85849_();
            bs.m_109912_(CursedAuraRenderTypes.aura());
            if (!logged) {
                logged = true;
                JujutsuOrigins.LOGGER.info("[CursedAura] body glow drawn (mode={}, intensity={})", s.mode, s.intensity);
            }
        } catch (Throwable t) {
            failed = true;
            JujutsuOrigins.LOGGER.error("[CursedAura] aura layer disabled after error", t);
        }
    }

    /** Renders one model part fully lit, tinted with the given colour. */
    private static void part(ModelPart part, PoseStack ps,
                      VertexConsumer vc, float[] c) {
        // FULL_BRIGHT is used in place of the light argument, so the glow looks the same in the
        // dark; the four entries of c are the tint.
        part.m_104306_(ps, vc, FULL_BRIGHT, OverlayTexture.f_118083_, c[0], c[1], c[2], c[3]);
    }

    /** Seconds since this class was loaded. */
    public static float time() { return (Util.m_137550_() - START) / 1000.0f; }

    /** Colour at t = 0. */
    public static float[] rgba(CursedAuraSettings s) { return rgba(s, 0f); }

    public static float[] rgba(CursedAuraSettings s, float t) {
        // The pulse swings between 0.56 and 1.0 with a period of about 1.05 s (2π/6); at t = 0 it
        // is 0.78.
        float pulse = 0.78f + 0.22f * (float) Math.sin(t * 6.0);

        // For example, rgb 0x5B6CFF gives 91/255 ≈ 0.357, 108/255 ≈ 0.424 and 1.0. Intensity 1.0
        // gives alpha 0.5 × pulse, and any intensity of 2.0 or more is capped at 1.0 before the
        // pulse. A burst intensity of 1.4 gives 0.7.
        return new float[] {
                ((s.rgb >> 16) & 0xFF) / 255f,
                ((s.rgb >> 8) & 0xFF) / 255f,
                (s.rgb & 0xFF) / 255f,
                Math.min(1.0f, s.intensity * 0.50f) * pulse
        };
    }
    /**
     * Set when the class initializes, so time() counts from then.
     */
    private static final long START = Util.m_137550_();
    private static final int FULL_BRIGHT = 0xF000F0;
    private static boolean failed = false;
    private static boolean logged = false;
}
