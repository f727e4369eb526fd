/*
 * Implements a frost touch for players that CustomCharacterUtil reports as Uraume. A main-hand
 * interaction with a living target, gated by a 100-tick cooldown, stuns and slows the target, sets
 * its frost to 30 and records freeze and brittle deadlines in its persistent data. During the
 * brittle window, a direct physical or slash hit on a still-frozen target is boosted, knocks it
 * back and shatters the frost. Hits of the first listed damage types melt the freeze instead, as
 * does the 20-tick living check when the entity is burning or in lava; otherwise that check lets
 * frost decay through UraumeFrostUtil. The handlers share state only through persistent data keys.
 */
package com.Lansano.jujutsu_origins.handler;

import com.Lansano.jujutsu_origins.entity.FrostOverlayEntity;
import com.Lansano.jujutsu_origins.procedures.UraumeFrostUtil;
import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import java.util.UUID;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsu_origins")
public class UraumeTouchHandler {
    /**
     * Player-side key holding the level time of the last successful touch, compared against now to
     * enforce TOUCH_COOLDOWN.
     */
    private static final String TAG_TOUCH_CD = "uraume_touch_cd";
    /**
     * Player-side key holding the time the cooldown message was last shown, so the message appears
     * at most once every 20 ticks.
     */
    private static final String TAG_TOUCH_DENY = "uraume_touch_deny";
    /**
     * Target-side key for the time until which a hit can shatter the frost; the handlers also
     * write this key by its literal name.
     */
    private static final String TAG_BRITTLE_UNTIL = "uraume_brittle_until";
    /**
     * Victim-side key holding the time of the last shatter, used to ignore further shatters in
     * that tick and the next.
     */
    private static final String TAG_SHATTER_LOCK = "uraume_shatter_lock";

    /**
     * Minimum gap between touches, in the same units as the level time read as now.
     */
    private static final long TOUCH_COOLDOWN = 100L;

    /**
     * The brittle window outlasts the freeze effects by 20 ticks, but a shatter still needs the
     * target to count as frozen in onLivingHurt.
     */
    private static final long BRITTLE_DURATION = 60L;
    /**
     * Duration of the stun and slowness a touch applies, and the offset used for the freeze expiry
     * deadline.
     */
    private static final long FREEZE_TICKS = 40L;

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // Only the main-hand interaction is handled, so a touch is not triggered once for each
        // hand.
        if (event.getHand() != InteractionHand.MAIN_HAND) return;

        Player player = event.getEntity();
        if (player.m_9236_().m_5776_()) return;
        if (!CustomCharacterUtil.isUraume(player)) return;

        if (event.getTarget() instanceof LivingEntity target && target.m_6084_()) {
            if (target.m_7307_(player)) return;
            if (target instanceof Player p && (p.m_7500_() || p.m_5833_())) return;

            long now = player.m_9236_().m_46467_();
            long last = player.getPersistentData().m_128454_(TAG_TOUCH_CD);
            // The touch is refused while on cooldown. Example: last touch at 1000 and now at 1030
            // leaves 70 ticks, shown as 70 / 20 + 1 = 4 seconds; the +1 keeps the final partial
            // second from showing as 0s.
            if (now - last < TOUCH_COOLDOWN) {
                if (now - player.getPersistentData().m_128454_(TAG_TOUCH_DENY) >= 20L && player instanceof ServerPlayer sp) {
                    player.getPersistentData().m_128356_(TAG_TOUCH_DENY, now);
                    long left = TOUCH_COOLDOWN - (now - last);
                    sp.m_5661_(Component.m_237113_("§bFrost Touch §7(" + (left / 20 + 1) + "s)"), true);
                }
                return;
            }
            // The cooldown is stamped only after every earlier check passed, so refused touches
            // never restart it.
            player.getPersistentData().m_128356_(TAG_TOUCH_CD, now);

            if (player.m_9236_() instanceof ServerLevel sl) {
                // A frost of 30 is above the 25 threshold that both isFrozen and the shatter check
                // treat as frozen.
                target.getPersistentData().m_128347_("uraume_frost", 30.0);
                try {
                    // Removing any existing stun first means the new 40-tick instance is applied
                    // fresh rather than combined with the old one.
                    target.m_21195_(JujutsuKaisenModMobEffects.STUN.get());
                } catch (Exception ignored) {
                }
                target.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.STUN.get(), (int) FREEZE_TICKS, 0, false, true));
                target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, (int) FREEZE_TICKS, 2, false, true));
                UraumeFrostUtil.ensureOverlay(sl, target);
                // Both deadlines are absolute level times: a touch at now = 1000 sets the freeze
                // expiry to 1040 and the brittle deadline to 1060.
                target.getPersistentData().m_128356_("uraume_freeze_expiry", now + FREEZE_TICKS);
                target.getPersistentData().m_128356_("uraume_brittle_until", now + BRITTLE_DURATION);

                UraumeFrostUtil.playFrostLayer(sl, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 1.0f);
                sl.m_8767_(ParticleTypes.f_175821_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 24, 0.6, 0.9, 0.6, 0.06);
                sl.m_8767_(ParticleTypes.f_123754_, target.m_20185_(), target.m_20186_() + 1.0, target.m_20189_(), 16, 0.4, 0.5, 0.4, 0.1);
            }
        }
    }

    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().m_5776_()) return;
        if (!(victim.m_9236_() instanceof ServerLevel sl)) return;

        long now = victim.m_9236_().m_46467_();

        try {
            DamageSource src = event.getSource();
            // For these six damage types a frozen victim melts and the method returns, so such
            // hits never shatter, even inside the brittle window; if this check throws, the code
            // falls through to the shatter logic.
            if (src.m_276093_(DamageTypes.f_268631_) || src.m_276093_(DamageTypes.f_268468_)
                    || src.m_276093_(DamageTypes.f_268546_) || src.m_276093_(DamageTypes.f_268434_)
                    || src.m_276093_(DamageTypes.f_268684_) || src.m_276093_(DamageTypes.f_268556_)) {
                if (isFrozen(victim, now)) {
                    meltFreeze(sl, victim, now, false);
                }
                return;
            }
        } catch (Exception ignored) {
        }

        // Nothing more happens once the brittle deadline is earlier than now.
        if (victim.getPersistentData().m_128454_("uraume_brittle_until") < now) return;

        // Only direct hits count: the causing entity must be living, and the direct entity must be
        // that same entity, not a projectile or other intermediary.
        if (!(event.getSource().m_7639_() instanceof LivingEntity attacker)) return;
        Entity direct = event.getSource().m_7640_();
        if (direct instanceof Projectile) return;
        if (direct != attacker) return;

        // The damage type's registry key as a string, or empty when it cannot be read; an empty
        // value matches neither exclusion below.
        String typeId = "";
        try {
            typeId = event.getSource().m_269150_().m_203543_()
                    .map(k -> k.m_135782_().toString()).orElse("");
        } catch (Exception ignored) {
        }
        if (typeId.equals("minecraft:freeze")) return;
        if (typeId.equals("jujutsu_kaisen:curseddamage_1")) return;

        // Only damage types tagged jujutsu_kaisen:physical_attack or jujutsu_kaisen:slash_type can
        // shatter; a failing tag lookup leaves physical false and stops here.
        boolean physical = false;
        try {
            DamageSource src = event.getSource();
            physical = src.m_269533_(TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("jujutsu_kaisen", "physical_attack")))
                    || src.m_269533_(TagKey.m_203882_(Registries.f_268580_, new ResourceLocation("jujutsu_kaisen", "slash_type")));
        } catch (Exception ignored) {
        }
        if (!physical) return;
        if (event.getSource().m_276093_(DamageTypes.f_268515_)
                || event.getSource().m_276093_(DamageTypes.f_268530_)
                || event.getSource().m_276093_(DamageTypes.f_268565_)
                || event.getSource().m_276093_(DamageTypes.f_268448_)
                || event.getSource().m_276093_(DamageTypes.f_268440_)
                || event.getSource().m_276093_(DamageTypes.f_268444_)) {
            return;
        }

        // Blocks a repeat shatter in the same tick or the next, e.g. a lock of 500 blocks hits at
        // now 500 and 501 but not 502. The lock is stamped before the frozen check, so a
        // qualifying hit on an unfrozen victim still sets it.
        long lock = victim.getPersistentData().m_128454_(TAG_SHATTER_LOCK);
        if (lock == now || lock == now - 1L) return;
        victim.getPersistentData().m_128356_(TAG_SHATTER_LOCK, now);

        // Frozen here means stunned or frost of at least 25, the same first two tests as isFrozen
        // but without the expiry deadline.
        boolean frozen = false;
        try {
            frozen = victim.m_21023_(JujutsuKaisenModMobEffects.STUN.get());
        } catch (Exception ignored) {
        }
        if (!frozen) {
            try {
                frozen = victim.getPersistentData().m_128459_("uraume_frost") >= 25.0;
            } catch (Exception ignored) {
            }
        }
        if (!frozen) return;

        float snapBase;
        try {
            // The attacker's base snap damage comes from SkillAnim; 15 is used if that call
            // throws.
            snapBase = SkillAnim.baseDamageSnap(attacker);
        } catch (Exception ignored) {
            snapBase = 15F;
        }
        // Example with amount 10 and snapBase 15: 15 + 10 + 7.5 = 32.5, under the cap of 90 and
        // above the floor of 25. The floor of amount + 15 is applied after the cap, so amount 100
        // gives 115, not 90.
        float amplified = event.getAmount() * 1.5F + 10F + snapBase * 0.5F;
        amplified = Math.max(event.getAmount() + 15F, Math.min(90F, amplified));
        event.setAmount(amplified);

        try {
            double dx = victim.m_20185_() - attacker.m_20185_();
            double dz = victim.m_20189_() - attacker.m_20189_();
            // Pushes the victim horizontally away from the attacker; the 0.001 floor avoids
            // dividing by zero when both share the same x and z. Strength is 0.45 plus up to 0.25,
            // e.g. 32.5 damage gives about 0.54, and 90 or more gives 0.70.
            double len = Math.max(0.001, Math.sqrt(dx * dx + dz * dz));
            double kb = 0.45 + Math.min(0.25, amplified / 360.0);
            // Vertical speed is raised to at least zero before 0.22 is added, so a falling victim
            // is still lifted.
            victim.m_20334_(victim.m_20184_().f_82479_ + dx / len * kb, Math.max(victim.m_20184_().f_82480_, 0.0) + 0.22, victim.m_20184_().f_82481_ + dz / len * kb);
            victim.f_19864_ = true;
            victim.f_19812_ = true;
        } catch (Exception ignored) {
        }

        try {
            victim.m_21195_(JujutsuKaisenModMobEffects.STUN.get());
        } catch (Exception ignored) {
        }
        try {
            // With the freeze expiry cleared and the brittle deadline set to now, the brittle
            // check fails from the next tick on.
            victim.getPersistentData().m_128347_("uraume_frost", -20.0);
            victim.getPersistentData().m_128356_("uraume_freeze_expiry", 0L);
            victim.getPersistentData().m_128356_("uraume_brittle_until", now);
        } catch (Exception ignored) {
        }

        // After a shatter the overlay is removed through UraumeFrostUtil, whereas meltFreeze looks
        // the overlay up by UUID and discards it itself.
        UraumeFrostUtil.breakOverlay(sl, victim);
        victim.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 0, false, true));

        UraumeFrostUtil.playShatter(sl, victim.m_20185_(), victim.m_20186_() + 1.0, victim.m_20189_(), 1.3f);
        sl.m_8767_(ParticleTypes.f_175821_, victim.m_20185_(), victim.m_20186_() + 1.0, victim.m_20189_(), 18, 0.5, 0.7, 0.5, 0.08);
        sl.m_8767_(ParticleTypes.f_123754_, victim.m_20185_(), victim.m_20186_() + 1.0, victim.m_20189_(), 10, 0.4, 0.5, 0.4, 0.1);
        sl.m_8767_(ParticleTypes.f_123796_, victim.m_20185_(), victim.m_20186_() + 0.6, victim.m_20189_(), 6, 0.4, 0.3, 0.4, 0.04);
        sl.m_8767_(ParticleTypes.f_123747_, victim.m_20185_(), victim.m_20186_() + 1.0, victim.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
    }

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        try {
            var le = event.getEntity();
            if (le == null || !le.m_6084_()) return;
            if (le.m_9236_().m_5776_()) return;

            if (!(le.m_9236_() instanceof ServerLevel sl)) return;
            // Runs only when the level time is a multiple of 20, so each living entity is checked
            // at most once per 20 ticks, and all on the same tick.
            if (le.m_9236_().m_46467_() % 20L != 0L) return;

            // Instant melt when on fire or in lava.
            try {
                if (le.m_6060_() || le.m_20077_()) {
                    if (isFrozen(le, le.m_9236_().m_46467_())) {
                        meltFreeze(sl, le, le.m_9236_().m_46467_(), true);
                        return;
                    }
                }
            } catch (Exception ignored) {
            }

            // Entities with zero frost are skipped. Frost does not decay while the entity is
            // stunned, so a touched target keeps its frost for the length of the stun.
            double frost = le.getPersistentData().m_128459_("uraume_frost");
            if (frost == 0) return;

            boolean stunned = false;
            try {
                stunned = le.m_21023_(JujutsuKaisenModMobEffects.STUN.get());
            } catch (Exception ignored) {
            }
            if (stunned) return;

            // decayFrost is called with 1.0 on each 20-tick check that reaches this point.
            UraumeFrostUtil.decayFrost(le, 1.0);
        } catch (Exception ignored) {
        }
    }

    /**
     * Frozen means stunned, frost of at least 25, or a freeze expiry still later than now; an
     * exception while reading the data gives false.
     */
    private static boolean isFrozen(LivingEntity victim, long now) {
        try {
            if (victim.m_21023_(JujutsuKaisenModMobEffects.STUN.get())) return true;
        } catch (Exception ignored) {
        }
        try {
            if (victim.getPersistentData().m_128459_("uraume_frost") >= 25.0) return true;
            return victim.getPersistentData().m_128454_("uraume_freeze_expiry") > now;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Clears the stun, frost, freeze expiry and overlay, sets the brittle deadline to now and
     * plays a melt effect. Each step has its own try, so one failure does not stop the rest.
     */
    private static void meltFreeze(ServerLevel sl, LivingEntity victim, long now, boolean tickMelt) {
        try {
            victim.m_21195_(JujutsuKaisenModMobEffects.STUN.get());
        } catch (Exception ignored) {
        }
        try {
            victim.getPersistentData().m_128347_("uraume_frost", 0.0);
            victim.getPersistentData().m_128356_("uraume_freeze_expiry", 0L);
            victim.getPersistentData().m_128356_("uraume_brittle_until", now);
        } catch (Exception ignored) {
        }
        try {
            // The overlay entity is found by the UUID string stored on the victim; the key is
            // blanked even when the lookup fails, so a stale id is not retried.
            String id = victim.getPersistentData().m_128461_("uraume_overlay");
            if (id != null && !id.isEmpty()) {
                try {
                    Entity e = sl.m_8791_(UUID.fromString(id));
                    if (e instanceof FrostOverlayEntity o && !e.m_213877_()) o.m_146870_();
                } catch (Exception ignored) {
                }
                victim.getPersistentData().m_128359_("uraume_overlay", "");
            }
        } catch (Exception ignored) {
        }

        try {
            sl.m_8767_(ParticleTypes.f_123796_, victim.m_20185_(), victim.m_20186_() + 1.0, victim.m_20189_(), 10, 0.4, 0.6, 0.4, 0.06);
            sl.m_8767_(ParticleTypes.f_175821_, victim.m_20185_(), victim.m_20186_() + 1.0, victim.m_20189_(), 6, 0.4, 0.5, 0.4, 0.05);
            sl.m_6263_(null, victim.m_20185_(), victim.m_20186_() + 1.0, victim.m_20189_(),
                    SoundEvents.f_11937_, SoundSource.PLAYERS, 0.8f, 1.2f);
        } catch (Exception ignored) {
        }
    }
}
