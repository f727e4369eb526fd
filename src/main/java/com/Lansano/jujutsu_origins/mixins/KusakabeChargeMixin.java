/*
 * Runs after the base technique-start key handler and starts Kusakabe's own techniques for slots
 * 3, 4 and 5, read from the player-variables capability. Both paths check in the same order: no
 * Kusakabe technique or simple domain already active, then level, cooldown effects, and finally
 * cursed energy. Energy is deducted and the technique started only after every check passes, so a
 * refused cast costs nothing. The creative flag from SkillAnim.isCreative skips cooldown and
 * energy checks and clears two cooldown effects instead.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.config.ConfigBridge;
import com.Lansano.jujutsu_origins.procedures.KusakabeBattoProcedure;
import com.Lansano.jujutsu_origins.procedures.KusakabeEveningMoonProcedure;
import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;
import com.Lansano.jujutsu_origins.utils.KusakabeSkillsUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import java.util.Optional;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.Tecnique_Start_key_PushProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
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
 * Intercepts JJK's {@code Tecnique_Start_key_PushProcedure#execute} TAIL and routes
 * Kusakabe's slots:
 * <ul>
 *   <li>Slot 3 → Simple Domain (via {@link #startDomain})</li>
 *   <li>Slot 4 → Batto</li>
 *   <li>Slot 5 → Evening Moon</li>
 * </ul>
 */
@Mixin(value = Tecnique_Start_key_PushProcedure.class, remap = false)
public class KusakabeChargeMixin {
    /**
     * Energy that startDomain takes; it equals the 100 KusakabeCostMixin writes into COST for slot
     * 3, but the two values are kept separately.
     */
    private static final double DOMAIN_COST = 100;

    /**
     * TAIL means the base procedure has already run for every character, so this hook only adds
     * behaviour and returns early for anything that is not a Kusakabe living entity with the
     * capability.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$kusakabeCharge(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (world.m_5776_()) return;
        if (!CustomCharacterUtil.isKusakabe(entity)) return;
        if (!(entity instanceof LivingEntity le) || !le.m_6084_()) return;

        // Gate the custom techniques behind the gamerule.
        if (!ConfigBridge.customTechniquesEnabled(world)) {
            if (entity instanceof Player p) p.m_5661_(Component.m_237113_("Custom techniques are disabled (gamerule jjoCustomTechniquesEnabled)"), true);
            return;
        }

        Optional<JujutsuKaisenModVariables.PlayerVariables> opt = le.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (opt.isEmpty()) return;

        // Technique_Number is a double, so the slot tests are exact: 3.0 opens the domain, 4.0 and
        // 5.0 continue, and any other value returns.
        double tn = opt.get().Technique_Number;
        boolean creative = SkillAnim.isCreative(entity);

        if (tn == 3) {
            startDomain(world, entity, le, opt.get(), creative);
            return;
        }
        if (tn != 4 && tn != 5) return;

        // Ignore while a technique or the simple domain is already active
        if (KusakabeBattoProcedure.isActive(entity) || KusakabeEveningMoonProcedure.isActive(entity)) return;
        // startDomain sets this flag, so Batto and Evening Moon cannot start while a simple domain
        // cast is running.
        if (le.getPersistentData().m_128471_("use_simple_domain")) return;

        if (entity instanceof Player p) {
            // The level gate is bypassed by p.m_7500_(), a separate check from the creative flag
            // that governs cost and cooldown. The level is cast to int for the message, and a null
            // slot name becomes an empty string.
            if (!p.m_7500_() && !KusakabeSkillsUtil.meetsLevel(le, tn)) {
                String nm = KusakabeSkillsUtil.nameForSlot(tn);
                p.m_5661_(Component.m_237110_("msg.jujutsu_origins.custom_locked", (int) KusakabeSkillsUtil.requiredLevel(tn), nm != null ? nm : ""), true);
                return;
            }
        }

        if (!creative && (le.m_21023_(JujutsuKaisenModMobEffects.SIMPLEDOMAINCOOLTIME.get())
                || le.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get())
                || le.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUE_BURNOUT.get()))) {
            if (entity instanceof Player p) p.m_5661_(Component.m_237115_("announce.cooltime"), true);
            return;
        }

        double cost = KusakabeSkillsUtil.costForSlot(tn);
        if (!creative) {
            AttributeInstance ceAttr = le.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
            double ce = ceAttr != null ? ceAttr.m_22135_() : 0;
            // For example, with ce at 250 and a cost of 150, 100 is written back. A missing
            // attribute counts as 0, so any positive cost is refused.
            if (ce < cost) {
                if (entity instanceof Player p) p.m_5661_(Component.m_237115_("announce.ce"), true);
                return;
            }
            if (ceAttr != null) ceAttr.m_22100_(ce - cost);
        } else {
            // Creative casts pay nothing and clear two cooldown effects; burnout is left in place.
            le.m_21195_(JujutsuKaisenModMobEffects.SIMPLEDOMAINCOOLTIME.get());
            le.m_21195_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get());
        }

        if (tn == 4) {
            KusakabeBattoProcedure.start(world, entity);
            if (entity instanceof ServerPlayer sp) KusakabeSkillsUtil.grantBattoAdvancement(sp);
        } else {
            KusakabeEveningMoonProcedure.start(world, entity);
            if (entity instanceof ServerPlayer sp) KusakabeSkillsUtil.grantEveningAdvancement(sp);
        }
        // Sync runs only after a successful start, because every refused path has already
        // returned.
        opt.get().syncPlayerVariables(entity);
    }

    /**
     * Slot-3 path with the same checks in the same order, using DOMAIN_COST. It passes slot 3 to
     * meetsLevel, while its refusal message shows a fixed 10 and the name Simple Domain.
     */
    private static void startDomain(LevelAccessor world, Entity entity, LivingEntity le,
                                     JujutsuKaisenModVariables.PlayerVariables vars, boolean creative) {
        // Re-entry guard: the flag is set near the end of a successful cast, so pressing again
        // during the domain does nothing.
        if (le.getPersistentData().m_128471_("use_simple_domain")) return;
        if (KusakabeBattoProcedure.isActive(entity) || KusakabeEveningMoonProcedure.isActive(entity)) return;

        if (entity instanceof Player p) {
            if (!p.m_7500_() && !KusakabeSkillsUtil.meetsLevel(le, 3)) {
                p.m_5661_(Component.m_237110_("msg.jujutsu_origins.custom_locked", 10, "Simple Domain"), true);
                return;
            }
        }

        if (!creative && (le.m_21023_(JujutsuKaisenModMobEffects.SIMPLEDOMAINCOOLTIME.get())
                || le.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get())
                || le.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUE_BURNOUT.get()))) {
            if (entity instanceof Player p) p.m_5661_(Component.m_237115_("announce.cooltime"), true);
            return;
        }

        if (!creative) {
            AttributeInstance ceAttr = le.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
            double ce = ceAttr != null ? ceAttr.m_22135_() : 0;
            if (ce < DOMAIN_COST) {
                if (entity instanceof Player p) p.m_5661_(Component.m_237115_("announce.ce"), true);
                return;
            }
            // For example, 120 energy leaves 20, while 90 is refused with nothing deducted.
            if (ceAttr != null) ceAttr.m_22100_(ce - DOMAIN_COST);
        } else {
            le.m_21195_(JujutsuKaisenModMobEffects.SIMPLEDOMAINCOOLTIME.get());
            le.m_21195_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get());
        }

        // Domain state is written only after every check and the payment have passed;
        // use_simple_domain is the flag the guards in both methods read.
        le.getPersistentData().m_128347_("skill", 3105);
        le.getPersistentData().m_128379_("use_simple_domain", true);
        le.getPersistentData().m_128347_("Simple_dm_tick", 0);
        // Reset per-cast close/voice flags so each new domain cycle starts fresh.
        le.getPersistentData().m_128347_("simple_domain_close", 0);
        le.getPersistentData().m_128347_("simple_domain_voiced", 0);
        // Clear any leftover hit names from the previous cast.
        le.getPersistentData().m_128359_("domain_hit_list", "");
        try {
            AttributeInstance hp = le.m_21051_(JujutsuKaisenModAttributes.SIMPLEDOMAINHP.get());
            if (hp != null) hp.m_22100_(80);
        } catch (Exception ignored) {}

        // Two vanilla effects for 100 ticks at amplifiers 2 and 1, neither ambient nor showing
        // particles.
        le.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 2, false, false));
        le.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 100, 1, false, false));
        KusakabeSkillsUtil.giveTempKatana(le);
        // This 40-tick effect is one of the three cooldowns checked above, so another cast within
        // 40 ticks is refused.
        if (!creative) le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), 40, 0, false, false));
        le.m_21011_(InteractionHand.MAIN_HAND, true);

        if (entity instanceof ServerPlayer sp) KusakabeSkillsUtil.grantDomainAdvancements(sp);
        // The animation needs a ServerLevel; with any other LevelAccessor it is skipped, but the
        // cast still counts.
        if (world instanceof ServerLevel sl) SkillAnim.playAnimation(sl, entity, "simple_domain");
        vars.syncPlayerVariables(entity);
    }
}
