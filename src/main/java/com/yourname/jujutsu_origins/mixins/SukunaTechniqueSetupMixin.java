/*
 * Runs at the end of MaxkeyProcedure.execute and, for living entities whose CHARACTERNUMBER
 * attribute is exactly 11, overwrites the capability's Cursed_technique with a key chosen from
 * Technique_Number. It syncs the capability only when the stored string actually differs. Because
 * it injects at TAIL, its value replaces whatever the procedure itself wrote to that field.
 */
package com.yourname.jujutsu_origins.mixins;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.MaxkeyProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Replaces cursed_technique with our custom translation keys after
 * the max-key procedure runs, for CN=11.
 *
 * Slot 1 → (empty)
 * Slot 2 → translation.ct.11_number.2
 * Slot 3 → translation.ct.11_number.3
 * Slot 4 → translation.ct.11_number.4
 * Slot 5 → translation.ct.11_number.5
 */
@Mixin(value = MaxkeyProcedure.class, remap = false)
public class SukunaTechniqueSetupMixin {

    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void afterMaxKey(Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (!(entity instanceof LivingEntity le)) return;
        AttributeInstance cn = le.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
        // A missing attribute or any value other than 11 exits before the capability is touched.
        if (cn == null || cn.m_22135_() != 11.0) return;

        le.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .ifPresent(cap -> {
                    String techKey;
                    double slot = cap.Technique_Number;
                    // Only the exact values 1 through 5 change anything, and slot 1 stores an
                    // empty string. Values such as 0, 6 or 2.5 return and leave Cursed_technique
                    // as it is.
                    if      (slot == 1) techKey = "";
                    else if (slot == 2) techKey = "translation.ct.11_number.2";
                    else if (slot == 3) techKey = "translation.ct.11_number.3";
                    else if (slot == 4) techKey = "translation.ct.11_number.4";
                    else if (slot == 5) techKey = "translation.ct.11_number.5";
                    else return;

                    // Only sync if it actually changed to avoid redundant packets
                    if (!techKey.equals(cap.Cursed_technique)) {
                        // Calling equals on techKey means a null Cursed_technique simply compares
                        // unequal and gets replaced.
                        cap.Cursed_technique = techKey;
                        cap.syncPlayerVariables(entity);
                    }
                });
    }
}
