package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.RctOutputSystem;

import net.mcreator.jujutsukaisen.procedures.Reverse_Cursed_Technique_tickProcedure;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Makes the Reverse Cursed Technique a bounded resource.
 *
 * The health call in Reverse_Cursed_Technique_tickProcedure (LivingEntity.setHealth) is redirected
 * into a heal of `(target - current health) * pace * levelFactor * healMult`, with the factors taken from
 * RctOutputSystem. The restored health is reported to RctOutputSystem; when it reports the output
 * as spent, the RCT effect is cut. Non-players, non-positive amounts and a disabled system get an
 * unscaled heal, and if anything goes wrong we fall back to an unscaled heal as well.
 */
@Mixin(value = Reverse_Cursed_Technique_tickProcedure.class, remap = false)
public class RctOutputMixin {

    @Redirect(
        method = "execute",
        at = @At(value = "INVOKE",
                 target = "Lnet/minecraft/world/entity/LivingEntity;m_21153_(F)V"),
        remap = false)
    private static void jujutsuOrigins$scaleRctHeal(LivingEntity instance, float amount) {
        // The procedure passes the target health; turn it into the gain over current health.
        amount = amount - instance.m_21223_();
        // Zero or negative amounts and non-players bypass scaling entirely.
        if (amount <= 0.0F || !(instance instanceof Player player)) {
            instance.m_5634_(amount);
            return;
        }
        try {
            // Scaler off -> unscaled heal.
            if (!RctOutputSystem.isEnabled(instance)) {
                instance.m_5634_(amount);
                return;
            }

            boolean creative = false;
            // If the check throws, the player is treated as non-creative.
            try { creative = player.m_7500_(); } catch (Exception ignored) {}

            float pace     = RctOutputSystem.paceMult();
            float lvlF     = RctOutputSystem.levelFactor(instance);
            float mult     = RctOutputSystem.healMult(instance);
            // For example, amount 2, pace 1, level factor 1.5 and heal mult 0.5 give 1.5.
            float scaled   = amount * pace * lvlF * mult;

            if (creative) {
                // Creative: heal capped to missing health, output refilled to its mastery maximum.
                float missing;
                // Missing health is read before healing. If the read throws, the full scaled
                // amount is assumed.
                try { missing = instance.m_21233_() - instance.m_21223_(); } catch (Exception e) { missing = scaled; }
                instance.m_5634_(Math.max(0F, Math.min(scaled, missing)));
                // Creative players refill here and never call onHealed, so they never run out.
                RctOutputSystem.setOutput(instance, RctOutputSystem.maxForMastery(RctOutputSystem.mastery(instance)));
                return;
            }

            // Health this heal actually restores (capped to missing health).
            float missing;
            try { missing = instance.m_21233_() - instance.m_21223_(); } catch (Exception e) { missing = scaled; }
            // Only health actually restored is charged. A player 1 below full healing 1.5 is
            // charged 1, and a player at full health is charged 0.
            float restored = Math.max(0F, Math.min(scaled, missing));

            // Heal the full scaled amount.
            instance.m_5634_(scaled);

            // A true result cuts the effect and sets the warned flag.
            if (RctOutputSystem.onHealed(instance, restored)) { // output ran empty
                RctOutputSystem.cutEffect(instance);
                try { instance.getPersistentData().m_128379_("jjo_rct_empty_warned", true); } catch (Exception ignored) {}
            }
        } catch (Exception e) {
            // Fail safe: never strip healing.
            try { instance.m_5634_(amount); } catch (Exception ignored) {}
        }
    }
}
