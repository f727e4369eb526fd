package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.MixinUtil;
import com.Lansano.jujutsu_origins.utils.NanamiSkillsUtil;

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
 * On Nanami, replaces JJK's technique cycle: steps Technique_Number through 1-6
 * (backward while sneaking) and wraps, skipping slot 6 while it is locked, then
 * cancels JJK's own cycle at HEAD. Values outside 1-6 are handed to MaxkeyProcedure.
 * Runs on the server only and does nothing while in a domain, stunned, under
 * Origin of Cursed Energy, or in spectator mode.
 */
@Mixin(value = Tecnique_Change_Key_pushProcedure.class, remap = false)
public class NanamiTechniqueOrderMixin {

    // Next slot in the 1-6 cycle; unknown values fall back to 1.
    private static double nextSlotNanami(double current, boolean left) {
        // Exact double comparisons, so the slot must be a whole number; 0 or 6.5 fall through to
        // 1. For example, left from 1 gives 6, and right from 6 gives 1.
        if (left) {
            if (current == 1.0D) return 6.0D;
            if (current == 6.0D) return 5.0D;
            if (current == 5.0D) return 4.0D;
            if (current == 4.0D) return 3.0D;
            if (current == 3.0D) return 2.0D;
            if (current == 2.0D) return 1.0D;
            return 1.0D;
        } else {
            if (current == 1.0D) return 2.0D;
            if (current == 2.0D) return 3.0D;
            if (current == 3.0D) return 4.0D;
            if (current == 4.0D) return 5.0D;
            if (current == 5.0D) return 6.0D;
            if (current == 6.0D) return 1.0D;
            return 1.0D;
        }
    }

    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jujutsuOrigins$reorderNanamiCycle(
            LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!NanamiSkillsUtil.isNanami(entity)) return;
        // Client-side calls return without cancelling, so JJK's own procedure still runs there.
        if (world.m_5776_()) return;

        if (entity instanceof LivingEntity living) {
            AttributeInstance domainTick = living.m_21051_(JujutsuKaisenModAttributes.DOMAINTICK.get());
            // Counts as in a domain only when DOMAINTICK is in 1-46 inclusive and DOMAINEXPANTION
            // is active; either one alone does not block.
            boolean inDomain = domainTick != null
                    && domainTick.m_22135_() >= 1.0D
                    && domainTick.m_22135_() <= 46.0D
                    && living.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get());
            // Returns before any cancel, so in these states JJK's own cycle runs unchanged.
            if (inDomain
                    || living.m_21023_(JujutsuKaisenModMobEffects.STUN.get())
                    || living.m_21023_(JujutsuKaisenModMobEffects.ORIGINOF_CURSED_ENERGY.get())
                    || MixinUtil.isSpectator(entity)) {
                return;
            }

            Optional<JujutsuKaisenModVariables.PlayerVariables> opt = living
                    .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .resolve();
            if (opt.isEmpty()) return;

            double current = opt.get().Technique_Number;
            // Returns without cancelling, so JJK's procedure still runs after MaxkeyProcedure.
            if (current != 1.0D && current != 2.0D && current != 3.0D
                    && current != 4.0D && current != 5.0D && current != 6.0D) {
                MaxkeyProcedure.execute(entity);
                return;
            }

            boolean left  = entity.m_6144_(); // shift
            double next = nextSlotNanami(current, left);

            // Skip slot 6 while it is locked.
            if (entity instanceof LivingEntity livingEntity) {
                // Only slot 6 is ever skipped, and one step from 6 lands on 5 or 1. The loop
                // therefore runs at most once; the guard caps it at 6 steps regardless.
                int guard = 0;
                while (guard < 6
                        && next == 6.0D
                        && !NanamiSkillsUtil.isUnlocked(livingEntity, next)) {
                    next = nextSlotNanami(next, left);
                    guard++;
                }
                // Backstop: if the loop ends still on a locked 6, slot 1 is used.
                if (next == 6.0D && !NanamiSkillsUtil.isUnlocked(livingEntity, next)) {
                    next = 1.0D;
                }
            }

            // Take over the cycle: write the new value + sync, then cancel so JJK's
            // own Tecnique_Change_Key_pushProcedure does not run.
            opt.get().Technique_Number = next;
            // Sync here, because cancelling stops JJK's procedure from running at all.
            opt.get().syncPlayerVariables(entity);
            ci.cancel();
        }
    }
}
