package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.utils.YutaCounterLogic;

import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Catches LivingHurtEvent and routes it to YutaCounterLogic when
 * the hurt entity is a player.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins")
public class YutaCounterEventHandler {

    /**
     * This runs for every LivingHurtEvent. The two guards below let only server-side players reach
     * YutaCounterLogic.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // We only care about players – monsters / mobs are ignored entirely
        if (!(event.getEntity() instanceof Player player)) return;

        // Server-side only. Client shouldn't try to cancel or modify damage.
        if (player.m_9236_().m_5776_()) return;

        // The whole event is passed on, not only the damage amount.
        YutaCounterLogic.onPlayerHurt(player, event);
    } // onLivingHurt

} // class YutaCounterEventHandler
