/*
 * Bootstraps the mod: the constructor registers the server and client config specs, binds each
 * deferred register to the mod event bus, and adds three lifecycle listeners. Common setup starts
 * networking and queues item egg-map and entity initialisation onto the main thread. Client setup
 * queues item colour registration and binds the Origins Quest menu type to its screen. A separate
 * listener attaches the blood-drop particle's sprite-set provider. The registry objects fetched
 * with get() in these listeners are only read after the constructor has bound their registers.
 */
package com.Lansano.jujutsu_origins;

import com.Lansano.jujutsu_origins.client.gui.OriginsQuestScreen;
import com.Lansano.jujutsu_origins.client.particle.BloodDropParticle;
import com.Lansano.jujutsu_origins.config.CursedAuraConfig;
import com.Lansano.jujutsu_origins.config.JujutsuOriginsHudConfig;
import com.Lansano.jujutsu_origins.config.ServerConfig;
import com.Lansano.jujutsu_origins.domain.DaburaDomainBlocks;
import com.Lansano.jujutsu_origins.init.ModEffects;
import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.init.ModGameRules;
import com.Lansano.jujutsu_origins.init.ModItems;
import com.Lansano.jujutsu_origins.init.ModMenus;
import com.Lansano.jujutsu_origins.init.ModParticles;
import com.Lansano.jujutsu_origins.init.ModRecipes;
import com.Lansano.jujutsu_origins.init.ModSounds;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.world.inventory.OriginsQuestMenu;
import com.mojang.logging.LogUtils;

import net.minecraft.client.gui.screens.MenuScreens;
import net.minecraftforge.client.event.RegisterParticleProvidersEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * The annotation's id and MODID are separate literals with the same text, so renaming the mod
 * means changing both.
 */
@Mod("jujutsu_origins")
public class JujutsuOrigins {

    public static final String MODID = "jujutsu_origins";
    public static final Logger LOGGER = LogUtils.getLogger();

    /** Build identifier, logged at common setup. */
    public static final String BUILD = "DABURA-FIX-3 (beam growth anim, huge beam, holdable lightspeed)";

    public JujutsuOrigins() {

        // Register server config
        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, ServerConfig.SPEC);

        // Register client configs with explicit file names.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, JujutsuOriginsHudConfig.SPEC, "jujutsu_origins-hud.toml");
        // The explicit file names give the HUD and aura client configs separate files.
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, CursedAuraConfig.SPEC, "jujutsu_origins-aura.toml");

        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        // A failure here is caught and printed, so mod construction goes on and the registrations
        // below still run.
        try {
            ModGameRules.register();
        } catch (Exception e) {
            System.out.println("[Origins] GameRules register failed: " + e.getMessage());
        }

        // Binding a deferred register only schedules its entries; they exist once the registry
        // events fire.
        ModSounds.SOUNDS.register(modBus);

        ModEffects.MOB_EFFECTS.register(modBus);

        ModItems.ITEMS.register(modBus);
        DaburaDomainBlocks.register(modBus);

        ModEntities.ENTITIES.register(modBus);

        // Container menus — the Origins Quest GUI.
        ModMenus.REGISTRY.register(modBus);

        // Custom particles.
        ModParticles.PARTICLES.register(modBus);

        // Custom recipe serializers.
        ModRecipes.SERIALIZERS.register(modBus);

        // setup receives the common setup event and clientSetup the client setup event; the
        // particle listener runs when particle providers are registered.
        modBus.addListener(this::setup);
        modBus.addListener(this::clientSetup);
        modBus.addListener(this::registerParticleProviders);

        // Force static init
        SummonRegistry.count();
    }

    private void setup(FMLCommonSetupEvent event) {

        // Network init runs directly in the setup call, while the two enqueued tasks run later on
        // the main thread.
        AddonNetworkHandler.init();

        event.enqueueWork(() -> {
            ModItems.registerEggMap();
        });

        event.enqueueWork(ModEntities::init);

        System.out.println("Jujutsu Origins Initialized!");
        // Log the build and the jar it was loaded from.
        LOGGER.info("[{}] BUILD {} loaded from {}", MODID, BUILD,
                JujutsuOrigins.class.getProtectionDomain().getCodeSource().getLocation());
    }

    private void clientSetup(FMLClientSetupEvent event) {
        // Colour and screen registration are queued so they run on the main thread instead of the
        // parallel setup thread.
        event.enqueueWork(() -> {
            ModItems.registerColors();

            // The Origins Quest screen, registered on the vanilla MenuScreens.
            try {
                // Binds the Origins Quest menu type to a factory that builds OriginsQuestScreen
                // from the menu, player inventory and title; if this throws, the message is
                // printed and setup continues.
                MenuScreens.m_96206_(
                        ModMenus.ORIGINS_QUEST.get(),
                        (menu, inventory, title) -> new OriginsQuestScreen(
                                menu, inventory, title));
            } catch (Exception e) {
                System.out.println("[OriginsQuest] MenuScreens register failed: " + e.getMessage());
            }
        });
    }

    /** Attaches the sprite-set provider for the blood drop particle. */
    private void registerParticleProviders(RegisterParticleProvidersEvent event) {
        // BloodDropParticle.Provider is built from the registered sprite set, so the particle gets
        // its textures from that set.
        event.registerSpriteSet(ModParticles.BLOOD_DROP.get(),
                BloodDropParticle.Provider::new);
    }
}
