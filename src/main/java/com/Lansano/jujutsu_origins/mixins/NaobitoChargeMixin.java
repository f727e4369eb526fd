/*
 * Takes over the Naobito charge procedure on the server for slots 6, 7 and 8. Once past the slot
 * check, every path cancels the original, whether it refuses or starts a skill. The gates run in
 * this order: cooltime or burnout, then level, then CE. A refusal shows players an action-bar
 * message. CE is deducted before the skill starts, and then the active id, the sync and the
 * advancement follow. Other slots fall through to JJK's own logic.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.procedures.NaobitoCrushComboProcedure;
import com.Lansano.jujutsu_origins.procedures.NaobitoCrushWithSpeedProcedure;
import com.Lansano.jujutsu_origins.procedures.NaobitoSpeedOutputProcedure;
import com.Lansano.jujutsu_origins.utils.MixinUtil;
import com.Lansano.jujutsu_origins.utils.NaobitoSkillsUtil;

import java.util.Optional;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.TechniqueNaobitoChargeProcedure;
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
 * For Naobito on slots 6-8, replaces JJK's charge procedure: blocks while cooltime or
 * burnout is active or (outside creative) the level requirement is not met, pays the
 * slot's CE cost, starts the slot's skill (6 = crush with speed, 7 = crush combo,
 * 8 = 24FPS speed output hold), sets the active technique number, grants the slot's
 * advancement and cancels the original.
 */
@Mixin(value = TechniqueNaobitoChargeProcedure.class, remap = false)
public class NaobitoChargeMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jujutsuOrigins$naobitoCharge(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        // On the client, nothing is intercepted and the original procedure runs unchanged.
        if (world.m_5776_()) return;
        if (!NaobitoSkillsUtil.isNaobito(entity)) return;

        if (entity instanceof LivingEntity living) {
            Optional<JujutsuKaisenModVariables.PlayerVariables> opt = living.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
            if (opt.isEmpty()) return;
            double tn = opt.get().Technique_Number;
            // Slots 1 to 5, and any other value, fall through to JJK's own charge logic.
            if (tn != 6.0D && tn != 7.0D && tn != 8.0D) return;

            // Cooltime/burnout -> block.
            if (living.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get())
                    || living.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUE_BURNOUT.get())) {
                // Only players get the message; other living entities are blocked silently.
                if (entity instanceof Player p) {
                    p.m_5661_(Component
                            .m_237115_("announce.cooltime"), true);
                }
                // Cancel before returning so the original procedure cannot start the technique
                // anyway.
                ci.cancel();
                return;
            }

            // Level requirement; creative bypasses.
            if (entity instanceof Player pl
                    && !pl.m_7500_()
                    && !NaobitoSkillsUtil.meetsLevelRequirement(living)) {
                pl.m_5661_(Component
                        .m_237115_("msg.jujutsu_origins.naobito_skills_locked"), true);
                ci.cancel();
                return;
            }

            // Cost gate at activation: not enough CE -> nothing starts.
            double cost = NaobitoSkillsUtil.costForCurrentSlot(living);
            AttributeInstance ceAttr = living.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
            // A missing CE attribute counts as 0, so any positive cost blocks. A cost of 0 still
            // passes, because 0 < 0 is false.
            double ce = ceAttr != null ? ceAttr.m_22135_() : 0D;
            if (ce < cost) {
                if (entity instanceof Player p) {
                    p.m_5661_(Component
                            .m_237115_("announce.ce"), true);
                }
                ci.cancel();
                return;
            }
            // CE is paid on every accepted press, including when the skill below is already active
            // and is not started again.
            if (ceAttr != null) ceAttr.m_22100_(ce - cost);

            double x = entity.m_20185_(), y = entity.m_20186_(), z = entity.m_20189_();

            if (tn == 6.0D) {
                // A crush that is already running is not restarted.
                if (!NaobitoCrushWithSpeedProcedure.isActive(entity)) {
                    NaobitoCrushWithSpeedProcedure.execute(world, x, y, z, entity);
                }
            } else if (tn == 7.0D) {
                if (!NaobitoCrushComboProcedure.isActive(entity)) {
                    NaobitoCrushComboProcedure.execute(world, x, y, z, entity);
                }
            } else {
                // Start the speed output only on the first press of a hold.
                boolean wasHolding =
                        entity.getPersistentData().m_128471_("naobito_pct_holding");
                // The flag is set on every press and cleared by the active mixin on release.
                // Because wasHolding is read first, only the first press of a hold can start the
                // output.
                entity.getPersistentData().m_128379_("naobito_pct_holding", true);
                if (!wasHolding && !NaobitoSpeedOutputProcedure.isActive(entity)) {
                    NaobitoSpeedOutputProcedure.execute(world, entity);
                }
            }
            // Maps the slot to the id written into TECHNIQUENUMBER. A result of 0 or below is not
            // written.
            double activeTn = NaobitoSkillsUtil.techniqueNumberForSlot(tn);
            if (activeTn > 0.0D) {
                AttributeInstance taAttr = living.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
                if (taAttr != null) taAttr.m_22100_(activeTn);
            }
            // Syncs the capability to the client after the skill has started.
            opt.get().syncPlayerVariables(entity);
            // Advancements need a ServerPlayer. Since tn is 6, 7 or 8 here, the else branch is
            // always slot 8.
            if (entity instanceof ServerPlayer sp) {
                if (tn == 6.0D) NaobitoSkillsUtil.grantCrushAdvancement(sp);
                else if (tn == 7.0D) NaobitoSkillsUtil.grantAfterimageAdvancement(sp);
                else NaobitoSkillsUtil.grantBarrageAdvancement(sp);
            }
            ci.cancel();
            // Cancelling only marks the callback, so this debug line still logs the slot and its
            // mapped id.
            MixinUtil.debug("NaobitoCharge",
                    "started tn=" + (int) tn + " (active id " + (int) activeTn + ")");
        }
    }
}
