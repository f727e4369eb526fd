package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.config.ConfigBridge;
import com.Lansano.jujutsu_origins.procedures.UraumeDomainProcedure;
import com.Lansano.jujutsu_origins.procedures.UraumeFrostCalmProcedure;
import com.Lansano.jujutsu_origins.procedures.UraumeIceSpearProcedure;
import com.Lansano.jujutsu_origins.procedures.UraumeIcefallProcedure;
import com.Lansano.jujutsu_origins.procedures.UraumeMeteorProcedure;
import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;
import com.Lansano.jujutsu_origins.utils.UraumeSkillsUtil;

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
 * Adds Uraume's custom techniques to the TECHNIQUE_START key handler. Runs
 * after the original procedure and, for slots 3-7, starts our own custom
 * system.
 *
 * <p>Per-tier flow:
 * <ul>
 *   <li>Tiers 3/4/5/6/7: deduct the slot's CE cost, fire the matching
 *       procedure, grant the matching advancement.</li>
 *   <li>Tier 7 (Domain): close an already-open domain instead of starting.</li>
 * </ul>
 *
 * <p>Only fires for Uraume. Other slots are left to the original procedure.
 */
@Mixin(value = Tecnique_Start_key_PushProcedure.class, remap = false)
public class UraumeChargeMixin {

    /**
     * Runs at TAIL and cannot cancel, so the original procedure has already handled the key for
     * every slot. This adds Uraume's behaviour on top of it.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$uraumeCharge(
            LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {
        if (entity == null) return;
        if (world.m_5776_()) return;
        if (!CustomCharacterUtil.isUraume(entity)) return;
        // Stops when m_6084_() is false, so no gate, cost or procedure runs for such an entity.
        if (!(entity instanceof LivingEntity le) || !le.m_6084_()) return;

        // Master gate for the whole custom-techniques system.
        if (!ConfigBridge.customTechniquesEnabled(world)) {
            if (entity instanceof Player p) {
                p.m_5661_(Component.m_237113_("Custom techniques are disabled (gamerule jjoCustomTechniquesEnabled)"), true);
            }
            return;
        }

        Optional<JujutsuKaisenModVariables.PlayerVariables> opt = le.getCapability(
                JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (opt.isEmpty()) return;
        double tn = opt.get().Technique_Number;
        // Our custom flow owns Uraume's skills in slots 3-6 (Ice Spear,
        // Frost Calm, Icefall, Meteor) plus the Domain in slot 7.
        if (tn != 3.0 && tn != 4.0 && tn != 5.0 && tn != 6.0 && tn != 7.0) return;

        // Read once and reused by the cooldown and CE gates. The level gate uses m_7500_()
        // separately.
        boolean creative = SkillAnim.isCreative(entity);

        // Toggle-in-progress? Let it run.
        if (UraumeIceSpearProcedure.isActive(entity)) return;
        if (UraumeFrostCalmProcedure.isActive(entity)) return;
        if (UraumeIcefallProcedure.isActive(entity)) return;
        if (UraumeMeteorProcedure.isActive(entity)) return;

        // Domain slot: pressing the key while the domain is already active just
        // closes it.
        if (tn == 7.0 && UraumeDomainProcedure.isActive(entity)) {
            // Closing returns before the level, cooldown and CE gates, so closing is never blocked
            // and never charged.
            UraumeDomainProcedure.close(le);
            return;
        }

        // Level gate. Creative players pass.
        if (entity instanceof Player pl && !pl.m_7500_()) {
            if (!UraumeSkillsUtil.meetsLevel(le, tn)) {
                String nm = UraumeSkillsUtil.nameForSlot(tn);
                pl.m_5661_(Component.m_237110_(
                        "msg.jujutsu_origins.custom_locked",
                        (int) UraumeSkillsUtil.requiredLevel(tn),
                        nm != null ? nm : ""), true);
                return;
            }
            // Domain itself has a training prerequisite.
            if (tn == 7.0 && !UraumeSkillsUtil.hasBaseDomainTraining(le)) {
                pl.m_5661_(Component.m_237115_("msg.jujutsu_origins.domain_training_locked"), true);
                return;
            }
        }

        // Cooldown / burnout gate (skipped in creative)
        if (!creative
                && (le.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get())
                    || le.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUE_BURNOUT.get()))) {
            if (entity instanceof Player pl)
                pl.m_5661_(Component.m_237115_("announce.cooltime"), true);
            return;
        }

        // CE gate + deduct (skipped in creative)
        double cost = UraumeSkillsUtil.costForSlot(tn);
        if (!creative) {
            AttributeInstance ceAttr = le.m_21051_(
                    JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
            // A missing CE attribute counts as 0, so any positive cost fails the check. A cost of
            // 0 or less passes without deducting anything.
            double ce = ceAttr != null ? ceAttr.m_22135_() : 0;
            if (ce < cost) {
                if (entity instanceof Player pl)
                    pl.m_5661_(Component.m_237115_("announce.ce"), true);
                return;
            }
            // With 100 CE and a cost of 60, CE becomes 40. The deduction happens before the
            // procedure starts, so a start that fails does not refund it.
            if (ceAttr != null) ceAttr.m_22100_(ce - cost);
        } else {
            // Creative: clear any lingering technique cooldown.
            le.m_21195_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get());
        }

        // Kick off the appropriate hold procedure + advancement.
        if (tn == 3.0) {
            UraumeIceSpearProcedure.start(world, entity);
            if (entity instanceof ServerPlayer sp) UraumeSkillsUtil.grantSpearAdvancement(sp);
        } else if (tn == 4.0) {
            UraumeFrostCalmProcedure.start(world, entity);
            if (entity instanceof ServerPlayer sp) UraumeSkillsUtil.grantCalmAdvancement(sp);
        } else if (tn == 6.0) {
            UraumeMeteorProcedure.start(world, entity);
            if (entity instanceof ServerPlayer sp) UraumeSkillsUtil.grantMeteorAdvancement(sp);
        } else if (tn == 7.0) {
            UraumeDomainProcedure.start(world, entity);
            if (entity instanceof ServerPlayer sp) UraumeSkillsUtil.grantDomainAdvancement(sp);
        } else {
            UraumeIcefallProcedure.start(world, entity);
            if (entity instanceof ServerPlayer sp) UraumeSkillsUtil.grantFallAdvancement(sp);
        }

        // Sync once, after the start and any advancement.
        opt.get().syncPlayerVariables(entity);
    }
}
