package com.Lansano.jujutsu_origins.client;

import com.Lansano.jujutsu_origins.entity.FracturePieceEntity;
import com.Lansano.jujutsu_origins.init.ModEntities;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLivingEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client-side mob fracture.
 *
 * When a living entity is dying, the body-part cuboids of its model are extracted and one
 * {@link com.Lansano.jujutsu_origins.entity.FracturePieceEntity} is spawned per part; the mob
 * itself is then made invisible.
 *
 * Everything is wrapped so a broken model can never crash the client — the mob just renders
 * whole instead.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins", value = Dist.CLIENT)
public class MobFractureHandler {

    /** One entry per entity, so we burst each mob at most once. Cleared when the level goes away or the set grows large. */
    private static final Set<UUID> done = new HashSet<>();

    /** The render hook only bursts mobs whose death time is at most this many ticks. */
    private static final int RENDER_WINDOW = 3;

    /** Death-time range (ticks) the tick sweep picks up. */
    private static final int SWEEP_FROM = 4;
    /**
     * SWEEP_FROM is one past RENDER_WINDOW, so the render hook takes f_20919_ values 1 to 3 and
     * the sweep takes 4 to 20, and the two ranges never overlap.
     */
    private static final int SWEEP_TO = 20;

    /**
     * Time in milliseconds of the last printed line; log() drops anything within 3000 ms of it.
     * For example, failures at 0, 1000 and 3500 ms print only the first and the third.
     */
    private static long lastLog;

    private static void log(String why) {
        long now = System.currentTimeMillis();
        if (now - lastLog < 3000L) return;
        lastLog = now;
        System.out.println("[Origins] Fracture: " + why);
    }

    @SubscribeEvent
    public static void onRenderLivingPost(RenderLivingEvent.Post<?, ?> event) {
        try {
            LivingEntity e = event.getEntity();
            if (e == null) return;

            // Only burst during the first few ticks of dying. See RENDER_WINDOW.
            if (e.f_20919_ <= 0 || e.f_20919_ > RENDER_WINDOW) return;
            if (done.contains(e.m_20148_())) return;

            burst(e, event.getPoseStack());
        } catch (Throwable t) {
            // Any Throwable, including Errors, is logged and swallowed, so the mob just renders
            // whole.
            log("render hook threw " + t);
        }
    }

    /**
     * Death sweep: catches dying mobs the render hook never saw (e.g. culled ones), so a dead
     * mob is not missed just because the renderer skipped it.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is used, so the sweep runs once per client tick.
        if (event.phase != TickEvent.Phase.END) return;
        try {
            Minecraft mc = Minecraft.m_91087_();
            // With no client level, the set is emptied so that UUIDs from the world that was left
            // do not block bursts in the next one.
            if (mc.f_91073_ == null) {
                if (!done.isEmpty()) done.clear();
                return;
            }
            for (Entity ent : mc.f_91073_.m_104735_()) {
                if (!(ent instanceof LivingEntity e)) continue;
                if (e.f_20919_ < SWEEP_FROM || e.f_20919_ > SWEEP_TO) continue;
                if (done.contains(e.m_20148_())) continue;
                burst(e, null);
            }
            // At 512 entries the whole set is dropped at once rather than trimmed.
            if (done.size() >= 512) done.clear();
        } catch (Throwable t) {
            log("tick sweep threw " + t);
        }
    }

    /**
     * @param renderPose  the PoseStack the renderer just drew with, or null when called
     *                    from the tick sweep.
     */
    private static void burst(LivingEntity e, PoseStack renderPose) {
        Level lvl = e.m_9236_();
        if (lvl == null) return;

        // Mark it so later renders / sweeps don't re-trigger.
        done.add(e.m_20148_());

        // Very tall mobs are not fractured.
        if (e.m_20206_() > 12.0F) return;
        if (!FracturePieceEntity.budgetLeft()) return;

        if (!FractureExtractor.supported(e) && !GeoFracture.supported(e)) {
            log("unsupported model for " + e.m_6095_() + " (neither a LivingEntityRenderer"
                    + " nor a GeoEntityRenderer)");
            return;
        }

        // Try the LivingEntityRenderer extractor first, fall back to the GeckoLib one.
        List<FractureExtractor.Piece> pieces =
                FractureExtractor.extract(e, renderPose, approxPose(e));
        // The texture defaults to the FractureExtractor one and is replaced only when GeoFracture
        // produced the pieces.
        ResourceLocation tex = FractureExtractor.textureOf(e);
        if (pieces.isEmpty()) {
            // Sweep calls pass a null pose, so the GeckoLib path gets the approximate pose here,
            // just as FractureExtractor gets it as its own argument.
            pieces = GeoFracture.extract(e, renderPose != null ? renderPose
                    : approxPose(e));
            if (!pieces.isEmpty()) tex = GeoFracture.textureOf(e);
        }
        if (pieces.isEmpty()) {
            log("extractor returned 0 pieces for " + e.m_6095_());
            return;
        }

        int spawned = 0;
        for (FractureExtractor.Piece p : pieces) {
            // The budget is checked again for each piece, so a mob can burst into only part of its
            // pieces.
            if (!FracturePieceEntity.budgetLeft()) break;
            if (spawn(lvl, p, tex)) spawned++;
        }
        // The mob is hidden only if at least one piece spawned, so it never vanishes without a
        // replacement.
        if (spawned == 0) {
            log("no piece could be spawned for " + e.m_6095_());
            return;
        }
        // The pieces stand in for the mob from now on.
        e.m_6842_(true);
    }

    /**
     * Approximate render transform of an entity (position + yaw). Used when no real
     * PoseStack is available.
     */
    private static PoseStack approxPose(Entity e) {
        PoseStack ps = new PoseStack();
        ps.m_166856_();
        ps.m_85837_(e.m_20185_(), e.m_20186_(), e.m_20189_());
        // The turn is 180 minus the yaw in degrees; for example, a yaw of 30 gives 150.
        ps.m_252781_(Axis.f_252436_.m_252977_(180.0F - e.m_146908_()));
        return ps;
    }

    /** Spawns one piece client-side; returns whether the level accepted it. */
    private static boolean spawn(Level lvl,
                                 FractureExtractor.Piece p, ResourceLocation tex) {
        try {
            FracturePieceEntity piece = new FracturePieceEntity(
                    ModEntities.FRACTURE_PIECE.get(), lvl);
            piece.place(
                    p.cx, p.cy, p.cz, p.sizeX, p.sizeY, p.sizeZ,
                    p.pushX, p.pushY, p.pushZ, p.spinX, p.spinY, p.spinZ);
            // Pieces carry the source model's texture.
            piece.setTexture(tex);
            if (lvl instanceof ClientLevel cl) {
                cl.m_104627_(piece.m_19879_(), piece);
                return true;
            }
            return lvl.m_7967_(piece);
        } catch (Throwable t) {
            log("piece spawn threw " + t);
            return false;
        }
    }

    public static void reset() {
        done.clear();
    }

}
