package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.GojoBlueV2Util;
import com.Lansano.jujutsu_origins.utils.MixinUtil;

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

// Reorders Gojo's technique cycle to: 1 (red) -> 2 (purple) -> 3 -> 4 -> 8 (blue v2, if
// unlocked) -> 5 (red) -> 6 -> 7 -> back to 1. Runs at HEAD and CANCELS the original, so
// every time the key is pressed Gojo is placed on the next slot according to this order.
@Mixin(value = Tecnique_Change_Key_pushProcedure.class, remap = false)
public class GojoTechniqueOrderMixin {

    /**
     * Backward is the exact inverse of forward. Any value outside the eight slots maps to 1 in
     * both directions.
     */
    private static double nextSlotGojo(double current, boolean backward) {
        // Forward: 1 -> 2 -> 3 -> 4 -> 8 -> 5 -> 6 -> 7 -> 1
        // Backward: reverse
        if (backward) {
            if (current == 1) return 7.0;
            if (current == 7) return 6.0;
            if (current == 6) return 5.0;
            if (current == 5) return 8.0;
            if (current == 8) return 4.0;
            if (current == 4) return 3.0;
            if (current == 3) return 2.0;
            if (current == 2) return 1.0;
            return 1.0;
        } else {
            if (current == 1) return 2.0;
            if (current == 2) return 3.0;
            if (current == 3) return 4.0;
            if (current == 4) return 8.0;
            if (current == 8) return 5.0;
            if (current == 5) return 6.0;
            if (current == 6) return 7.0;
            if (current == 7) return 1.0;
            return 1.0;
        }
    }

    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jujutsuOrigins$reorderGojoCycle(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!GojoBlueV2Util.isGojo(entity)) return;
        if (world.m_5776_()) return;

        if (!(entity instanceof LivingEntity living)) return;

        // Block slot switching during Domain Expansion
        AttributeInstance domainTick = living.m_21051_(JujutsuKaisenModAttributes.DOMAINTICK.get());
        // Counts as in a domain only while DOMAINTICK is between 1 and 46 and the DOMAINEXPANTION
        // effect is also present.
        boolean inDomain = domainTick != null && domainTick.m_22135_() >= 1 && domainTick.m_22135_() <= 46
                && living.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get());
        // Also block slot switching when incapacitated or in spectator mode
        boolean incapacitated = living.m_21023_(JujutsuKaisenModMobEffects.STUN.get())
                || living.m_21023_(JujutsuKaisenModMobEffects.ORIGINOF_CURSED_ENERGY.get())
                || MixinUtil.isSpectator(entity);
        // Returning here does not cancel, so the original key procedure still runs in these
        // states.
        if (inDomain || incapacitated) return;

        Optional<JujutsuKaisenModVariables.PlayerVariables> optVars =
                living.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (optVars.isEmpty()) return;

        double current = optVars.get().Technique_Number;

        // If current slot is not one of the known cycle slots, fall back to MaxkeyProcedure
        if (current != 1 && current != 2 && current != 3 && current != 4 && current != 5 && current != 6 && current != 7 && current != 8) {
            // ci is not cancelled on this path, so the original procedure runs after
            // MaxkeyProcedure.
            MaxkeyProcedure.execute(entity);
            return;
        }

        boolean backward = entity.m_6144_(); // Shift = reverse
        double next = nextSlotGojo(current, backward);

        // Blue V2 (8) can only be selected if already unlocked
        if (entity instanceof LivingEntity le) {
            int guard = 0;
            // Slot 8 is never next to itself, so one step always leaves it: forward to 5, backward
            // to 4. The guard caps the loop at 8 steps.
            while (next == 8 && !GojoBlueV2Util.isUnlocked(le, next) && guard++ < 8) {
                next = nextSlotGojo(next, backward);
            }
            // If still on a locked slot 8, fall back to 1
            if (next == 8 && !GojoBlueV2Util.isUnlocked(le, next)) next = 1.0;
        }

        // Example: forward from 4 with 8 locked gives 5, and backward from 5 with 8 locked gives
        // 4.
        optVars.get().Technique_Number = next;
        optVars.get().syncPlayerVariables(entity);

        // Cancels only after the new slot is written and synced.
        ci.cancel();
    }
}
