/*
 * Takes over the technique change key for Kusakabe, Uraume, Dabura and Modulo Yuji. The head
 * injection computes the next Technique_Number, writes and syncs it, then cancels the original
 * procedure. topSlot fixes each character's range, and nextSlot takes one step with wrap-around.
 * slotUnlocked asks the per-character skills util, and nextUnlocked repeats nextSlot until it
 * lands on an unlocked slot. Other characters, calls where world.m_5776_() is true, and blocked
 * states return early and leave the original procedure to run unchanged.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;
import com.Lansano.jujutsu_origins.utils.DaburaSkillsUtil;
import com.Lansano.jujutsu_origins.utils.KusakabeSkillsUtil;
import com.Lansano.jujutsu_origins.utils.MixinUtil;
import com.Lansano.jujutsu_origins.utils.ModuloYujiSkillsUtil;
import com.Lansano.jujutsu_origins.utils.UraumeSkillsUtil;

import java.util.Optional;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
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
 * Per-character skill-slot cycle for the technique change key. Advances through the
 * character's unlocked slots for Dabura, Uraume, Kusakabe, and Modulo Yuji; sneaking
 * cycles backward.
 * Usage: Server-side. Reads/writes Technique_Number capability.
 */
@Mixin(value = Tecnique_Change_Key_pushProcedure.class, remap = false)
public class CustomSkillOrderMixin {

    /**
     * Kusakabe, and any entity matched by none of these checks, gets the default of 5, the same
     * top CustomCharMaxKeyMixin uses.
     */
    private static double topSlot(Entity e) {
        if (CustomCharacterUtil.isDabura(e)) return 9.0;
        if (CustomCharacterUtil.isUraume(e)) return 7.0;
        if (CustomCharacterUtil.isModuloYuji(e)) return 6.0;
        return 5.0;
    }

    /**
     * An out-of-range input resets to 1 in either direction. Example for Dabura (top 9): up from 9
     * gives 1, down from 1 gives 9, and up from 4 gives 5.
     */
    private static double nextSlot(Entity entity, double tn, boolean down) {
        double top = topSlot(entity);
        if (tn < 1.0 || tn > top) return 1.0;
        if (down) return (tn <= 1.0) ? top : tn - 1.0;
        return (tn >= top) ? 1.0 : tn + 1.0;
    }

    private static boolean validSlot(Entity e, double tn) {
        return tn >= 1.0 && tn <= topSlot(e);
    }

    /** Whether the character has unlocked this skill slot; true when it cannot be checked. */
    private static boolean slotUnlocked(Entity e, double tn) {
        // Any exception thrown by a skills util counts as unlocked, so a failing check never stops
        // the cycle from moving.
        try {
            if (!(e instanceof LivingEntity living)) return true;
            if (CustomCharacterUtil.isUraume(e)) return UraumeSkillsUtil.isUnlocked(living, tn);
            if (CustomCharacterUtil.isDabura(e)) return DaburaSkillsUtil.isUnlocked(living, tn);
            if (CustomCharacterUtil.isKusakabe(e)) return KusakabeSkillsUtil.isUnlocked(living, tn);
            if (CustomCharacterUtil.isModuloYuji(e)) return ModuloYujiSkillsUtil.isUnlocked(living, tn);
        } catch (Exception ignored) {}
        return true;
    }

    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jujutsuOrigins$customCycle(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (world.m_5776_()) return;
        if (!CustomCharacterUtil.isKusakabe(entity) && !CustomCharacterUtil.isUraume(entity)
                && !CustomCharacterUtil.isDabura(entity) && !CustomCharacterUtil.isModuloYuji(entity)) return;
        if (!(entity instanceof LivingEntity living)) return;
        // Scrolling is ignored during a domain expansion, while stunned, and in spectator mode.
        AttributeInstance dt = living.m_21051_(JujutsuKaisenModAttributes.DOMAINTICK.get());
        // The domain block needs both conditions: a DOMAINTICK value within 1..46 and the
        // DOMAINEXPANTION effect. Either one alone does not stop scrolling.
        boolean inDomain = dt != null && dt.m_22135_() >= 1d && dt.m_22135_() <= 46d && living.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get());
        if (inDomain) return;
        if (living.m_21023_(JujutsuKaisenModMobEffects.STUN.get())
            || living.m_21023_(JujutsuKaisenModMobEffects.ORIGINOF_CURSED_ENERGY.get())) return;
        if (MixinUtil.isSpectator(entity)) return;
        Optional<JujutsuKaisenModVariables.PlayerVariables> opt = living
            .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (opt.isEmpty()) return;
        double tn = opt.get().Technique_Number;
        // An invalid stored slot is reset to 1 without taking a step, and the original procedure
        // is still cancelled.
        if (!validSlot(entity, tn)) {
            opt.get().Technique_Number = 1.0;
            opt.get().syncPlayerVariables(entity);
            ci.cancel();
            return;
        }
// The boolean from entity.m_6144_() is passed as down, so when it is true the cycle steps
// backward.
opt.get().Technique_Number = nextUnlocked(entity, tn, entity.m_6144_());
        opt.get().syncPlayerVariables(entity);
        ci.cancel();
    }

    /** Advance past locked slots so scrolling only lands on skills the character actually has. */
    private static double nextUnlocked(Entity entity, double tn, boolean down) {
        // Nine steps is the largest top slot, so any character's whole range is walked before
        // giving up. Example: Uraume at 3 with only slots 1 and 3 unlocked tries 4, 5, 6 and 7,
        // then returns 1. If nothing is unlocked, the result is 1.
        for (int i = 0; i < 9; i++) {
            tn = nextSlot(entity, tn, down);
            if (slotUnlocked(entity, tn)) return tn;
        }
        return 1.0;
    }
}
