package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.utils.YutaJumpEffectLogic;

import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Jump dispatch for Yuta's shift-jump boost. Hooks {@link LivingEvent.LivingJumpEvent}; the boost
 * logic lives in {@link YutaJumpEffectLogic}.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins")
public class YutaJumpEventHandler {

    @SubscribeEvent
    public static void onLivingJump(LivingEvent.LivingJumpEvent event) {
        YutaJumpEffectLogic.onJump(event.getEntity());
    }
} // class YutaJumpEventHandler
