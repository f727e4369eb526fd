/*
 * Registers the two model predicates a bow-style item model reads to pick its draw frames for the
 * Zenin bow, once during client setup.
 */
package com.Lansano.jujutsu_origins.client;

import com.Lansano.jujutsu_origins.init.ModItems;

import net.minecraft.client.renderer.item.ItemProperties;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent;

/**
 * Registers item model predicates ("pull" and "pulling") for the Zenin bow.
 * Registration is deferred with enqueueWork.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ClientItemProperties {

    @SubscribeEvent
    public static void onClientSetup(FMLClientSetupEvent event) {
        // Queued so the registration runs on the main thread rather than during the parallel setup
        // phase.
        event.enqueueWork(() -> {
            // "pull" — how far along the draw is, in units of 20 ticks
            ItemProperties.register(
                    ModItems.ZENIN_BOW.get(),
                    new ResourceLocation("pull"),
                    (stack, level, entity, seed) -> {
                        if (entity == null) return 0.0F;
                        // Returns 0 unless the entity is using this exact stack, so a bow that is
                        // merely held shows undrawn.
                        if (entity.m_21211_() != stack) return 0.0F;
                        // Use duration minus remaining use ticks gives ticks drawn; the result is
                        // not clamped, so 30 ticks gives 1.5.
                        int useTime = stack.m_41779_() - entity.m_21212_();
                        return useTime / 20.0F;   // 0.0 at draw-start, 1.0 after 20 ticks
                    }
            );

            ItemProperties.register(
                    ModItems.ZENIN_BOW.get(),
                    new ResourceLocation("pulling"),
                    (stack, level, entity, seed) -> {
                        if (entity == null) return 0.0F;
                        // 1 only while the entity is using an item and that item is this stack.
                        return entity.m_6117_() && entity.m_21211_() == stack ? 1.0F : 0.0F;
                    }
            );
        });
    }
}
