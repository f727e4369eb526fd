package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.procedures.SukunaDismantleV2Procedure;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Standalone driver for Sukuna's Dismantle V2.
 *
 * While a cast is active on an entity, this runs the procedure every
 * server tick (via LivingTickEvent).
 */
@SuppressWarnings("null")
@Mod.EventBusSubscriber
public class SukunaDismantleV2TickHandler {

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // A failure while reading the entity just skips this tick.
        LivingEntity entity;
        try {
            entity = event.getEntity();
        } catch (Exception e) { return; }
        if (entity == null) return;
        if (entity.m_9236_().m_5776_()) return;
        // This handler runs for every living entity on every tick. Only entities with an active
        // cast, in a ServerLevel, reach execute.
        if (!SukunaDismantleV2Procedure.isActive(entity)) return;
        if (!(entity.m_9236_() instanceof ServerLevel sl)) return;
        SukunaDismantleV2Procedure.execute(sl, entity);
    }
}
