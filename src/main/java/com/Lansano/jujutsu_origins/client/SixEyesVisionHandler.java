package com.Lansano.jujutsu_origins.client;

import com.Lansano.jujutsu_origins.utils.SixEyesOutlineHelper;
import com.mojang.logging.LogUtils;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.slf4j.Logger;

/**
 * Client-side vision for the Six Eyes, driven by what the local player is
 * currently wearing in the head slot:
 *
 *   - sunglasses  → sunglasses vision shader
 *   - blindfold   → blindfold vision shader
 *   - none        → no vision effect
 *
 * Whether vision is allowed and the chosen range are set from the server.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins", value = Dist.CLIENT)
public class SixEyesVisionHandler {

    /**
     * Only transitions are logged, so a steady state writes nothing per tick.
     */
    private static final Logger LOGGER = LogUtils.getLogger();

    private enum Vision { NONE, SUNGLASSES, BLINDFOLD }

    private static Vision activeVision = Vision.NONE;

    // The active full-screen post-processing chain. Non-null only while a vision
    // is being shown.
    private static PostChain chain;
    private static Vision chainVision = Vision.NONE;
    // Size the current chain was last resized to; -1 until its first resize.
    private static int chainWidth = -1;
    private static int chainHeight = -1;

    // Minimum tick spacing between attempts to rebuild a missing chain while a
    // vision is active.
    private static final int WATCHDOG_INTERVAL_TICKS = 40;
    /**
     * Starts far in the past so the first watchdog check passes at once (t - (-1000) >= 40).
     */
    private static int lastWatchdogTick = -1000;

    private static final ResourceLocation SUNGLASSES_SHADER = new ResourceLocation(
            "jujutsu_origins", "shaders/post/six_eyes_sunglasses.json");
    private static final ResourceLocation BLINDFOLD_SHADER = new ResourceLocation(
            "jujutsu_origins", "shaders/post/six_eyes_blindfold.json");

    /**
     * Volatile so a write from another thread is seen by the next client tick or render.
     */
    private static volatile boolean serverAllowed = true;
    private static volatile int rangeChoice = 200;

    public static void applyServerState(boolean allowed, int range) {
        if (serverAllowed != allowed) {
            LOGGER.info("[SixEyes] Server vision allowed -> {}", allowed);
        }
        serverAllowed = allowed;
        // Clamped to 10..200, e.g. 500 becomes 200 and 0 becomes 10.
        rangeChoice = Math.max(10, Math.min(200, range));
    }

    public static boolean isVisionAllowed() { return serverAllowed; }

    public static int getRangeChoice() { return rangeChoice; }

    /**
     * Whether a full-screen vision post-chain should be active: the server allows
     * it and the head slot holds a six-eyes piece (sunglasses or blindfold).
     */
    public static boolean wantsChain() {
        // Any exception counts as "no chain wanted" rather than reaching the caller.
        try {
            if (!serverAllowed) return false;
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null) return false;
            return SixEyesOutlineHelper.getHeadwearType(mc.f_91074_)
                    != SixEyesOutlineHelper.HeadwearType.NONE;
        } catch (Exception e) {
            return false;
        }
    }

    /** The vision implied by the current client-side head-slot state, or NONE. */
    private static Vision currentVision() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || !serverAllowed) return Vision.NONE;
        return switch (SixEyesOutlineHelper.getHeadwearType(mc.f_91074_)) {
            case SUNGLASSES -> Vision.SUNGLASSES;
            case BLINDFOLD -> Vision.BLINDFOLD;
            default -> Vision.NONE;
        };
    }

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, at the END phase only.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91063_ == null) return;

        Vision now = currentVision();
        if (now != activeVision) {
            // Vision on/off transition — build or tear down the chain right now.
            LOGGER.info("[SixEyes] Vision {} -> {}", activeVision, now);
            activeVision = now;
            if (now == Vision.NONE) shutdownChain(); else applyChain(now);
            // Restarts the watchdog clock so a rebuild waits a full interval after a transition.
            lastWatchdogTick = mc.f_91074_.f_19797_;
            return;
        }

        // Steady state: if a vision is active but its chain is missing or was
        // dropped, rebuild it, at most once per watchdog interval.
        if (now != Vision.NONE && mc.m_18695_()) {
            try {
                int t = mc.f_91074_.f_19797_;
                // chainVision differs from now when the chain is missing, failed to load or was
                // dropped. With the last attempt at tick 100, the next is at 140 or later.
                if (chainVision != now && t - lastWatchdogTick >= WATCHDOG_INTERVAL_TICKS) {
                    lastWatchdogTick = t;
                    LOGGER.info("[SixEyes] (Re)building chain for {}", now);
                    // applyChain() tears down the old chain and loads a fresh one.
                    applyChain(now);
                }
            } catch (Exception e) {
                LOGGER.error("[SixEyes] Chain rebuild failed: {}", e.toString());
            }
        }
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        Minecraft mc = Minecraft.m_91087_();
        // Also requires chainVision to match, so a chain built for another vision is never drawn.
        if (mc == null || chain == null || mc.f_91063_ == null) return;
        if (activeVision == Vision.NONE || chainVision != activeVision) return;
        if (mc.f_91074_ == null || mc.m_91268_() == null || mc.m_91385_() == null) return;
        try {
            int w = mc.m_91268_().m_85441_();
            int h = mc.m_91268_().m_85442_();
            // A zero-sized window skips this frame's draw.
            if (w <= 0 || h <= 0) return;
            // Resize the chain when its last size differs from the window.
            if (chainWidth != w || chainHeight != h) {
                chain.m_110025_(w, h);
                chainWidth = w;
                chainHeight = h;
            }
            PostChainLoader.process(chain, event.getPartialTick());
            // Rebind the main framebuffer so the rest of the frame (hand, HUD)
            // renders into the scene.
            mc.m_91385_().m_83947_(false);
        } catch (Exception e) {
            // Drops the chain instead of retrying every frame; the tick watchdog reloads it after
            // the interval.
            LOGGER.error("[SixEyes] Chain draw failed: {}", e.toString());
            PostChainLoader.close(chain);
            chain = null;
            chainVision = Vision.NONE;
        }
    }

    /** Closes the current chain and loads the one for {@code vision}. */
    private static void applyChain(Vision vision) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc == null) return;
        // Runs inline when m_18695_() holds, otherwise it is queued with execute().
        Runnable action = () -> {
            if (mc.f_91063_ == null) return;
            ResourceLocation json = vision == Vision.SUNGLASSES ? SUNGLASSES_SHADER : BLINDFOLD_SHADER;
            // Close the old chain first and drop it; each shader json has a different
            // effect list, so this is a full teardown and reload.
            PostChainLoader.close(chain);
            chain = null;
            chainVision = Vision.NONE;
            try { mc.f_91063_.m_109086_(); } catch (Exception ignored) {}
            PostChain fresh = PostChainLoader.load(mc, json);
            // chain stays null and chainVision stays NONE, so the watchdog retries every 40 ticks
            // while the vision lasts.
            if (fresh == null) {
                LOGGER.error("[SixEyes] Vision shader NOT active for {} (see [Shaders] error above)", vision);
                return;
            }
            chain = fresh;
            chainVision = vision;
            chainWidth = -1;
            chainHeight = -1;
            LOGGER.info("[SixEyes] Vision shader active: {} ({})", vision, json);
        };
        if (mc.m_18695_()) action.run(); else mc.execute(action);
    }

    private static void shutdownChain() {
        Minecraft mc = Minecraft.m_91087_();
        // Without f_91063_ nothing is closed and the current chain is kept.
        if (mc == null || mc.f_91063_ == null) return;
        Runnable action = () -> {
            PostChainLoader.close(chain);
            chain = null;
            chainVision = Vision.NONE;
            try { mc.f_91063_.m_109086_(); } catch (Exception ignored) {}
        };
        if (mc.m_18695_()) action.run(); else mc.execute(action);
    }
}
