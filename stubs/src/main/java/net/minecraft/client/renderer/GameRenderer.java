// Stand-in for Minecraft's GameRenderer: the members this mod calls, and the frame the client renders after each tick.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.platform.Window;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.client.event.ComputeFovModifierEvent;
import net.minecraftforge.client.event.RenderGuiEvent;
import net.minecraftforge.client.event.RenderGuiOverlayEvent;
import net.minecraftforge.client.event.RenderHandEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.ViewportEvent;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.client.gui.overlay.VanillaGuiOverlay;
import net.minecraftforge.common.MinecraftForge;

import org.joml.Matrix3f;
import org.joml.Matrix4f;

// The built-in shaders are not loaded, so their getters give null unless a launcher sets them. A frame draws no
// pixels: the renderers fill buffers that count their vertices, and the text drawn is recorded.
public class GameRenderer {
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final int NO_OVERLAY = 10 << 16;
    /** Block entities are drawn within this many chunks (64 blocks) of the camera. */
    private static final int BLOCK_ENTITY_CHUNKS = 4;

    private static ShaderInstance positionColorShader;
    private static ShaderInstance positionTexShader;
    private static ShaderInstance entityTranslucentShader;

    private final Camera mainCamera = new Camera();
    private PostChain postEffect;
    private double fov;
    private int frames;

    public Camera m_109153_() {
        return mainCamera;
    }

    /** The field of view of the last frame, in degrees. */
    public double fov() {
        return fov;
    }

    /**
     * One frame, in the game's order: the camera at the eyes of the entity it follows and the field of view, the level
     * (each entity in view through its renderer, the block entities near the camera through theirs, and the stages
     * after entities and after the level), the hands in first person, then the HUD with its overlays, and the open
     * screen. The text drawn is what this frame drew.
     */
    public void render(float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        Entity view = mc.m_91288_();
        ClientLevel level = mc.f_91073_;
        if (view == null || level == null) {
            return;
        }
        frames++;
        GuiGraphics.clearDrawnText();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        buffers.clearDrawn();

        // The modifier starts at 1 and applies at once, while the game's player modifier includes
        // speed and flying, and the renderer eases toward it each tick and clamps it.
        float fovModifier = 1f;
        if (view instanceof Player player) {
            ComputeFovModifierEvent modifier = new ComputeFovModifierEvent(player, fovModifier);
            MinecraftForge.EVENT_BUS.post(modifier);
            fovModifier = modifier.getNewFovModifier();
        }
        mainCamera.setPosition(view.m_146892_());
        ViewportEvent.ComputeCameraAngles angles = new ViewportEvent.ComputeCameraAngles(mainCamera, partialTick,
                view.m_146908_(), view.m_146909_(), 0f);
        MinecraftForge.EVENT_BUS.post(angles);
        mainCamera.setRotation(angles.getYaw(), angles.getPitch());
        ViewportEvent.ComputeFov fovEvent = new ViewportEvent.ComputeFov(mainCamera, partialTick,
                mc.f_91066_.fov * fovModifier, true);
        MinecraftForge.EVENT_BUS.post(fovEvent);
        fov = fovEvent.getFOV();

        PoseStack pose = new PoseStack();
        pose.m_252781_(Axis.f_252403_.m_252977_(angles.getRoll()));
        pose.m_252781_(Axis.f_252529_.m_252977_(mainCamera.getXRot()));
        pose.m_252781_(Axis.f_252436_.m_252977_(mainCamera.getYRot() + 180f));
        RenderSystem.setInverseViewRotationMatrix(new Matrix3f(pose.m_85850_().m_252943_()).invert());
        Window window = mc.m_91268_();
        // The far plane is fixed at 256 here; the game's scales with the render distance.
        Matrix4f projection = new Matrix4f().setPerspective((float) Math.toRadians(fov),
                (float) window.m_85441_() / window.m_85442_(), 0.05f, 256f);
        Frustum frustum = new Frustum(pose.m_85850_().m_252922_(), projection);
        Vec3 cam = mainCamera.m_90583_();
        frustum.m_113002_(cam.f_82479_, cam.f_82480_, cam.f_82481_);
        boolean firstPerson = mc.f_91066_.m_92176_().m_90612_();

        for (Entity entity : level.m_104735_()) {
            EntityRenderer<? super Entity> renderer = mc.m_91290_().m_114382_(entity);
            if ((entity == view && firstPerson) || renderer == null
                    || !renderer.m_5523_(entity, frustum, cam.f_82479_, cam.f_82480_, cam.f_82481_)) {
                continue;
            }
            pose.m_85836_();
            pose.m_85837_(entity.m_20185_() - cam.f_82479_, entity.m_20186_() - cam.f_82480_,
                    entity.m_20189_() - cam.f_82481_);
            // Every entity gets full-bright light here, where the game passes the packed light at
            // the entity's position.
            renderer.m_7392_(entity, entity.m_146908_(), partialTick, pose, buffers, FULL_BRIGHT);
            pose.m_85849_();
        }
        buffers.m_109911_();
        postStage(RenderLevelStageEvent.Stage.AFTER_ENTITIES, pose, projection, partialTick, frustum);

        int cx = view.m_20183_().m_123341_() >> 4;
        int cz = view.m_20183_().m_123343_() >> 4;
        for (int x = cx - BLOCK_ENTITY_CHUNKS; x <= cx + BLOCK_ENTITY_CHUNKS; x++) {
            for (int z = cz - BLOCK_ENTITY_CHUNKS; z <= cz + BLOCK_ENTITY_CHUNKS; z++) {
                for (BlockEntity blockEntity : level.m_6325_(x, z).blockEntities()) {
                    BlockPos pos = blockEntity.m_58899_();
                    BlockEntityRenderer<BlockEntity> renderer =
                            mc.blockEntityRenderDispatcher().getRenderer(blockEntity);
                    if (renderer == null || !frustum.m_113029_(new AABB(pos))) {
                        continue;
                    }
                    pose.m_85836_();
                    pose.m_85837_(pos.m_123341_() - cam.f_82479_, pos.m_123342_() - cam.f_82480_,
                            pos.m_123343_() - cam.f_82481_);
                    // Block entities also get full-bright light here instead of the light at their
                    // position.
                    renderer.m_6922_(blockEntity, partialTick, pose, buffers, FULL_BRIGHT, NO_OVERLAY);
                    pose.m_85849_();
                }
            }
        }
        buffers.m_109911_();
        postStage(RenderLevelStageEvent.Stage.AFTER_LEVEL, pose, projection, partialTick, frustum);

        if (firstPerson && view instanceof LivingEntity living) {
            // Only the event is posted; no hand or held item is drawn here when no listener
            // cancels, unlike the game's item-in-hand renderer.
            for (InteractionHand hand : InteractionHand.values()) {
                MinecraftForge.EVENT_BUS.post(new RenderHandEvent(hand, new PoseStack(), buffers, FULL_BRIGHT,
                        partialTick, living.m_21120_(hand)));
            }
        }

        GuiGraphics gui = new GuiGraphics(mc, buffers);
        if (!MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Pre(window, gui, partialTick))) {
            // Each overlay posts only its Pre and Post events; nothing of the HUD is drawn between
            // them.
            for (VanillaGuiOverlay overlay : VanillaGuiOverlay.values()) {
                NamedGuiOverlay type = overlay.type();
                if (!MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Pre(window, gui, partialTick, type))) {
                    MinecraftForge.EVENT_BUS.post(new RenderGuiOverlayEvent.Post(window, gui, partialTick, type));
                }
            }
            MinecraftForge.EVENT_BUS.post(new RenderGuiEvent.Post(window, gui, partialTick));
        }
        // The open screen, with the cursor where the mouse handler has it.
        if (mc.f_91080_ != null) {
            mc.f_91080_.m_88315_(gui, (int) mc.mouseHandler.xpos(), (int) mc.mouseHandler.ypos(), partialTick);
        }
        buffers.m_109911_();
    }

    private void postStage(RenderLevelStageEvent.Stage stage, PoseStack pose, Matrix4f projection, float partialTick,
            Frustum frustum) {
        MinecraftForge.EVENT_BUS.post(new RenderLevelStageEvent(stage, pose, projection, frames, partialTick,
                mainCamera, frustum));
    }

    public PostChain currentEffect() {
        return postEffect;
    }

    public void setPostEffect(PostChain effect) {
        if (postEffect != null) {
            postEffect.close();
        }
        postEffect = effect;
    }

    public void m_109086_() {
        if (postEffect != null) {
            postEffect.close();
        }
        postEffect = null;
    }

    public static ShaderInstance m_172811_() {
        return positionColorShader;
    }

    public static ShaderInstance m_172820_() {
        return positionTexShader;
    }

    public static ShaderInstance m_172679_() {
        return entityTranslucentShader;
    }

    public static void setShaders(ShaderInstance positionColor, ShaderInstance positionTex,
            ShaderInstance entityTranslucent) {
        positionColorShader = positionColor;
        positionTexShader = positionTex;
        entityTranslucentShader = entityTranslucent;
    }
}
