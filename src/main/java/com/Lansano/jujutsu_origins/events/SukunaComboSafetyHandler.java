/*
 * Force-ends an active Malevolent Shrine Combo when its entity dies or its player logs out. The
 * combo is otherwise advanced only from player ticks, which stop for such an entity. Both handlers
 * use the same guards: they skip a null entity or one whose level is not a ServerLevel, and call
 * forceEnd only when isActive reports a cast. Any exception is caught, so a failure here never
 * propagates out of the death or logout event.
 */
package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.procedures.SukunaShrineComboProcedure;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Caster-death / caster-logout safety for the Malevolent Shrine Combo.
 *
 * If the caster is killed or disconnects mid-cast, the combo is force-ended.
 */
@SuppressWarnings("null")
@Mod.EventBusSubscriber
public class SukunaComboSafetyHandler {

    @SubscribeEvent
    public static void onCasterDeath(LivingDeathEvent event) {
        try {
            Entity entity = event.getEntity();
            if (entity == null) return;
            if (entity.m_9236_().m_5776_()) return;
            if (!(entity.m_9236_() instanceof ServerLevel sl)) return;
            if (SukunaShrineComboProcedure.isActive(entity)) {
                SukunaShrineComboProcedure.forceEnd(sl, entity);
            }
        } catch (Exception ignored) {}
    }

    @SubscribeEvent
    public static void onCasterLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        try {
            Entity entity = event.getEntity();
            if (entity == null) return;
            if (entity.m_9236_().m_5776_()) return;
            if (!(entity.m_9236_() instanceof ServerLevel sl)) return;
            if (SukunaShrineComboProcedure.isActive(entity)) {
                SukunaShrineComboProcedure.forceEnd(sl, entity);
            }
        } catch (Exception ignored) {}
    }
}
