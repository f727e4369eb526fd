/*
 * Logs, for a standalone Sukuna only, one diagnostic line each time the Sukuna charge procedure
 * runs on the server. It runs just before the procedure's body and does not cancel it. The
 * injected method gathers the player-variable slot and name, the CHARACTERNUMBER,
 * CURSEDENERGYVALUE and COST attributes, the burnout and domain effects, two advancements, the
 * MaxkeyProcedure result and the quest domain rule. It then prints them all on one line to
 * standard output. Each lookup has its own fallback, so one failing value does not hide the
 * others.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.StandaloneSukunaUtil;

import java.util.Optional;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.MaxkeyProcedure;
import net.mcreator.jujutsukaisen.procedures.QuestDomainRuleProcedure;
import net.mcreator.jujutsukaisen.procedures.TechniquesukunachargeProcedure;
import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Diagnostic: at the head of TechniquesukunachargeProcedure.execute,
 * print the gates the procedure checks (character, slot, name, effects,
 * advancements, energy, cost, quest rule) for a standalone Sukuna.
 */
@Mixin(value = TechniquesukunachargeProcedure.class, remap = false)
public class SukunaDomainTraceMixin {

    /**
     * Runs at HEAD, so the printed values are what the procedure sees on entry; no cancel is
     * issued, so the stock code continues unchanged.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void jujutsuOrigins$domainTrace(LevelAccessor world, Entity entity, CallbackInfo ci) {
        // Skips client-side calls so each charge attempt is traced once, from the server.
        if (entity == null || world.m_5776_()) {
            return;
        }
        if (!StandaloneSukunaUtil.isStandalone(entity)) {
            return; // only trace standalone Sukuna
        }
        // The pattern variable is needed for the capability, attribute and effect reads below; a
        // non-living entity prints nothing.
        if (!(entity instanceof LivingEntity le)) {
            return;
        }
        try {
            // An absent capability leaves slot as NaN and name as "<null>", which the log shows
            // literally, so NaN marks a missing value, not a real slot.
            Optional<JujutsuKaisenModVariables.PlayerVariables> opt = le
                    .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
            double tnCap = opt.isPresent() ? opt.get().Technique_Number : Double.NaN;
            String name = (opt.isPresent() && opt.get().Technique_Name != null) ? opt.get().Technique_Name : "<null>";
            // want stays "?" if resolving the translation key throws, and nameMatch then compares
            // against "?".
            String want = "?";
            try {
                want = Component.m_237115_("translation.ct.11_number.4").getString();
            } catch (Exception ex) {
            }

            AttributeInstance cnA = le.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
            double cn = cnA != null ? cnA.m_22135_() : Double.NaN;

            double max = Double.NaN;
            try {
                // The slot was read before this call, so if a mixin on MaxkeyProcedure rewrites
                // Technique_Number, the printed slot shows the value from before that change. A
                // throw leaves max as NaN.
                max = MaxkeyProcedure.execute(entity);
            } catch (Exception ex) {
            }

            boolean burnout = le.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUE_BURNOUT.get());
            boolean domActive = le.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get());

            // Both stay false for non-player entities and when an advancement id is not
            // registered; a throw partway through leaves the remaining flag false.
            boolean domAdv = false, bar5 = false;
            if (entity instanceof ServerPlayer sp) {
                try {
                    Advancement domainAdvancement = sp.f_8924_.m_129889_()
                            .m_136041_(new ResourceLocation("jujutsu_kaisen", "domainexpansionadvancement"));
                    domAdv = domainAdvancement != null
                            && sp.m_8960_().m_135996_(domainAdvancement).m_8193_();
                    Advancement barrierAdvancement = sp.f_8924_.m_129889_()
                            .m_136041_(new ResourceLocation("jujutsu_kaisen", "barriertechnique_5"));
                    bar5 = barrierAdvancement != null
                            && sp.m_8960_().m_135996_(barrierAdvancement).m_8193_();
                } catch (Exception ex) {
                }
            }

            AttributeInstance ceA = le.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
            AttributeInstance costA = le.m_21051_(JujutsuKaisenModAttributes.COST.get());
            double ce = ceA != null ? ceA.m_22135_() : Double.NaN;
            double cost = costA != null ? costA.m_22135_() : Double.NaN;

            boolean quest = false;
            try {
                // A throw here logs quest=false, which cannot be told apart from the rule simply
                // failing.
                quest = QuestDomainRuleProcedure.execute(world, entity);
            } catch (Exception ex) {
            }

            System.out.println("[Origins][DomainTrace] char=" + cn + " slot=" + tnCap + " max=" + max
                    + " nameMatch=" + name.equals(want) + " name=[" + name + "]"
                    + " noBurnout=" + !burnout + " noActiveDomain=" + !domActive
                    + " domAdv=" + domAdv + " barrier5=" + bar5
                    + " ce=" + ce + " cost=" + cost + " quest=" + quest);
        } catch (Exception t) {
            // The outer catch prints the exception instead of letting it propagate into the
            // procedure call.
            System.out.println("[Origins][DomainTrace] error: " + t);
        }
    }
}
