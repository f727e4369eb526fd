/*
 * Takes over the technique-change key for a Naobito when world.m_5776_() is false. It computes the
 * next slot in an eight-slot ring, skips slots NaobitoSkillsUtil reports as locked, writes the
 * result to the capability's Technique_Number, syncs it and cancels the original. The blocked
 * states return early without cancelling, so the original handler still runs for them. Slot
 * numbers outside 1 to 8 go through MaxkeyProcedure and then the original.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.MixinUtil;
import com.Lansano.jujutsu_origins.utils.NaobitoSkillsUtil;

import java.util.Optional;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.MaxkeyProcedure;
import net.mcreator.jujutsukaisen.procedures.Tecnique_Change_Key_pushProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces the original Naobito handler so that the full 1->2->...->8 cycle is walked
 * (backward while sneaking), and locked slots are skipped, falling back to slot 1.
 * Does nothing during domain opening, stun, Origin of Cursed Energy or in spectator.
 */
@Mixin(value = Tecnique_Change_Key_pushProcedure.class, remap = false)
public class NaobitoTechniqueOrderMixin {

    /**
     * A pure step function over the ring 1 to 8, where m_6144_() being true in the caller selects
     * the backward direction. Any value outside 1 to 8 maps to 1 in either direction; for example,
     * 8 forward gives 1 and 1 backward gives 8.
     */
    private static double nextSlotNaobito(double current, boolean backward) {
        if (backward) {
            if (current == 1D) return 8D;
            if (current == 8D) return 7D;
            if (current == 7D) return 6D;
            if (current == 6D) return 5D;
            if (current == 5D) return 4D;
            if (current == 4D) return 3D;
            if (current == 3D) return 2D;
            if (current == 2D) return 1D;
            return 1D;
        }
        if (current == 1D) return 2D;
        if (current == 2D) return 3D;
        if (current == 3D) return 4D;
        if (current == 4D) return 5D;
        if (current == 5D) return 6D;
        if (current == 6D) return 7D;
        if (current == 7D) return 8D;
        if (current == 8D) return 1D;
        return 1D;
    }

    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jujutsuOrigins$reorderNaobitoCycle(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!NaobitoSkillsUtil.isNaobito(entity)) return;
        if (world.m_5776_()) return;
        if (!(entity instanceof LivingEntity living)) return;

        AttributeInstance domainTick = living.m_21051_(JujutsuKaisenModAttributes.DOMAINTICK.get());
        // Counts as opening a domain only when DOMAINTICK lies in 1 to 46 inclusive and the
        // DOMAINEXPANTION effect is present; either condition alone does not block.
        boolean inDomain = domainTick != null
                && domainTick.m_22135_() >= 1D
                && domainTick.m_22135_() <= 46D
                && living.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get());
        if (inDomain
                || living.m_21023_(JujutsuKaisenModMobEffects.STUN.get())
                || living.m_21023_(JujutsuKaisenModMobEffects.ORIGINOF_CURSED_ENERGY.get())
                || MixinUtil.isSpectator(entity)) {
            return;
        }

        Optional<JujutsuKaisenModVariables.PlayerVariables> opt =
                living.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                        .resolve();
        if (opt.isEmpty()) return;
        // The slot is read from the capability, not from an attribute; an absent capability lets
        // the original handler run unchanged.
        double current = opt.get().Technique_Number;

        if (current != 1D && current != 2D && current != 3D && current != 4D
                && current != 5D && current != 6D && current != 7D && current != 8D) {
            // outside Naobito's slots: run MaxkeyProcedure and let the original handler run
            MaxkeyProcedure.execute(entity);
            return;
        }

        boolean backward = entity.m_6144_();
        double next = nextSlotNaobito(current, backward);
        if (entity instanceof LivingEntity le) {
            // Walks at most 8 further steps past a locked slot. Example: current 5 going forward,
            // with 6 and 7 locked and 8 unlocked, yields 8.
            for (int i = 0; i < 8 && !NaobitoSkillsUtil.isUnlocked(le, next); i++) {
                double step = nextSlotNaobito(next, backward);
                if (step == next) {
                    break;
                }
                next = step;
            }
            // If the walk ends on a slot that is still locked, slot 1 is used without a further
            // check.
            if (!NaobitoSkillsUtil.isUnlocked(le, next)) next = 1D;
        }
        opt.get().Technique_Number = next;
        opt.get().syncPlayerVariables(entity);
        // Cancelling keeps the original handler from changing the slot a second time.
        ci.cancel();
    }
}
