package com.Lansano.jujutsu_origins.client.renderer;

import com.Lansano.jujutsu_origins.entity.NaobitoAfterimageEntity;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.model.pipeline.VertexConsumerWrapper;

/**
 * Afterimage ghost: a fading copy of its owner.
 *
 * Non-player owners are rendered with their own renderer through a translucent buffer;
 * otherwise a player model is drawn from a pose snapshot, captured from the local player
 * on the first frame if the ghost has none yet.
 */
public class NaobitoAfterimageRenderer extends LivingEntityRenderer<NaobitoAfterimageEntity, PlayerModel<NaobitoAfterimageEntity>> {

    private static final ResourceLocation STEVE_SKIN =
            new ResourceLocation("minecraft", "textures/entity/steve.png");

    // Common white-square texture — used for the translucent limb overlay.
    private static final ResourceLocation WHITE =
            new ResourceLocation("jujutsu_origins", "textures/common/white.png");

    /**
     * Fade length in ticks. From age 16 on (tick count plus partialTicks), alpha is 0 and nothing
     * is drawn.
     */
    private static final int LIFETIME_TICKS = 16;

    private final HumanoidArmorLayer<NaobitoAfterimageEntity,
            PlayerModel<NaobitoAfterimageEntity>,
            HumanoidModel<NaobitoAfterimageEntity>> armorLayer;

    public NaobitoAfterimageRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new PlayerModel<>(ctx.m_174023_(ModelLayers.f_171162_), false), 0.0F);
        this.armorLayer = new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(ctx.m_174023_(ModelLayers.f_171165_)),
                ctx.m_266367_());
    }

    @Override
    public void m_7392_(NaobitoAfterimageEntity ghost, float yaw, float partialTicks,
            PoseStack poseStack, MultiBufferSource buffer, int packedLight) {

        Minecraft mc = Minecraft.m_91087_();
        // The fallback pose, armour and skin below all come from the local player, so the method
        // stops here without it.
        if (mc.m_91288_() == null || mc.f_91074_ == null) return;

        // Fade over LIFETIME_TICKS using sqrt so alpha stays high for most
        // of the lifetime and drops quickly at the end.
        float age = ghost.f_19797_ + partialTicks;
        float linearFade = 1.0F - Mth.m_14036_(age / LIFETIME_TICKS, 0.0F, 1.0F);
        // For example, age 4 gives linearFade 0.75 and alpha about 0.87, and age 12 gives 0.25 and
        // alpha 0.5.
        float alpha = (float) Math.sqrt(linearFade);
        if (alpha <= 0.0F) return;

        // Try to get the owner so we can render custom mob ghosts with their own model
        LivingEntity owner = null;
        // Any exception from getOwner is swallowed and treated as no owner, which falls back to
        // the player-model path.
        try {
            owner = ghost.getOwner();
        } catch (Exception ignored) {}

        // Players, and owners whose own renderer can't be used, take the snapshot player-model
        // path below.
        if (owner != null && !(owner instanceof AbstractClientPlayer)) {
            if (renderNPCGhost(mc, ghost, owner, partialTicks, poseStack, buffer, packedLight, alpha)) {
                return;
            }
        }

        PlayerModel<NaobitoAfterimageEntity> model = this.m_7200_();
        PoseSnapshot snap = ghost.getPoseSnapshot();

        if (snap == null) {
            // No snapshot yet — pose the model from the local player and capture it.
            AbstractClientPlayer player = mc.f_91074_;
            // This size is multiplied by 1.6 in m_7546_, giving a final scale of 1.5.
            ghost.setClientSize(0.9375F);
            ghost.setClientArmor(new ItemStack[]{
                    player.m_6844_(EquipmentSlot.HEAD),
                    player.m_6844_(EquipmentSlot.CHEST),
                    player.m_6844_(EquipmentSlot.LEGS),
                    player.m_6844_(EquipmentSlot.FEET)
            });
            // These fields are set before m_6839_ and m_6973_ run, so the pose captured below
            // includes them.
            model.f_102608_ = player.f_20921_;
            model.f_102817_ = player.m_6144_();
            model.f_102818_ = player.m_20998_(partialTicks);
            ((EntityModel) model).m_6839_(player, player.f_19787_, player.f_19867_, partialTicks);
            ((EntityModel) model).m_6973_(player, player.f_19787_, player.f_19867_,
                    player.f_19797_ + partialTicks, player.f_20885_ - player.f_20883_, player.m_146909_());
            // Capture and store so later frames reuse this pose
            snap = PoseSnapshot.capture(model,
                    player.f_20883_, player.f_20885_, player.m_146909_(),
                    player.f_19787_, player.f_19867_);
            ghost.setPoseSnapshot(snap);
        }

        // ── Apply transform ─────────────────────────────────────────────────
        poseStack.m_85836_();
        // Body yaw comes from the snapshot, so the ghost keeps the facing it had when first
        // captured.
        poseStack.m_252781_(Axis.f_252436_.m_252977_(180.0F - snap.getYBodyRot()));
        poseStack.m_85841_(-1.0F, -1.0F, 1.0F);
        // Scale by 1.6× and the ghost's client-side size
        this.m_7546_(ghost, poseStack, partialTicks);
        // This offset comes after the scale, so it is in scaled model units.
        poseStack.m_252880_(0.0F, -1.501F, 0.0F);

        // ── Apply snapshot pose ─────────────────────────────────────────────
        snap.apply(model);

        // ── 1. Skin pass at translucency ─────────────────────────────────────
        ResourceLocation skin = mc.f_91074_.m_108560_();
        // This pass uses 35% of the fade alpha. For example, at alpha 0.87 it draws at about 0.30.
        VertexConsumer skinVc = buffer.m_6299_(RenderType.m_110473_(skin));
        model.m_7695_(poseStack, skinVc, packedLight, OverlayTexture.f_118083_,
                1.0F, 1.0F, 1.0F, alpha * 0.35F);

        // ── 2. White overlay at full alpha — keeps the ghost clearly visible ─
        VertexConsumer whiteVc = buffer.m_6299_(RenderType.m_110473_(WHITE));
        model.m_7695_(poseStack, whiteVc, packedLight, OverlayTexture.f_118083_,
                1.0F, 1.0F, 1.0F, alpha);

        // ── Armour ──────────────────────────────────────────────────────────
        this.armorLayer.m_6494_(poseStack, buffer, packedLight, ghost,
                snap.getLimbSwing(), snap.getLimbSwingAmount(),
                partialTicks, ghost.f_19797_ + partialTicks,
                snap.getYHeadRot() - snap.getYBodyRot(),
                snap.getXRot());

        // Pairs with the m_85836_ before the transform. Any new early return between the two would
        // leave the stack unbalanced.
        poseStack.m_85849_();
    }

    /**
     * Renders the ghost using the owner's own entity model + texture by
     * wrapping the real MultiBufferSource in a translucency-injecting layer.
     */
    private boolean renderNPCGhost(Minecraft mc, NaobitoAfterimageEntity ghost,
                                   LivingEntity owner,
                                   float partialTicks, PoseStack poseStack,
                                   MultiBufferSource buffer, int packedLight, float alpha) {
        try {
            EntityRenderer<?> er =
                    mc.m_91290_().m_114382_(owner);
            // Returning false for a non-living renderer makes the caller draw the player model
            // instead.
            if (!(er instanceof LivingEntityRenderer<?, ?> rawRenderer)) return false;

            // Unchecked cast — the renderer was looked up for this owner
            @SuppressWarnings("unchecked")
            LivingEntityRenderer<LivingEntity, ?> ownerRenderer =
                    (LivingEntityRenderer<LivingEntity, ?>) rawRenderer;

            // The texture is read before wrapping, because the wrapper swaps every render type for
            // one built from this texture.
            ResourceLocation texture = ownerRenderer.m_5478_(owner);

            // Wrap the buffer: redirect every render type to a translucent one
            // using the owner's texture.
            MultiBufferSource fadeBuffer = new TranslucentFadeBuffer(buffer, texture, alpha);

            poseStack.m_85836_();
            // Use the ghost's cached yaw.
            @SuppressWarnings("unchecked")
            EntityRenderer<LivingEntity> spectralRenderer =
                    (EntityRenderer<LivingEntity>) (EntityRenderer<?>) ownerRenderer;
            // The yaw argument is the ghost's cached value, not the owner's. The pose is popped
            // even when the owner's renderer throws, so the fallback draws from the caller's pose.
            try {
                spectralRenderer.m_7392_(owner, ghost.getGhostYRot(), partialTicks, poseStack, fadeBuffer, packedLight);
            } finally {
                poseStack.m_85849_();
            }
            // Returning true tells the caller the ghost is drawn, so the player-model path is
            // skipped.
            return true;
        } catch (Exception e) {
            // Any failure in the owner's renderer falls back to the player-model path.
            return false;
        }
    }

    /**
     * Wraps a MultiBufferSource so every requested render type is replaced by
     * the translucent type with the given texture, drawn at the given alpha.
     * This lets us re-use any entity's own model while making it semi-transparent.
     */
    private record TranslucentFadeBuffer(MultiBufferSource parent, ResourceLocation texture, float alpha)
            implements MultiBufferSource {
        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            // The requested render type is ignored. Every part the owner's renderer draws goes to
            // one translucent type with the owner's texture, its alpha scaled by the fade.
            return new VertexConsumerWrapper(parent.m_6299_(RenderType.m_110473_(texture))) {
                @Override
                public VertexConsumer m_6122_(int r, int g, int b, int a) {
                    return super.m_6122_(r, g, b, (int) (a * alpha));
                }
            };
        }
    }

    @Override
    protected void m_7546_(NaobitoAfterimageEntity entity, PoseStack poseStack, float partialTick) {
        // Apply player-relative scale (1.6×) times the ghost's client-side size.
        float sizeMultiplier = entity.getClientSize();
        // A size of zero or less falls back to 1.0, giving a scale of 1.6.
        if (sizeMultiplier <= 0.0F) sizeMultiplier = 1.0F;
        float scale = 1.6F * sizeMultiplier;
        poseStack.m_85841_(scale, scale, scale);
    }

    @Override
    public ResourceLocation m_5478_(NaobitoAfterimageEntity entity) {
        Minecraft mc = Minecraft.m_91087_();
        // Falls back to the Steve texture when there is no local player.
        return mc.f_91074_ != null ? mc.f_91074_.m_108560_() : STEVE_SKIN;
    }
}
