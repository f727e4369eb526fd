/*
 * Keeps marked mobs harmless on the server. A mob counts as marked when its tag set contains
 * "sukuna_throne_passive" or its persistent data holds that key as true. Once per level tick it
 * clears each marked mob's target and aggression, while the attack and hurt handlers cancel damage
 * going into or out of marked mobs. Every handler first returns when ConfigBridge reports the
 * Sukuna changes disabled, so that one setting switches the whole behaviour.
 */
package com.Lansano.jujutsu_origins.handler;

import com.Lansano.jujutsu_origins.config.ConfigBridge;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sukuna Throne passive utility: mobs marked "sukuna_throne_passive" lose their target,
 * are never aggressive, and attacks to or from them are cancelled.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SukunaThronePassiveTick {
    private SukunaThronePassiveTick() {
    }

    @SubscribeEvent
    public static void onWorldTick(TickEvent.LevelTickEvent event) {
        // Work runs only in the end phase, so each server level is swept once per tick instead of
        // twice.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.level.m_5776_()) return;
        if (!ConfigBridge.sukunaChangesEnabled()) return;
        if (!(event.level instanceof ServerLevel lvl)) return;

        // Scans every entity in the level on each tick, so the cost grows with entity count;
        // entities that are not mobs are skipped.
        for (Entity ent : lvl.m_142646_().m_142273_()) {
            if (ent instanceof Mob mob && (mob.m_19880_().contains("sukuna_throne_passive") || mob.getPersistentData().m_128471_("sukuna_throne_passive"))) {
                mob.m_6710_(null);
                mob.m_21561_(false);
            }
        }
    }

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        if (!ConfigBridge.sukunaChangesEnabled(event.getEntity().m_9236_())) return;
        Entity attacker = event.getSource().m_7639_();
        if (attacker instanceof Mob mob && (mob.m_19880_().contains("sukuna_throne_passive") || mob.getPersistentData().m_128471_("sukuna_throne_passive"))) {
            // Passives cannot deal damage.
            event.setCanceled(true);
        }
        // Checked apart from the attacker, so a hit is cancelled when either side is marked.
        if (event.getEntity() instanceof Mob victim && (victim.m_19880_().contains("sukuna_throne_passive") || victim.getPersistentData().m_128471_("sukuna_throne_passive"))) {
            // Passive mobs cannot be damaged.
            event.setCanceled(true);
        }
    }

    @SubscribeEvent
    public static void onHurt(net.minecraftforge.event.entity.living.LivingHurtEvent event) {
        if (!ConfigBridge.sukunaChangesEnabled(event.getEntity().m_9236_())) return;
        // Only the attacker side is tested here; marked victims are already covered by the attack
        // handler.
        Entity attacker = event.getSource().m_7639_();
        if (attacker instanceof Mob mob && (mob.m_19880_().contains("sukuna_throne_passive") || mob.getPersistentData().m_128471_("sukuna_throne_passive"))) {
            event.setCanceled(true);
        }
    }
}
