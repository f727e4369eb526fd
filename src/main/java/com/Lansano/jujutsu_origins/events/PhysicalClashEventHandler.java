/*
 * Forwards each server player's logout to PhysicalClashLogic.cleanupPlayer, so that per-player
 * clash state held there is released when the player leaves. It also registers a highest-priority
 * LivingHurtEvent listener.
 */
package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.utils.PhysicalClashLogic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsu_origins")
public class PhysicalClashEventHandler {

    @SubscribeEvent(priority = EventPriority.HIGHEST)
    public static void onLivingHurt(LivingHurtEvent event) {
    }

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        // The pattern check limits cleanup to server-side players.
        if (event.getEntity() instanceof ServerPlayer player) {
            PhysicalClashLogic.cleanupPlayer(player);
        }
    }
}
