/*
 * Loads, draws and frees one post-processing chain on the client. onClientTick decides at the end
 * of each tick whether the chain should exist, dropping it whenever SixEyesVisionHandler wants its
 * own chain and otherwise following wantsKaniChain. onRenderLevelStage draws it after the level
 * while it is still wanted. The chain, the loaded flag and the last applied size are static state
 * shared by these handlers. Level unload and logout free the chain on the client's thread.
 */
package com.Lansano.jujutsu_origins.client;

import com.Lansano.jujutsu_origins.JujutsuOrigins;
import com.Lansano.jujutsu_origins.init.ModEffects;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.PostChain;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * White-black post shader for the Kani cast. Active while the local player
 * has the Kani effect or positive KaniCnt / Kani_Ryoiki persistent data.
 * Yields to the six-eyes vision chain.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins", value = Dist.CLIENT)
public class KaniShaderHandler {
    private static final ResourceLocation KANI_SHADER = new ResourceLocation(
            "jujutsu_origins", "shaders/post/whiteblack.json");

    private static PostChain chain;
    private static boolean shaderLoaded = false;
    /**
     * This is set at the first build failure and never cleared. loadShader is retried every tick
     * while the effect lasts, so the error is logged only once.
     */
    private static boolean failureLogged = false;
    /**
     * -1 forces a resize on the first draw after a load.
     */
    private static int chainW = -1;
    private static int chainH = -1;

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null || mc.f_91063_ == null) return;

        // The six-eyes chain takes priority and unloads this one even while the effect is active.
        if (SixEyesVisionHandler.wantsChain()) {
            if (shaderLoaded) unloadShader();
            return;
        }

        boolean hasKani = wantsKaniChain(mc);
        // Loading and unloading happen only on a change of state, not on every tick.
        if (hasKani && !shaderLoaded) loadShader(mc);
        else if (!hasKani && shaderLoaded) unloadShader();
    }

    @SubscribeEvent
    public static void onRenderLevelStage(RenderLevelStageEvent event) {
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_LEVEL) return;
        if (!shaderLoaded || chain == null) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ == null) return;
        // This is checked again because the effect can end between the tick and this frame. The
        // chain stays loaded until the next tick unloads it.
        if (!wantsKaniChain(mc)) return;
        drawChain(mc, event.getPartialTick());
    }

    private static boolean wantsKaniChain(Minecraft mc) {
        if (mc.f_91074_.m_21023_(ModEffects.KANI.get())) return true;
        // A missing tag reads as 0, so absent data counts as inactive.
        if (mc.f_91074_.getPersistentData().m_128459_("KaniCnt") > 0) return true;
        double ryoiki = mc.f_91074_.getPersistentData().m_128459_("Kani_Ryoiki");
        return ryoiki > 0;
    }

    private static void loadShader(Minecraft mc) {
        // Any chain still held is closed before being replaced, so it is never left open.
        PostChainLoader.close(chain);
        chain = PostChainLoader.load(mc, KANI_SHADER);
        chainW = -1;
        shaderLoaded = chain != null;
        if (!shaderLoaded && !failureLogged) {
            failureLogged = true;
            JujutsuOrigins.LOGGER.error("[Kani] whiteblack chain could not be built");
        }
    }

    private static void unloadShader() {
        PostChainLoader.close(chain);
        chain = null;
        shaderLoaded = false;
    }

    private static void drawChain(Minecraft mc, float partialTick) {
        try {
            if (mc.m_91268_() == null) return;
            if (mc.m_91385_() == null) return;
            int w = mc.m_91268_().m_85441_();
            int h = mc.m_91268_().m_85442_();
            if (w <= 0 || h <= 0) return;
            // The chain is resized only when the window's dimensions differ from those last applied.
            if (chainW != w
                    || chainH != h) {
                chain.m_110025_(w, h);
                chainW = w;
                chainH = h;
            }
            PostChainLoader.process(chain, partialTick);
            // The main render target is rebound for writing after the chain runs, so rendering
            // later in the frame draws to it again.
            mc.m_91385_().m_83947_(false);
        } catch (Exception e) {
            JujutsuOrigins.LOGGER.error("[Kani] Chain draw failed: {}", e.toString());
            // Any draw failure unloads the chain; the next tick rebuilds it while the effect is
            // still wanted.
            unloadShader();
        }
    }

    @SubscribeEvent
    public static void onWorldUnload(LevelEvent.Unload event) {
        // Deferred with execute so the close always runs on the client's main thread, whichever
        // thread posts the event.
        Minecraft.m_91087_().execute(KaniShaderHandler::unloadShader);
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        Minecraft.m_91087_().execute(KaniShaderHandler::unloadShader);
    }
}
