/*
 * Runs after the technique change key procedure has moved Technique_Number. For a Yuji player on
 * the server, it keeps moving the number while the resulting technique name contains "sukuna".
 * Each step writes and syncs the capability, runs MaxkeyProcedure, and then recomputes the name
 * with PlayerTecniquenameProcedure, so the next check reads the name for the new number. Nothing
 * happens when the config toggle is off or the TECHNIQUENUMBER attribute is 31 to 36.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.config.ConfigBridge;
import com.Lansano.jujutsu_origins.utils.CursedWombUtil;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.Tecnique_Change_Key_pushProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.LevelAccessor;
import net.minecraftforge.common.util.LazyOptional;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Makes the technique change key skip techniques whose name contains
 * "sukuna" for Yuji, by stepping Technique_Number further in the same
 * direction (at most six extra steps).
 */
@Mixin(value = Tecnique_Change_Key_pushProcedure.class, remap = false)
public class YujiSukunaCycleMixin {
    /**
     * Injected at TAIL without cancelling, so it only adds steps after the procedure's own change.
     * An exception inside the try blocks is swallowed and leaves the number where the last
     * completed step put it.
     */
    @Inject(method = "execute",
            at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$skipYujiSukuna(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (!ConfigBridge.sukunaChangesEnabled()) return; // config: sukuna changes OFF
        if (entity == null || world == null || world.m_5776_()) return; // server-only
        if (!(entity instanceof LivingEntity living)) return;
        if (!CursedWombUtil.isYuji(living)) return;
        // Technique numbers 31-36 cycle normally.
        try {
            AttributeInstance tn = living.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
            double tnVal = tn != null ? tn.m_22135_() : 0;
            // A missing attribute reads as 0 and does not exit here.
            if (tnVal >= 31 && tnVal <= 36) return;
        } catch (Exception ignored) {}
        try {
            // Refresh Technique_Name before checking it.
            try {
                // Recomputes the name for the number the procedure just chose, so the check below
                // does not read the previous slot's name.
                net.mcreator.jujutsukaisen.procedures.PlayerTecniquenameProcedure
                    .execute(world, entity);
            } catch (Exception ignored) {}
            LazyOptional<JujutsuKaisenModVariables.PlayerVariables> capOpt = living.getCapability(
                JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null);
            if (!capOpt.isPresent()) return;
            JujutsuKaisenModVariables.PlayerVariables cap = capOpt.orElse(null);
            if (cap == null) return;
            String n = cap.Technique_Name;
            if (n == null) return;
            boolean isSukunaSlot = n.toLowerCase().contains("sukuna");
            if (!isSukunaSlot) return; // not a Sukuna slot -> cycle normally
            // Step once more in the same direction; sneaking steps backwards.
            double tn = cap.Technique_Number;
            // The direction is read once, and every later step in the loop reuses it.
            boolean shift = entity.m_6144_();
            double next = shift ? tn - 1 : tn + 1;
            cap.Technique_Number = next;
            cap.syncPlayerVariables(entity);
            try {
                // Runs after the sync and before the name refresh, the same order used inside the
                // loop.
                net.mcreator.jujutsukaisen.procedures.MaxkeyProcedure
                    .execute(entity);
            } catch (Exception ignored) {}
            try {
                net.mcreator.jujutsukaisen.procedures.PlayerTecniquenameProcedure
                    .execute(world, entity);
            } catch (Exception ignored) {}
            // Keep stepping while the name still contains "sukuna", at most 5 more times.
            for (int i = 0; i < 5; i++) {
                // The capability and name are read fresh on each pass; a missing capability or a
                // null name stops stepping at the current number.
                capOpt = living.getCapability(
                    JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null);
                if (!capOpt.isPresent()) return;
                cap = capOpt.orElse(null);
                if (cap == null) return;
                n = cap.Technique_Name;
                if (n == null) return;
                boolean stillSukunaSlot = n.toLowerCase().contains("sukuna");
                if (!stillSukunaSlot) return;
                tn = cap.Technique_Number;
                next = shift ? tn - 1 : tn + 1;
                cap.Technique_Number = next;
                cap.syncPlayerVariables(entity);
                try { net.mcreator.jujutsukaisen.procedures.MaxkeyProcedure.execute(entity); } catch (Exception ignored) {}
                try { net.mcreator.jujutsukaisen.procedures.PlayerTecniquenameProcedure.execute(world, entity); } catch (Exception ignored) {}
            }
        } catch (Exception ignored) {}
    }
}
