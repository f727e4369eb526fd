/*
 * Forwards Red teleport handling to TeleportRedLogic on the server. tick runs at the END phase of
 * each server player's tick. clear runs on logout and on player clone, so no state carries over to
 * a disconnected or replaced player object. onFall reads the RedTeleportCastAt game time from
 * persistent data and cancels fall damage when the landing comes within 80 ticks of it.
 */
package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.utils.TeleportRedLogic;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsu_origins")
public class TeleportRedEvents {

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;
        // Exceptions from tick are caught so they never escape the player tick event.
        try { TeleportRedLogic.tick(sp); }
        catch (Exception ignored) {}
    }

    @SubscribeEvent
    public static void onLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        TeleportRedLogic.clear(sp);
    }

    @SubscribeEvent
    public static void onClone(PlayerEvent.Clone event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        TeleportRedLogic.clear(sp);
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent event) {
        LivingEntity entity = event.getEntity();
        if (!(entity instanceof ServerPlayer sp)) return;
        // No fall damage within 80 ticks of a Red teleport cast.
        try {
            long castAt = sp.getPersistentData().m_128454_("RedTeleportCastAt");
            if (castAt <= 0) return;
            long now = sp.m_9236_().m_46467_();
            // Example: for a cast at 1000, a landing at 1079 gives 79 < 80, so both the distance
            // and the damage multiplier become zero; a landing at 1080 takes normal damage.
            if (now - castAt < 80) {
                event.setDistance(0);
                event.setDamageMultiplier(0);
            }
        } catch (Exception ignored) {}
    }
}
