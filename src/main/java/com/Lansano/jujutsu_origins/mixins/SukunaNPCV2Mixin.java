package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.procedures.SukunaDismantleV2Procedure;
import com.Lansano.jujutsu_origins.procedures.SukunaShrineComboProcedure;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.procedures.SukunatechniqueProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * NPC use of Dismantle V2.
 *
 * At the head of {@code SukunatechniqueProcedure.execute}, a non-player Sukuna
 * (character 11) whose technique number is 26 and technique tick is 0 gets a
 * 30% chance to start Dismantle V2 against its current target instead of the
 * stock technique, at most once every 200 ticks.
 */
@Mixin(value = SukunatechniqueProcedure.class, remap = false)
public class SukunaNPCV2Mixin {

    /**
     * Cancels the stock technique in two cases: while V2 is running, and right after this starts
     * it.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false, cancellable = true)
    private static void jujutsuOrigins$npcV2(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null || world.m_5776_()) return;
        if (!(world instanceof ServerLevel sl)) return;
        // NPCs only; players keep the stock path.
        if (entity instanceof Player) return;
        if (!(entity instanceof LivingEntity le) || !le.m_6084_()) return;

        // Only Sukuna (character 11).
        AttributeInstance cn = le.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
        if (cn == null || cn.m_22135_() != 11) return;

        // This is checked before the cooldown, so a running V2 suppresses the stock technique on
        // every call.
        if (SukunaDismantleV2Procedure.isActive(entity)) {
            ci.cancel();
            return;
        }

        // While the shrine combo runs, the stock technique proceeds and V2 is not started.
        if (SukunaShrineComboProcedure.isActive(entity)) {
            return;
        }

        long now = entity.m_9236_().m_46467_();
        long lastNpcUse = entity.getPersistentData().m_128454_("npc_v2_last");
        // 200-tick cooldown. A use at tick 1000 allows the next start from tick 1200.
        if (now - lastNpcUse < 200) return;

        AttributeInstance tn = le.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
        if (tn == null || tn.m_22135_() != 26) return;

        AttributeInstance tick = le.m_21051_(JujutsuKaisenModAttributes.TECHNIQUETICK.get());
        // A missing tick attribute does not block; only a present non-zero tick does.
        if (tick != null && tick.m_22135_() != 0) return;

        // The gates run in this order, so the 30% roll is only taken once all earlier checks pass.
        if (entity.m_9236_().m_213780_().m_188501_() >= 0.30f) return;

        // Only a Mob can supply a target. Any other non-player entity returns at the null check
        // below.
        LivingEntity target = null;
        if (entity instanceof Mob mob) {
            LivingEntity mobTarget = mob.m_5448_();
            if (mobTarget != null && mobTarget.m_6084_()) target = mobTarget;
        }

        if (target == null || target.m_7307_(entity)) return;

        // Targets under Infinity are left alone
        if (target.m_21023_(JujutsuKaisenModMobEffects.INFINITY.get())) return;

        // Strictly more than 8.0; exactly 8.0 gives false.
        boolean shift = entity.m_20270_(target) > 8.0;
        SukunaDismantleV2Procedure.start(sl, entity, target, shift);

        // Stamp the cooldown only after a real start.
        entity.getPersistentData().m_128356_("npc_v2_last", now);

        // Reset technique number and tick, then skip the stock technique.
        tn.m_22100_(0);
        // Technique number 0 fails the ==26 gate on later calls until something sets it back to
        // 26.
        if (tick != null) tick.m_22100_(0);

        ci.cancel();
    }
}
