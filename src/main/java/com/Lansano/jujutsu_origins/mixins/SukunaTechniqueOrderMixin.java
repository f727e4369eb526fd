/*
 * Replaces the technique-change key step for Sukuna on the server. The handler runs before the
 * original procedure and checks that the entity is a living Sukuna who is not in the domain
 * window, stunned, under the origin effect or spectating. It then reads Technique_Number from the
 * player-variables capability and advances it through the fixed eight-slot order, skipping slots
 * either unlock helper rejects. The result is written back and synced, and the original procedure
 * is cancelled. Each early return lets the original run, and a slot outside 1–8 calls
 * MaxkeyProcedure first and then lets the original run.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.MixinUtil;
import com.Lansano.jujutsu_origins.utils.SukunaComboUtil;
import com.Lansano.jujutsu_origins.utils.SukunaDismantleV2Util;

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
 * Reorders Sukuna's technique cycle:
 *   Forward:  1 -> 2 -> 3 -> 7 -> 4 -> 8 -> 5 -> 6 -> 1
 *   Reverse:  1 -> 6 -> 5 -> 8 -> 4 -> 7 -> 3 -> 2 -> 1
 *
 * Injects at the HEAD of Tecnique_Change_Key_pushProcedure.execute and
 * cancels the original, stepping through the new sequence instead.
 */
@Mixin(value = Tecnique_Change_Key_pushProcedure.class, remap = false)
public class SukunaTechniqueOrderMixin {

    /**
     * Maps a slot to its neighbour in the custom order, and backward selects the reverse order.
     * Any value outside 1–8 maps to 1, so the result is always a slot from 1 to 8. For example,
     * forward from 3 gives 7, and backward from 7 gives 3.
     */
    private static double nextSlotSukuna(double current, boolean backward) {
        if (backward) {
            // 1 -> 6 -> 5 -> 8 -> 4 -> 7 -> 3 -> 2 -> 1
            if (current == 1.0) return 6.0;
            if (current == 6.0) return 5.0;
            if (current == 5.0) return 8.0;
            if (current == 8.0) return 4.0;
            if (current == 4.0) return 7.0;
            if (current == 7.0) return 3.0;
            if (current == 3.0) return 2.0;
            if (current == 2.0) return 1.0;
            return 1.0;
        } else {
            // 1 -> 2 -> 3 -> 7 -> 4 -> 8 -> 5 -> 6 -> 1
            if (current == 1.0) return 2.0;
            if (current == 2.0) return 3.0;
            if (current == 3.0) return 7.0;
            if (current == 7.0) return 4.0;
            if (current == 4.0) return 8.0;
            if (current == 8.0) return 5.0;
            if (current == 5.0) return 6.0;
            if (current == 6.0) return 1.0;
            return 1.0;
        }
    }

    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jujutsuOrigins$reorderSukunaCycle(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!SukunaDismantleV2Util.isSukuna(entity)) return;
        // Client-side calls return here, so only the server rewrites the slot.
        if (world.m_5776_()) return;

        if (!(entity instanceof LivingEntity living)) return;

        // Skip during domain, stun, originof_cursed_energy, spectator.
        AttributeInstance domainTick = living.m_21051_(JujutsuKaisenModAttributes.DOMAINTICK.get());
        // A domain blocks cycling only while DOMAINTICK lies in 1–46 inclusive and the
        // DOMAINEXPANTION effect is present. A tick of 0 or 47 lets cycling proceed even with the
        // effect.
        boolean inDomain = domainTick != null && domainTick.m_22135_() >= 1.0 && domainTick.m_22135_() <= 46.0
                && living.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get());
        if (inDomain) return;
        if (living.m_21023_(JujutsuKaisenModMobEffects.STUN.get())) return;
        if (living.m_21023_(JujutsuKaisenModMobEffects.ORIGINOF_CURSED_ENERGY.get())) return;
        if (MixinUtil.isSpectator(entity)) return;

        Optional<JujutsuKaisenModVariables.PlayerVariables> opt = living.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (opt.isEmpty()) return;
        double current = opt.get().Technique_Number;
        // Only run if current is one of the 8 slots
        if (current != 1.0 && current != 2.0 && current != 3.0 && current != 4.0
                && current != 5.0 && current != 6.0 && current != 7.0 && current != 8.0) {
            // Out-of-bounds: defer to MaxkeyProcedure
            MaxkeyProcedure.execute(entity);
            return;
        }

        // The entity's m_6144_ flag picks the direction: true steps through the reverse order.
        double next = nextSlotSukuna(current, entity.m_6144_());

        // Roll past slots that SukunaDismantleV2Util or SukunaComboUtil report
        // as not unlocked, at most one full cycle.
        if (entity instanceof LivingEntity le) {
            // The counter caps the skip loop at 8 steps, one pass around the eight-slot cycle, so
            // an entity with every slot locked still leaves the loop.
            int safety = 0;
            while (safety < 8 && (!SukunaDismantleV2Util.isUnlocked(le, next)
                    || !SukunaComboUtil.isUnlocked(le, next))) {
                double stepped = nextSlotSukuna(next, entity.m_6144_());
                if (stepped == next) break;
                next = stepped;
                safety++;
            }
            // If the loop stopped on a slot that is still locked, slot 1 is chosen without
            // checking its own unlock state.
            if (!SukunaDismantleV2Util.isUnlocked(le, next)
                    || !SukunaComboUtil.isUnlocked(le, next)) next = 1.0; // ultimate fallback
        }

        // The new slot is stored and synced before cancelling, so the original procedure never
        // overwrites it.
        opt.get().Technique_Number = next;
        opt.get().syncPlayerVariables(entity);
        ci.cancel();
    }
}
