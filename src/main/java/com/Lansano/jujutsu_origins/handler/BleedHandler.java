package com.Lansano.jujutsu_origins.handler;

import com.Lansano.jujutsu_origins.init.ModEffects;
import com.Lansano.jujutsu_origins.init.ModParticles;

import net.mcreator.jujutsukaisen.entity.DismantleEntityEntity;
import net.mcreator.jujutsukaisen.entity.Dismantleentity2Entity;
import net.mcreator.jujutsukaisen.entity.MalevolentShrineEntity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Applies and stacks BLEED from slash hits and certain attackers, and lets RCT strip stacks at
 * fixed intervals.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins")
public class BleedHandler {

    // Bleed duration in ticks for hits from characters 11/100 using techniques 25/26
    private static final int BLEED_DURATION = 300;

    // RCT reduces Bleed every 60 ticks (3 seconds) while active
    private static final int RCT_HEAL_INTERVAL = 60;

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity target = event.getEntity();
        if (target.m_9236_().m_5776_()) return;

        // Slashes from Dismantle entities or Malevolent Shrine apply Bleed unless the target has Infinity
        try {
            Entity direct = event.getSource().m_7640_();
            Entity causing = event.getSource().m_7639_();

            boolean slashHit = (direct != null && (
                    direct instanceof DismantleEntityEntity ||
                    direct instanceof Dismantleentity2Entity ||
                    direct instanceof MalevolentShrineEntity
            )) || (causing instanceof MalevolentShrineEntity);

            if (slashHit && !target.m_21023_(JujutsuKaisenModMobEffects.INFINITY.get())) {
                // Slash hits use 200 ticks, shorter than BLEED_DURATION. A hit that also matches
                // the character rule below gets applyBleed twice and gains two stacks.
                applyBleed(target, 200);
            }
        } catch (Exception ignored) {}

        // Characters 11 and 100 apply Bleed only when their technique is 25 or 26
        if (event.getSource().m_7639_() instanceof LivingEntity attacker) {
            AttributeInstance cn = attacker.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
            if (cn != null && (cn.m_22135_() == 11.0 || cn.m_22135_() == 100.0)) {
                AttributeInstance tn = attacker.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
                if (tn == null) return;
                double tech = tn.m_22135_();
                if (tech != 25.0 && tech != 26.0) return;
                applyBleed(target, BLEED_DURATION);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;

        MobEffectInstance bleed = entity.m_21124_(ModEffects.BLEED.get());
        if (bleed == null) {
            // Reset tick tracker when bleed ends
            entity.getPersistentData().m_128473_("bleed_rct_start");
            return;
        }

        // Spawn blood drop particles every ~12 ticks for a drip effect
        if (!entity.m_9236_().m_5776_() && entity.m_9236_() instanceof net.minecraft.server.level.ServerLevel server) {
            int amp = bleed.m_19564_();
            // Adding the entity id staggers the drip, so bleeding entities do not all drop
            // particles on the same tick.
            if ((entity.f_19797_ + entity.m_19879_()) % 12 == 0) {
                RandomSource rand = entity.m_217043_();
                double x = entity.m_20185_() + (rand.m_188500_() - 0.5) * entity.m_20205_();
                double y = entity.m_20186_() + rand.m_188500_() * entity.m_20206_() * 0.8;
                double z = entity.m_20189_() + (rand.m_188500_() - 0.5) * entity.m_20205_();
                // Drop count 1 + amp / 3 uses integer division: amp 0-2 gives 1, amp 12 gives 5.
                server.m_8767_(
                        ModParticles.BLOOD_DROP.get(),
                        x, y, z,
                        1 + amp / 3,   // more drops at higher amplifier
                        0.05, -0.15, 0.05,
                        0.04
                );
            }
        }

        // Check if RCT is active
        boolean hasRCT = entity.m_21023_(JujutsuKaisenModMobEffects.REVERSE_CURSED_TECHNIQUEEFFECT.get());

        if (!hasRCT) {
            // No RCT → reset the interval, bleed just sits there
            entity.getPersistentData().m_128473_("bleed_rct_start");
            return;
        }

        // RCT active → start counting ticks toward next heal
        long gameTime = entity.m_9236_().m_46467_();
        long startTick = entity.getPersistentData().m_128454_("bleed_rct_start");

        // A missing key reads as 0, so removing bleed_rct_start anywhere restarts the count from
        // this tick.
        if (startTick == 0L) {
            // First application frame, capture start
            entity.getPersistentData().m_128356_("bleed_rct_start", gameTime);
            return;
        }

        long elapsed = gameTime - startTick;
        if (elapsed >= RCT_HEAL_INTERVAL) {
            // Compute how much RCT strength to scale heal by
            int rctAmp = 0;
            try {
                MobEffectInstance rct = entity.m_21124_(JujutsuKaisenModMobEffects.REVERSE_CURSED_TECHNIQUEEFFECT.get());
                if (rct != null) rctAmp = rct.m_19564_();
            } catch (Exception ignored) {}
            // Stronger RCT = strips more bleed stacks per interval
            // RCT amp 0 → 1 stack removed, amp 12 → removes everything in one interval
            int strip = Math.max(1, rctAmp); // at minimum 1 per interval
            // Example: bleed amp 5 with RCT amp 2 keeps amp 3. Bleed amp 0 minus the minimum strip
            // of 1 goes negative, so the effect is removed.
            int kept = bleed.m_19564_() - strip;
            if (kept > 0) {
                entity.m_21195_(ModEffects.BLEED.get());
                // The reapplied duration is at least 120 ticks, so a stripped bleed can outlast
                // its remaining time.
                entity.m_7292_(new MobEffectInstance(
                        ModEffects.BLEED.get(),
                        Math.max(bleed.m_19557_(), 120),
                        kept,
                        false, true, true
                ));
            } else {
                entity.m_21195_(ModEffects.BLEED.get());
            }
            // The next tick only re-captures the start and returns, so successive strips land 61
            // ticks apart, not 60.
            entity.getPersistentData().m_128473_("bleed_rct_start");
        }
    }

    public static void applyBleed(LivingEntity target, int duration) {
        MobEffectInstance existing = target.m_21124_(ModEffects.BLEED.get());
        // The amplifier starts at 0 and rises by one per hit, capped at 12.
        int amp = existing != null ? Math.min(existing.m_19564_() + 1, 12) : 0;
        target.m_7292_(new MobEffectInstance(ModEffects.BLEED.get(), duration, amp, false, true, true));
    }
}
