package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.utils.RikaHealLogic;

import net.mcreator.jujutsukaisen.entity.RikaInperfectEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Per-tick Rika heal dispatch. Hooks {@link LivingEvent.LivingTickEvent} for
 * {@link RikaInperfectEntity} instances; the heal logic lives in {@link RikaHealLogic}.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins")
public class RikaHealHandler {

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Any other entity returns at once, so only Rika entities reach the heal logic.
        if (!(event.getEntity() instanceof RikaInperfectEntity rika))
            return;
        if (rika.m_9236_().m_5776_())
            return; // client-side: skip
        // Called once per living tick for each server-side Rika.
        RikaHealLogic.tickHeal(rika);
    }
}
