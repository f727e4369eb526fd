/*
 * Takes over TechniquenanamichargeProcedure.execute for Nanami when Technique_Number is 6 and runs
 * the ratio combo in its place. A press first resets a combo older than 200 ticks. It then checks
 * cooltime and burnout, the level of non-creative players, and cursed energy. On success it
 * deducts COMBO_COST, calls NanamiRatioComboProcedure.execute, sets TECHNIQUENUMBER to
 * COMBO_ACTIVE_TN, syncs and grants the advancement. On the client, for other characters or slots,
 * or without a capability, the original procedure runs unchanged; past those checks every path
 * cancels it.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.procedures.NanamiRatioComboProcedure;
import com.Lansano.jujutsu_origins.utils.NanamiSkillsUtil;

import java.util.Optional;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.TechniquenanamichargeProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TechniquenanamichargeProcedure.class, remap = false)
public class NanamiChargeMixin {

    @SuppressWarnings("UnresolvedMixinReference")
    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jujutsuOrigins$nanamiCharge(LevelAccessor world, double x, double y, double z,
                                                    Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (world.m_5776_()) return; // server only — single authoritative execution
        if (!NanamiSkillsUtil.isNanami(entity)) return; // Nanami only
        if (!(entity instanceof LivingEntity le)) return;

        Optional<JujutsuKaisenModVariables.PlayerVariables> opt =
                le.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (opt.isEmpty()) return;

        /* If ratio combo is already active, expire stale walls, charge per-press otherwise. */
        if (opt.get().Technique_Number != 6.0) return; // 6=Ratio
        if (NanamiRatioComboProcedure.isActive(entity)) {
            // Age is the current game time minus the tick stored under nanami_combo_wall. With a
            // wall at tick 1000, a press at 1150 gives 150, which is within 200, so the press is
            // swallowed; a press at 1250 gives 250, so the combo is reset.
            long age = entity.m_9236_().m_46467_()
                    - entity.getPersistentData().m_128454_("nanami_combo_wall");
            if (age <= 200) { ci.cancel(); return; } // 10s, wall still holding
            /* stale combo: reset the combo flags and technique number */
            entity.getPersistentData().m_128379_("nanami_combo_active", false);
            entity.getPersistentData().m_128405_("nanami_combo_mode", 0);
            AttributeInstance tnAttr0 = le.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
            if (tnAttr0 != null) {
                // A failure while zeroing is swallowed, so the reset still goes on to the gates
                // below.
                try { tnAttr0.m_22100_(0); } catch (Exception ignored) {}
            }
        }

        /* block re-trigger while cooling down or in burnout */
        if (le.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get())
                || le.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUE_BURNOUT.get())) {
            if (entity instanceof Player p) p.m_5661_(Component.m_237115_("announce.cooltime"), true);
            // Cancelling on a blocked press keeps the original charge procedure from running in
            // its place.
            ci.cancel();
            return;
        }

        /* gate on Nanami progression level in survival; creative bypasses */
        if (entity instanceof Player p && !p.m_7500_()
                && !NanamiSkillsUtil.meetsLevelRequirement(le)) {
            p.m_5661_(Component.m_237115_("msg.jujutsu_origins.nanami_skills_locked"), true);
            ci.cancel();
            return;
        }

        /* CE cost (150) + combo start + technique number to 67 + sync */
        AttributeInstance ceAttr = le.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
        // A missing cursed-energy attribute counts as 0, so the cost check treats it as having no
        // energy.
        double ce = ceAttr != null ? ceAttr.m_22135_() : 0;
        if (ce < NanamiSkillsUtil.COMBO_COST) {
            if (entity instanceof Player p) p.m_5661_(Component.m_237115_("announce.ce"), true);
            ci.cancel();
            return;
        }
        // Energy is deducted only after the cost check passes and before the combo starts, so a
        // rejected press costs nothing.
        if (ceAttr != null) ceAttr.m_22100_(ce - NanamiSkillsUtil.COMBO_COST);

        NanamiRatioComboProcedure.execute(world, x, y, z, entity);

        AttributeInstance tnAttr = le.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
        if (tnAttr != null) tnAttr.m_22100_(NanamiSkillsUtil.COMBO_ACTIVE_TN);

        // The sync runs after the combo has started and TECHNIQUENUMBER has been changed, so the
        // client receives the updated state.
        opt.get().syncPlayerVariables(entity);

        /* progression advancement for the combo */
        if (entity instanceof ServerPlayer sp) NanamiSkillsUtil.grantComboAdvancement(sp);

        // This final cancel stops the original procedure from also running after the combo has
        // started.
        ci.cancel();
    }
}
