/*
 * Starts Dabura's custom skills after the original start-key procedure has run. Gates are checked
 * in a fixed order: config, slot, domain toggle, busy channel, level and training, cooldown, then
 * cursed energy. The cost is deducted before the slot's start method is called, and it is refunded
 * when no skill actually starts. Only a successful start reaches the advancement grant and the
 * capability sync at the end.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.config.ConfigBridge;
import com.Lansano.jujutsu_origins.procedures.DaburaDarknessProcedure;
import com.Lansano.jujutsu_origins.procedures.DaburaDomainProcedure;
import com.Lansano.jujutsu_origins.procedures.DaburaHardLightProcedure;
import com.Lansano.jujutsu_origins.procedures.DaburaHugeBeamProcedure;
import com.Lansano.jujutsu_origins.procedures.DaburaLightBeamProcedure;
import com.Lansano.jujutsu_origins.procedures.DaburaLightspeedProcedure;
import com.Lansano.jujutsu_origins.procedures.DaburaMaliciousLightProcedure;
import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;
import com.Lansano.jujutsu_origins.utils.DaburaSkillsUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import java.util.Optional;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.Tecnique_Start_key_PushProcedure;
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

/**
 * Starts Dabura's custom skills when the technique start key is pushed: checks level, training,
 * cooldown and cursed energy, pays the cost and starts the skill for the selected slot.
 * Usage: Server-side TAIL injection on Tecnique_Start_key_PushProcedure.
 */
@Mixin(value = Tecnique_Start_key_PushProcedure.class, remap = false)
public class DaburaChargeMixin {

    /**
     * The injection sits at TAIL, so the original procedure has already run for every slot. This
     * method only adds behaviour on top of it.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$daburaCharge(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (world.m_5776_()) return;
        if (!CustomCharacterUtil.isDabura(entity)) return;
        // Dead or non-living entities are skipped, since le.m_6084_() must be true.
        if (!(entity instanceof LivingEntity le) || !le.m_6084_()) return;
        // With the config gate off, players only receive a message. Unlike the release mixin, this
        // path does not reset the skill state.
        if (!ConfigBridge.customTechniquesEnabled(world)) {
            if (entity instanceof Player p) p.m_5661_(Component.m_237113_(
                "Custom techniques are disabled (gamerule jjoCustomTechniquesEnabled)"), true);
            return;
        }
        Optional<JujutsuKaisenModVariables.PlayerVariables> opt = le
            .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (opt.isEmpty()) return;
        double tn = opt.get().Technique_Number;
        // Slots that DaburaSkillsUtil does not treat as custom get nothing beyond the original
        // procedure's behaviour.
        if (!DaburaSkillsUtil.isCustomSlot(tn)) return;
        boolean creative = SkillAnim.isCreative(entity);
        // Pushing the domain slot while the domain is active closes it.
        if (tn == 9.0 && DaburaDomainProcedure.isActive(entity)) {
            if (entity instanceof LivingEntity liver)
                DaburaDomainProcedure.close(liver);
            return;
        }
        // One channel at a time: ignore the push while another skill or an unopened domain is active.
        if (DaburaLightBeamProcedure.isActive(entity) || DaburaMaliciousLightProcedure.isActive(entity) || DaburaHardLightProcedure.isActive(entity)
            || DaburaLightspeedProcedure.isActive(entity) || DaburaHugeBeamProcedure.isActive(entity) || DaburaDarknessProcedure.isActive(entity)
            || (DaburaDomainProcedure.isActive(entity) && !DaburaDomainProcedure.isOpen(entity))) return;
        // Players for whom p.m_7500_() is false need the slot's required level. The message
        // carries that level as an int plus the slot name, or an empty string when nameForSlot
        // returns null. Non-player living entities skip this check and both training checks.
        if (entity instanceof Player p && !p.m_7500_() && !DaburaSkillsUtil.meetsLevel(le, tn)) {
            String nm = DaburaSkillsUtil.nameForSlot(tn);
            p.m_5661_(Component.m_237110_(
                "msg.jujutsu_origins.custom_locked",
                new Object[]{(int) DaburaSkillsUtil.requiredLevel(tn),
                nm != null ? nm : ""}), true);
            return;
        }
        // Slot 9 also needs base domain training, and slot 8 needs reverse training. Both checks
        // apply only to players for whom p.m_7500_() is false.
        if (tn == 9.0 && entity instanceof Player p && !p.m_7500_()
                && !DaburaSkillsUtil.hasBaseDomainTraining(le)) {
            p.m_5661_(Component
                .m_237115_("msg.jujutsu_origins.domain_training_locked"), true);
            return;
        }
        if (tn == 8.0 && entity instanceof Player p && !p.m_7500_()
                && !DaburaSkillsUtil.hasReverseTraining(le)) {
            p.m_5661_(Component
                .m_237115_("msg.jujutsu_origins.reverse_training_locked"), true);
            return;
        }
        // Cooldown gate.
        if (!creative && (le.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get())
                || le.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUE_BURNOUT.get()))) {
            if (entity instanceof Player p)
                p.m_5661_(Component.m_237115_("announce.cooltime"), true);
            return;
        }
        // The same costForSlot value is what DaburaCostMixin writes into the COST attribute.
        double cost = DaburaSkillsUtil.costForSlot(tn);
        if (!creative) {
            AttributeInstance ceAttr = le.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
            // A missing attribute counts as 0 cursed energy, so any positive cost is refused.
            // Example: ce 100 with cost 30 passes and writes 70 via m_22100_.
            double ce = ceAttr != null ? ceAttr.m_22135_() : 0;
            if (ce < cost) {
                if (entity instanceof Player p)
                    p.m_5661_(Component.m_237115_("announce.ce"), true);
                return;
            }
            if (ceAttr != null) ceAttr.m_22100_(ce - cost);
        } else {
            // Creative entities pay nothing; instead, the CURSED_TECHNIQUECOOLTIME effect is
            // passed to le.m_21195_.
            le.m_21195_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get());
        }
        // Slots 3, 4, 5, 7, 8 and 9 start unconditionally. Slot 6 adds the cost back via m_22115_
        // and returns if DaburaLightspeedProcedure.start reports false. Any other slot that passed
        // isCustomSlot gets the same refund and return, with no advancement and no sync.
        if (tn == 3.0) DaburaLightBeamProcedure.start(world, entity);
        else if (tn == 4.0) DaburaMaliciousLightProcedure.start(world, entity);
        else if (tn == 5.0) DaburaHardLightProcedure.start(world, entity);
        else if (tn == 7.0) DaburaHugeBeamProcedure.start(world, entity);
        else if (tn == 8.0) DaburaDarknessProcedure.start(world, entity);
        else if (tn == 6.0) {
            // Lightspeed may fail to start — refund the cost and bail
            if (!DaburaLightspeedProcedure.start(world, entity)) { if (!creative) { AttributeInstance refund = le.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get()); if (refund != null) refund.m_22100_(refund.m_22115_() + cost); } return; }
        }
        else if (tn == 9.0) DaburaDomainProcedure.start(world, entity);
        else { if (!creative) { AttributeInstance refund = le.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get()); if (refund != null) refund.m_22100_(refund.m_22115_() + cost); } return; }
        // Reached only after a skill has started. Only a ServerPlayer receives the per-slot
        // advancement.
        if (entity instanceof ServerPlayer sp) DaburaSkillsUtil.grantSlotAdvancement(sp, tn);
        // Every early return above skips this sync.
        opt.get().syncPlayerVariables(entity);
    }
}
