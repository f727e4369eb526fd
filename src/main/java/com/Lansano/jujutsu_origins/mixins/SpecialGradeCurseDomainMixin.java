/*
 * Wraps each Special_grade_curse_tickProcedure.execute call. Before the original, the idle domain
 * procedure runs. After the original, a chain of early returns decides whether a
 * Cursedspiritgradespecial1Entity opens its domain. Besides the target, health and energy checks,
 * the chain also requires the following: no STUN or active domain effect, starting_quest off, zero
 * or absent TECHNIQUENUMBER and DOMAINEXPANSION on the curse and target, the config switch on, and
 * a random gate. Opening the domain writes domain_size and domain_type to persistent data, spends
 * the cost, sets DOMAINEXPANSION to 3, applies an effect and plays ModSounds.CURSE_DOMAIN.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.config.ServerConfig;
import com.Lansano.jujutsu_origins.init.ModSounds;

import net.mcreator.jujutsukaisen.entity.Cursedspiritgradespecial1Entity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.DomainexpansionidletickProcedure;
import net.mcreator.jujutsukaisen.procedures.SetdomainblockProcedure;
import net.mcreator.jujutsukaisen.procedures.Special_grade_curse_tickProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Enables domain expansion for special_grade_curse (new).
 *
 * beforeTick runs the idle domain tick before the original procedure.
 * afterTick, at TAIL, may open this curse's own domain (type 1) when it has a
 * nearby target, is at half health or less and has enough cursed energy.
 */
@Mixin(value = Special_grade_curse_tickProcedure.class, remap = false)
public class SpecialGradeCurseDomainMixin {

    /**
     * The block id passed for all three block arguments of SetdomainblockProcedure when a leftover
     * domain is cleared.
     */
    @Unique private static final String AIR = "jujutsu_kaisen:air";

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void beforeTick(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // The idle tick runs before the original procedure for any non-null entity, not only for
        // this curse type.
        if (entity == null || world.m_5776_()) return;
        // idle domain tick
        DomainexpansionidletickProcedure.execute(world, entity);
    }

    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void afterTick(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null || world.m_5776_()) return;

        if (!(entity instanceof Cursedspiritgradespecial1Entity curse)) return;
        if (!curse.m_6084_()) return;
        if (curse.m_21023_(JujutsuKaisenModMobEffects.STUN.get())) return;
        if (curse.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get())) return;

        // Clear a leftover domain if the curse is no longer alive
        double ds = curse.getPersistentData().m_128459_("domain_size");
        if (ds >= 5.0 && !curse.m_6084_()) {
            double yaw = curse.getPersistentData().m_128459_("domain_yaw");
            curse.getPersistentData().m_128347_("domain_size", 0.0);
            SetdomainblockProcedure.execute(world, x, y, z, entity, yaw, 1.0, AIR, AIR, AIR);
            return;
        }

        // The starting_quest map variable blocks curse domains across the whole world while it is
        // true.
        if (JujutsuKaisenModVariables.MapVariables.get(world).starting_quest) return;
        // A missing attribute counts as zero here. Only a nonzero value stops the curse.
        if (curse.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get()) != null
                && curse.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get()).m_22135_() != 0) return;
        if (curse.m_21051_(JujutsuKaisenModAttributes.DOMAINEXPANSION.get()) != null
                && curse.m_21051_(JujutsuKaisenModAttributes.DOMAINEXPANSION.get()).m_22135_() != 0) return;

        LivingEntity target = curse.m_5448_();
        if (target == null || !target.m_6084_()) return;

        if (target instanceof Player p && (p.m_7500_() || p.m_5833_())) return;

        double distSq = curse.m_20280_(target);
        // 225 is 15 squared, so the target must be within 15 blocks; comparing squared distances
        // avoids a square root.
        if (distSq > 225.0) return;
        if (target.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get())) return;
        if (target.m_21051_(JujutsuKaisenModAttributes.DOMAINEXPANSION.get()) != null
                && target.m_21051_(JujutsuKaisenModAttributes.DOMAINEXPANSION.get()).m_22135_() != 0)
            return;

        if (!ServerConfig.CURSE_DOMAIN_ENABLED.get()) return;

        // Exactly half still passes. For example, 20 of 40 health continues, while 21 of 40 stops.
        double healthRatio = curse.m_21223_() / curse.m_21233_();
        if (healthRatio > 0.5) return;

        // Cost: 1500 CE for domain
        var costAttr = curse.m_21051_(JujutsuKaisenModAttributes.COST.get());
        double needed = 1500.0;
        // The COST attribute is set to 1500 each time this point is reached, even when the energy
        // check or random gate below then stops the opening.
        if (costAttr != null) costAttr.m_22100_(needed);

        var ceAttr = curse.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
        double ce = ceAttr != null ? ceAttr.m_22135_() : 0.0;
        // For example, 1499 energy stops here, while 2000 passes and leaves 500 after the
        // deduction below.
        if (ce < needed) return;

        // This is the final gate: the opening goes ahead only when this random value is at most
        // 0.01, after every other check has passed.
        if (curse.m_217043_().m_188500_() > 0.01) return;

        // domain_size is the same persistent key that the leftover-cleanup branch above reads
        // back.
        curse.getPersistentData().m_128347_("domain_size",  22.0);
        curse.getPersistentData().m_128347_("domain_type",  1.0);
        if (ceAttr != null) ceAttr.m_22100_(ce - needed);
        if (curse.m_21051_(JujutsuKaisenModAttributes.DOMAINEXPANSION.get()) != null)
            curse.m_21051_(JujutsuKaisenModAttributes.DOMAINEXPANSION.get()).m_22100_(3.0);
        // The effect lasts 40 ticks at amplifier 5, and both of its visibility flags are off.
        curse.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.ORIGINOF_CURSED_ENERGY.get(), 40, 5, false, false));

        if (world instanceof ServerLevel sl) {
            BlockPos pos = BlockPos.m_274561_(x, y, z);
            sl.m_5594_(null, pos, ModSounds.CURSE_DOMAIN.get(),
                    SoundSource.HOSTILE, 2f, 1f);
        }
    }
}
