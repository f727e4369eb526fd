package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.config.ConfigBridge;
import com.Lansano.jujutsu_origins.handler.SukunaPossessionHandler;
import com.Lansano.jujutsu_origins.utils.CursedWombUtil;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.Tecnique_Start_key_PushProcedure;
import net.mcreator.jujutsukaisen.procedures.Tecnique_Start_key_ReleaseProcedure;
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
 * Prevents the technique start key procedures
 * (Tecnique_Start_key_*) from running for Yuji while his current
 * Technique_Name contains "sukuna", unless Technique_Number is 31-36 or
 * Sukuna possession is active.
 */
@Mixin(value = {Tecnique_Start_key_PushProcedure.class,
                Tecnique_Start_key_ReleaseProcedure.class}, remap = false)
public class YujiSukunaActivateBlockMixin {
    // Runs before both the push and the release procedures. Only the cancel below stops them, and
    // every early return lets them run normally.
    @Inject(method = "execute",
            at = @At("HEAD"), remap = false, cancellable = true)
    private static void jujutsuOrigins$blockYujiSukuna(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (!ConfigBridge.sukunaChangesEnabled()) return; // config: sukuna changes OFF
        if (entity == null) return;
        if (!(entity instanceof LivingEntity living)) return;
        if (!CursedWombUtil.isYuji(living)) return;
        try {
            AttributeInstance tn = living.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
            // A missing attribute counts as 0, which is outside 31-36.
            double tnVal = tn != null ? tn.m_22135_() : 0;
            if (tnVal >= 31 && tnVal <= 36) return; // technique numbers 31-36 pass through
        } catch (Exception ignored) {}
        // If the number check throws, the name check still runs. Any exception inside this block
        // skips the cancel, so the procedure runs.
        try {
            JujutsuKaisenModVariables.PlayerVariables cap = living.getCapability(
                JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
            if (cap == null) return;
            String n = cap.Technique_Name;
            if (n == null) return;
            // The match is case-insensitive and on any substring, so "Sukuna" anywhere in the name
            // counts.
            boolean isYujiSukuna = n.toLowerCase().contains("sukuna");
            if (!isYujiSukuna) return; // non-sukuna slot: let creator's own handler run normally
            // Allowed through while Sukuna possession is active.
            try {
                // Possession is only checked for a ServerPlayer. For any other entity with a
                // matching name, the key is cancelled.
                if (entity instanceof ServerPlayer sp && SukunaPossessionHandler.isPossessing(sp)) return;
            } catch (Exception ignored) {}
            // Otherwise Sukuna's activation keys do nothing for Yuji.
            ci.cancel();
        } catch (Exception ignored) {}
    }
}
