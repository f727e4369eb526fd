/*
 * Marks entities that pass SixEyesOutlineHelper.shouldOutline, draws a tinted translucent copy of
 * each one's model after its normal render, and draws a label above each with name, level, HP bar,
 * HP line and stats, all while vision is allowed. The client tick sets the f_19811_ flag on
 * qualifying entities near the player and keeps FORCED_IDS equal to that set, so the flag can be
 * cleared when an entity drops out or vision stops. World unload and logout only forget the ids.
 * The vanilla and GeckoLib post-render events share one cached RenderType per texture and log each
 * type's first success or failure once. Labels are queued at the AFTER_ENTITIES stage, and the
 * buffer source they were written to is ended after the loop.
 */
package com.Lansano.jujutsu_origins.client;

import com.Lansano.jujutsu_origins.utils.SixEyesOutlineHelper;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.mojang.logging.LogUtils;
import com.mojang.math.Axis;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderStateShard;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.slf4j.Logger;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.event.GeoRenderEvent;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.GeoRenderer;

/**
 * Client side of the Six Eyes overlay.
 *
 *   1. Forces the vanilla glowing flag on perceived entities and re-renders
 *      each entity's own model as a translucent, tinted ghost pass right after
 *      the normal render, visible through walls.
 *   2. Draws labels above perceived entities (name and level, HP bar, HP
 *      line and stats) at {@link RenderLevelStageEvent} {@code AFTER_ENTITIES}.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins", value = Dist.CLIENT)
public class SixEyesClientHandler {

    private static final Logger LOGGER = LogUtils.getLogger();

    // One-shot diagnostics per entity type so ghost failures are logged ONCE
    // instead of spamming, and successes confirm the path works.
    private static final Set<String> GHOST_OK = new HashSet<>();
    /**
     * Keys are "vanilla:" or "gecko:" plus the type id, so each render path is tracked apart.
     * Neither set is ever cleared, so each message appears at most once per key, and a key may sit
     * in both sets.
     */
    private static final Set<String> GHOST_FAIL = new HashSet<>();

    /** Entities we temporarily forced glowing=true on this session (restore set). */
    private static final Set<Integer> FORCED_IDS = new HashSet<>();

    /**
     * Returns the one ghost VertexConsumer for any requested RenderType, so a GeoRenderer
     * re-render that asks for other render types still writes every vertex into the ghost buffer.
     */
    private static final class GhostBufferSource implements MultiBufferSource {
        private final VertexConsumer ghostBuffer;

        GhostBufferSource(VertexConsumer ghostBuffer) {
            this.ghostBuffer = ghostBuffer;
        }

        @Override
        public VertexConsumer m_6299_(RenderType renderType) {
            return ghostBuffer;
        }
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Handles only the END phase, so the work runs once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no player or level the stored ids point into a world that is gone, so they are
        // dropped without touching any entity.
        if (mc.f_91074_ == null || mc.f_91073_ == null) {
            FORCED_IDS.clear();
            return;
        }
        // The scan and the cleanup below run only when f_19797_ is a multiple of 5, e.g. at 10 but
        // not at 11 to 14.
        if (mc.f_91074_.f_19797_ % 5 != 0) return;

        if (!SixEyesVisionHandler.isVisionAllowed() || !SixEyesOutlineHelper.isLocalSixEyesUser()) {
            // Vision no longer active: clear the glow flags we forced.
            restoreForced(mc);
            return;
        }

        double range = SixEyesOutlineHelper.getOutlineRange(mc.f_91074_);
        AABB box = mc.f_91074_.m_20191_().m_82400_(range);
        Set<Integer> wanted = new HashSet<>();
        // If the query throws, the ids already added stay in wanted, and forced ids not reached
        // are cleared in the diff below.
        try {
            for (LivingEntity e : mc.f_91073_.m_6443_(LivingEntity.class, box,
                    e -> e != mc.f_91074_ && SixEyesOutlineHelper.shouldOutline(e))) {
                wanted.add(e.m_19879_());
                e.f_19811_ = true;
            }
        } catch (Exception ignored) {
            // Never let perception flair break the client tick
        }

        // Iterates a copy because FORCED_IDS is changed inside the loop, and removing from a
        // HashSet while iterating it would throw ConcurrentModificationException.
        for (int id : new HashSet<>(FORCED_IDS)) {
            if (!wanted.contains(id)) {
                // An id that no longer resolves to an entity is still removed from the set.
                Entity e = mc.f_91073_.m_6815_(id);
                if (e != null) e.f_19811_ = false;
                FORCED_IDS.remove(id);
            }
        }
        // FORCED_IDS now equals wanted: e.g. forced {3,7} and wanted {7,9} clears the flag on 3
        // and ends as {7,9}.
        FORCED_IDS.addAll(wanted);
    }

    /**
     * Clears the flag on each stored entity still found in the level, then empties the set. With
     * no level it only empties the set.
     */
    private static void restoreForced(Minecraft mc) {
        if (FORCED_IDS.isEmpty()) return;
        if (mc != null && mc.f_91073_ != null) {
            for (int id : FORCED_IDS) {
                Entity e = mc.f_91073_.m_6815_(id);
                if (e != null) {
                    e.f_19811_ = false;
                }
            }
        }
        FORCED_IDS.clear();
    }

    @SubscribeEvent
    public static void onWorldUnload(LevelEvent.Unload event) {
        // Only forgets the ids and leaves the flags of the unloaded level's entities as they are.
        FORCED_IDS.clear();
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        FORCED_IDS.clear();
    }

    /**
     * Returns RGB components from 0 to 1 that tint the ghost. Player is checked first, then a Mob
     * whose m_5912_ is true, and anything else gets the default.
     */
    private static float[] getOutlineColor(LivingEntity entity) {
        if (entity instanceof Player) {
            return new float[]{1.0f, 0.85f, 0.2f}; // players: gold
        }
        if (entity instanceof Mob mob && mob.m_5912_()) {
            return new float[]{0.2f, 0.75f, 1.0f}; // hostile mobs
        }
        return new float[]{0.35f, 0.9f, 1.0f}; // everything else: cyan
    }

    // =========================================================
    //   Feature 1 -- model ghost rendering
    // =========================================================

    private static boolean shouldGhost(LivingEntity entity) {
        // Applies the same gates as the tick scan, checked on every render call because the ghost
        // pass runs per render while the forced set changes only on throttled ticks.
        Minecraft mc = Minecraft.m_91087_();
        if (!SixEyesVisionHandler.isVisionAllowed()) return false;
        if (mc.f_91074_ == null || entity == null || entity == mc.f_91074_) return false;
        if (!SixEyesOutlineHelper.isLocalSixEyesUser()) return false;
        return SixEyesOutlineHelper.shouldOutline(entity);
    }

    /**
     * Set.add returns false for a key already present, so a type that fails every frame warns only
     * once.
     */
    private static void logGhost(String key, boolean ok, String detail) {
        Set<String> set = ok ? GHOST_OK : GHOST_FAIL;
        if (set.add(key)) {
            if (ok) {
                LOGGER.info("[SixEyes] Model ghost rendering: {}", key);
            } else {
                LOGGER.warn("[SixEyes] Model ghost skipped for {}: {}", key, detail);
            }
        }
    }

    /** Vanilla mobs/players. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post event) {
        LivingEntity entity;
        // If reading the entity throws, the event is ignored.
        try {
            entity = event.getEntity();
        } catch (Exception e) {
            return;
        }
        if (!shouldGhost(entity)) return;

        // One key per entity type, so all entities of a type share one log entry.
        String key = "vanilla:" + entity.m_6095_().m_20675_();
        float[] color = getOutlineColor(entity);
        try {
            LivingEntityRenderer renderer = event.getRenderer();
            EntityModel model = renderer.m_7200_();
            // Every bail-out logs once and returns before any render state changes, yet the
            // finally still sets the depth mask and depth test back on.
            if (model == null) {
                logGhost(key, false, "null model");
                return;
            }
            ResourceLocation texture = renderer.m_5478_(entity);
            if (texture == null) {
                logGhost(key, false, "null texture");
                return;
            }

            // Blend the ghost on top of everything without testing or
            // writing depth.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);

            // This RenderType's depth-test shard is set to always, so the ghost ignores depth even
            // if its vertices are drawn later than this call.
            RenderType renderType = ghostRenderType(texture);
            VertexConsumer buffer = event.getMultiBufferSource().m_6299_(renderType);
            int overlay = LivingEntityRenderer.m_115338_(entity, 0.0f);
            PoseStack ps = event.getPoseStack();
            // Pushes the pose so the rotation, flip and shift below stay local to this pass. The
            // finally pops it even if the model render throws.
            ps.m_85836_();
            try {
                // bodyYaw blends f_20884_ and f_20883_ by the partial tick, e.g. 80 and 90 at 0.5
                // give 85, so the model turns 95 degrees about Axis.f_252436_.
                float bodyYaw = Mth.m_14179_(event.getPartialTick(), entity.f_20884_, entity.f_20883_);
                ps.m_252781_(Axis.f_252436_.m_252977_(180.0f - bodyYaw));
                // The flip of X and Y and the -1.501 shift on Y come after the rotation, so the
                // shift runs along the flipped axis. Alpha 0.38 makes the tinted copy translucent.
                ps.m_85841_(-1.0f, -1.0f, 1.0f);
                ps.m_252880_(0.0f, -1.501f, 0.0f);
                model.m_7695_(ps, buffer, event.getPackedLight(),
                        overlay, color[0], color[1], color[2], 0.38f);
            } finally {
                ps.m_85849_();
            }
            // Only a BufferSource can be ended here. Ending the ghost type draws its vertices now,
            // while depth test and depth mask are still off, and any failure in that step is
            // ignored.
            if (event.getMultiBufferSource() instanceof MultiBufferSource.BufferSource buf) {
                try {
                    buf.m_109912_(renderType);
                } catch (Exception ignored) {
                }
            }
            // Success is logged only once drawing and ending finish without an exception.
            logGhost(key, true, "");
        } catch (Exception e) {
            logGhost(key, false, e.toString());
        } finally {
            // Runs on every path, including the early returns after logGhost.
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        }
    }

    /** GeckoLib entities: re-render through the GeoRenderer at POST. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    @SubscribeEvent
    public static void onGeoRenderPost(GeoRenderEvent.Entity.Post event) {
        Entity raw;
        try {
            raw = event.getEntity();
        } catch (Exception e) {
            return;
        }
        // Entities that are not living are skipped before shouldGhost and are not logged.
        if (!(raw instanceof LivingEntity entity)) return;
        if (!shouldGhost(entity)) return;

        String key = "gecko:" + entity.m_6095_().m_20675_();
        float[] color = getOutlineColor(entity);
        try {
            // The GeoAnimatable check is made on the same raw entity, and a failure is logged once
            // per type.
            if (!(raw instanceof GeoAnimatable animatable)) {
                logGhost(key, false, "not animatable");
                return;
            }
            GeoEntityRenderer renderer = event.getRenderer();
            BakedGeoModel baked = event.getModel();
            if (renderer == null || baked == null) {
                logGhost(key, false, "null renderer/model");
                return;
            }
            ResourceLocation texture = ((GeoRenderer) renderer).getTextureLocation(animatable);
            if (texture == null) {
                logGhost(key, false, "null texture");
                return;
            }
            RenderType renderType = ghostRenderType(texture);
            MultiBufferSource buffers = event.getBufferSource();
            // The ghost buffer is fetched once and passed both directly and wrapped in
            // GhostBufferSource, so any render type that reRender asks for resolves to this one
            // buffer.
            VertexConsumer buffer = buffers.m_6299_(renderType);
            int overlay = LivingEntityRenderer.m_115338_(entity, 0.0f);

            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            RenderSystem.disableDepthTest();
            RenderSystem.depthMask(false);

            ((GeoRenderer) renderer).reRender(baked, event.getPoseStack(),
                    new GhostBufferSource(buffer), animatable, renderType, buffer,
                    event.getPartialTick(), event.getPackedLight(), overlay,
                    color[0], color[1], color[2], 0.38f);

            // As in the vanilla path, ending the type here draws the ghost while depth is still
            // disabled.
            if (buffers instanceof MultiBufferSource.BufferSource buf) {
                try {
                    buf.m_109912_(renderType);
                } catch (Exception ignored) {
                }
            }
            logGhost(key, true, "");
        } catch (Exception e) {
            logGhost(key, false, e.toString());
        } finally {
            RenderSystem.depthMask(true);
            RenderSystem.enableDepthTest();
        }
    }

    /**
     * Builds at most one RenderType per texture and keeps it in GHOST_TYPES. The name
     * "six_eyes_ghost" is the same for all textures, so entries differ only by map key. The state
     * uses the GameRenderer::m_172679_ shader, the texture with blur and mipmap off, blending
     * through defaultBlendFunc, no culling, lightmap and overlay on, an always-passing depth test,
     * and false passed to m_110691_.
     */
    private static RenderType ghostRenderType(ResourceLocation texture) {
        RenderType cached = GHOST_TYPES.get(texture);
        if (cached != null) return cached;
        RenderType created = RenderType.m_173215_(
                "six_eyes_ghost",
                DefaultVertexFormat.f_85812_,
                VertexFormat.Mode.QUADS,
                256,
                true,
                true,
                RenderType.CompositeState.m_110628_()
                        .m_173292_(new RenderStateShard.ShaderStateShard(GameRenderer::m_172679_))
                        .m_173290_(new RenderStateShard.TextureStateShard(texture, false, false))
                        .m_110685_(new RenderStateShard.TransparencyStateShard(
                                "translucent_transparency",
                                () -> {
                                    RenderSystem.enableBlend();
                                    RenderSystem.defaultBlendFunc();
                                },
                                () -> RenderSystem.disableBlend()
                        ))
                        .m_110661_(new RenderStateShard.CullStateShard(false))
                        .m_110671_(new RenderStateShard.LightmapStateShard(true))
                        .m_110677_(new RenderStateShard.OverlayStateShard(true))
                        // Depth test always passes, so the ghost shows through walls.
                        .m_110663_(new RenderStateShard.DepthTestStateShard("always", 519))
                        .m_110691_(false)
        );
        GHOST_TYPES.put(texture, created);
        return created;
    }

    /**
     * Filled lazily by ghostRenderType with one entry per distinct texture, and never pruned.
     */
    private static final Map<ResourceLocation, RenderType> GHOST_TYPES = new HashMap<>();

    // =========================================================
    //   Feature 2 -- health labels over every perceivable target
    // =========================================================

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Draws only at AFTER_ENTITIES, so labels are added once per frame after entities.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_ENTITIES) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91073_ == null) return;
        // Labels need only isLocalPerceiver. isLocalSixEyesUser decides only whether they show
        // through walls.
        if (!SixEyesOutlineHelper.isLocalPerceiver()) return;
        if (!SixEyesVisionHandler.isVisionAllowed()) return;

        Vec3 cam = event.getCamera().m_90583_();
        boolean any = false;
        // No range box is used here, so which entities get a label is left to shouldOutline.
        for (Entity e : mc.f_91073_.m_104735_()) {
            if (!(e instanceof LivingEntity living)) continue;
            if (living == mc.f_91074_ || !SixEyesOutlineHelper.shouldOutline(living)) continue;
            renderHealthLabel(living, event.getPoseStack(), cam, event.getPartialTick());
            any = true;
        }
        // The buffer source is ended only if at least one label was queued, which draws the queued
        // label text.
        if (any) {
            try {
                mc.m_91269_().m_110104_().m_109911_();
            } catch (Exception ignored) {
            }
        }
    }

    private static void renderHealthLabel(LivingEntity entity, PoseStack poseStack, Vec3 cam, float partialTick) {
        Minecraft mc = Minecraft.m_91087_();
        Font font = mc.f_91062_;

        String name = SixEyesOutlineHelper.getTargetName(entity);
        double level = SixEyesOutlineHelper.getTargetLevel(entity);
        // The level is appended only at 1 or more and is truncated, e.g. 4.7 shows "Lv4" and 0.5
        // shows nothing.
        if (level >= 1.0) name += "  Lv" + (int) level;
        String hpLine = SixEyesOutlineHelper.getHpLine(entity);
        String stats = SixEyesOutlineHelper.getStatsLine(entity);

        float nameW = font.m_92895_(name);
        float hpW = font.m_92895_(hpLine);
        float statsW = stats.isEmpty() ? 0.0f : font.m_92895_(stats);
        float barW = 64.0f;
        float barH = 5.0f;
        // The plate follows the widest line but is never narrower than the 64-unit bar, e.g. name
        // 90, HP 40 and no stats give contentW 90 and bgHalf 49.
        float contentW = Math.max(nameW, Math.max(barW, Math.max(hpW, statsW)));
        float bgHalf = contentW / 2.0f + 4.0f;

        float nameY = 0.0f;
        float barY = 10.0f;
        float hpY = 17.0f;
        float statsY = 26.0f;
        // Content ends at 25 without stats and at 34 with them, and the backing fill adds 3 on
        // each side, spanning -3 to 28 or 37.
        float bottom = stats.isEmpty() ? hpY + 8.0f : statsY + 8.0f;

        poseStack.m_85836_();
        // The interpolated entity position minus the camera position, raised by m_20206_ plus
        // 0.75, places the label relative to cam.
        poseStack.m_85837_(
                Mth.m_14139_(partialTick, entity.f_19854_, entity.m_20185_()) - cam.m_7096_(),
                Mth.m_14139_(partialTick, entity.f_19855_, entity.m_20186_()) - cam.m_7098_() + entity.m_20206_() + 0.75,
                Mth.m_14139_(partialTick, entity.f_19856_, entity.m_20189_()) - cam.m_7094_()
        );
        // Billboard toward the camera
        poseStack.m_252781_(Minecraft.m_91087_().m_91290_().m_253208_());
        // Scales by 0.025 and negates X and Y, so the 64-unit bar spans 1.6 blocks.
        poseStack.m_85841_(-0.025f, -0.025f, 0.025f);

        // Only Six Eyes users see labels through walls: their quads skip the depth test and their
        // text uses SEE_THROUGH.
        boolean throughWalls = SixEyesOutlineHelper.isLocalSixEyesUser();
        Font.DisplayMode displayMode = throughWalls
                ? Font.DisplayMode.SEE_THROUGH
                : Font.DisplayMode.NORMAL;

        Matrix4f pose = poseStack.m_85850_().m_252922_();

        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        if (throughWalls) {
            RenderSystem.disableDepthTest();
        }

        // Backing plate
        fill(pose, -bgHalf, -3.0f, bgHalf, bottom + 3.0f, 0xA0000000);
        // HP bar
        fill(pose, -barW / 2.0f, barY, barW / 2.0f, barY + barH, 0xFF401010);
        // frac sets the filled width from the left edge at -32, e.g. 0.5 fills 32 units. At 0 or
        // less only the dark track is drawn.
        float frac = SixEyesOutlineHelper.getHpFraction(entity);
        if (frac > 0.0f) {
            // The helper's color is forced to full alpha.
            fill(pose, -barW / 2.0f, barY, -barW / 2.0f + barW * frac, barY + barH,
                    0xFF000000 | SixEyesOutlineHelper.getHpColor(entity));
        }

        // Depth test is restored before the text, so only displayMode decides whether text shows
        // through walls.
        if (throughWalls) {
            RenderSystem.enableDepthTest();
        }
        RenderSystem.disableBlend();

        // Text is queued into the buffer source that onRenderLevel ends after its loop, so it
        // draws after every plate and bar, which fill uploads at once.
        MultiBufferSource buffers = mc.m_91269_().m_110104_();

        // Each line starts at minus half its own width, so it is centered on the label's origin,
        // and is drawn without a shadow.
        font.m_272077_(Component.m_237113_(name), -nameW / 2.0f, nameY,
                SixEyesOutlineHelper.getNameColor(entity), false, pose, buffers,
                displayMode, 0, 15728880);
        font.m_272077_(Component.m_237113_(hpLine), -hpW / 2.0f, hpY,
                SixEyesOutlineHelper.getHpColor(entity), false, pose, buffers,
                displayMode, 0, 15728880);
        if (!stats.isEmpty()) {
            font.m_272077_(Component.m_237113_(stats), -statsW / 2.0f, statsY,
                    0xAAAAAA, false, pose, buffers,
                    displayMode, 0, 15728880);
        }

        // Pops the translate, rotation and scale pushed for this label, so the next label starts
        // from the caller's pose.
        poseStack.m_85849_();
    }

    /** Draws a solid ARGB quad with the position-color shader. */
    private static void fill(Matrix4f pose, float x1, float y1, float x2, float y2, int argb) {
        // Splits the ARGB int into 0-1 floats, e.g. 0xA0000000 gives alpha 160/255, about 0.63,
        // with black RGB.
        float a = ((argb >> 24) & 0xFF) / 255.0f;
        float r = ((argb >> 16) & 0xFF) / 255.0f;
        float g = ((argb >> 8) & 0xFF) / 255.0f;
        float b = (argb & 0xFF) / 255.0f;
        // Each call builds and uploads its own quad at once, with corners in the order (x1,y1),
        // (x1,y2), (x2,y2), (x2,y1). It therefore uses the blend and depth state in force at the
        // time of the call.
        RenderSystem.setShader(GameRenderer::m_172811_);
        BufferBuilder buffer = Tesselator.m_85913_().m_85915_();
        buffer.m_166779_(VertexFormat.Mode.QUADS, DefaultVertexFormat.f_85815_);
        buffer.m_252986_(pose, x1, y1, 0.0f).m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(pose, x1, y2, 0.0f).m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(pose, x2, y2, 0.0f).m_85950_(r, g, b, a).m_5752_();
        buffer.m_252986_(pose, x2, y1, 0.0f).m_85950_(r, g, b, a).m_5752_();
        BufferUploader.m_231202_(buffer.m_231175_());
    }
}
