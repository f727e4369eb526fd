package com.Lansano.jujutsu_origins.client.aura;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Client event listeners for the cursed aura.
 *
 * The layer, tick and login listeners are currently empty; only logout does
 * anything, clearing the cached aura state.
 */
public class CursedAuraClientEvents {

    /** Aura feature switch; currently off. */
    public static final boolean ENABLED = false;

    /** Mod bus listeners. */
    @Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ModBus {
        @SubscribeEvent
        public static void onAddLayers(EntityRenderersEvent.AddLayers event) {
            // intentionally registers no layers.
        }
    }

    /**
     * No bus is named, so this class listens on the Forge bus, where client ticks and login and
     * logout fire. Layer registration needs the mod bus above.
     */
    @Mod.EventBusSubscriber(modid = "jujutsu_origins", value = Dist.CLIENT)
    public static class ForgeBus {
        @SubscribeEvent
        public static void onClientTick(TickEvent.ClientTickEvent event) {
            // intentionally empty.
        }

        @SubscribeEvent
        public static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
            // intentionally empty.
        }

        /* Drops every cached aura entry when leaving the world. */
        @SubscribeEvent
        public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
            // Without this, settings cached on one server and the local active flag would carry
            // into the next world joined.
            CursedAuraClientState.clear();
        }
    }
}
