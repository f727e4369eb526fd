package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.entity.UraumeEntity;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Makes Uraume defend Sukuna when Sukuna is attacked.
 * When Sukuna is hit, nearby Uraume immediately target the attacker.
 */
@SuppressWarnings("null")
@Mod.EventBusSubscriber(modid = "jujutsu_origins")
public class UraumeAllyEvents {

    // How long Uraume keeps defending after Sukuna is hit (10 seconds),
    // stored as a deadline in persistent data
    private static final long DEFEND_WINDOW_TICKS = 200L;

    @SubscribeEvent
    public static void onSukunaHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim == null) return;
        if (victim.m_9236_().m_5776_()) return;

        // Only care when Sukuna is the one being hurt
        if (!UraumeEntity.isSukuna(victim)) return;

        // Resolve the actual attacking entity
        Entity raw = event.getSource().m_7639_();
        // Attackers that are not living entities, or that fail m_6084_, do not trigger a defence.
        if (!(raw instanceof LivingEntity attacker)) return;
        if (!attacker.m_6084_()) return;
        // Don't let Uraume target itself or other Sukuna entities
        if (attacker instanceof UraumeEntity) return;
        // Other Sukuna entities are excluded, so Sukuna entities hurting each other never turn
        // Uraume against either of them.
        if (UraumeEntity.isSukuna(attacker)) return;

        // The deadline is an absolute game time: a hit at 5000 gives 5200. Each new hit overwrites
        // the stored id and deadline, so the window restarts and the latest attacker wins.
        long until = victim.m_9236_().m_46467_() + DEFEND_WINDOW_TICKS;

        // Make every Uraume within 48 blocks of Sukuna
        // switch to the attacker and enter defend window
        try {
            // The box is Sukuna's bounding box grown by 48 in every direction. Only Uraume passing
            // m_6084_ are redirected.
            for (UraumeEntity uraume : victim.m_9236_().m_6443_(
                    UraumeEntity.class,
                    victim.m_20191_().m_82400_(48.0),
                    LivingEntity::m_6084_)) {
                uraume.m_6710_(attacker);
                uraume.getPersistentData().m_128359_("sukuna_defend_id",
                    attacker.m_20149_());
                uraume.getPersistentData().m_128356_("sukuna_defend_until", until);
            }
        } catch (Exception ignored) {}
    }
}
