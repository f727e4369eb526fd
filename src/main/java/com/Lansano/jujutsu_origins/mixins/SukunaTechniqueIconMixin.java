/*
 * Post-processes the icon id that TechniqueIconProcedure returns when a Sukuna with player
 * variables has slot 7 or 8 selected. It swaps in this mod's icon and sets COOLTIMETYPE to 3. The
 * lock state comes from SukunaDismantleV2Util for slot 7 and SukunaComboUtil for slot 8. A dimmed
 * icon is built by wrapping the id as "gui" + id + "_black".
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.SukunaComboUtil;
import com.Lansano.jujutsu_origins.utils.SukunaDismantleV2Util;

import java.util.Optional;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.TechniqueIconProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Icon overrides for Sukuna's slots 7 and 8 (at TAIL); both set COOLTIMETYPE to 3:
 *
 *  - Dismantle V2 (slot 7): texture 19, or 43 while sneaking; the
 *    "gui*_black" variant while locked.
 *  - Shrine Beatdown (slot 8): texture 45; the "gui*_black" variant while
 *    on COOLTIME_1 or locked.
 */
@Mixin(value = TechniqueIconProcedure.class, remap = false)
public class SukunaTechniqueIconMixin {

    /**
     * Runs at TAIL, so the stock body has already chosen a value; it is replaced only for slots 7
     * and 8, and other slots keep the stock result.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false, cancellable = true)
    private static void jujutsuOrigins$dismantleV2Icon(Entity entity, CallbackInfoReturnable<String> cir) {
        if (entity == null) {
            return;
        }
        if (!SukunaDismantleV2Util.isSukuna(entity)) {
            return;
        }
        Optional<JujutsuKaisenModVariables.PlayerVariables> opt = ((LivingEntity) entity)
                .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (opt.isEmpty()) return;
        if (opt.get().Technique_Number == 7 || opt.get().Technique_Number == 8) {
            if (entity instanceof LivingEntity le) {
				// If the attribute is missing, the cool-time type stays as the stock code left it.
				AttributeInstance attr = le.m_21051_(JujutsuKaisenModAttributes.COOLTIMETYPE.get());
				if (attr != null)
					attr.m_22100_(3.0D);
            }
			
			if (opt.get().Technique_Number == 8) { // Shrine beatdown
				String icon = "45";
				// Example: while on COOLTIME_1 or not unlocked at 8.0 the result is "gui45_black";
				// otherwise it is "45".
				boolean locked = entity instanceof LivingEntity comboLiving
						&& (comboLiving.m_21023_(JujutsuKaisenModMobEffects.COOLTIME_1.get())
						|| !SukunaComboUtil.isUnlocked(comboLiving, 8.0));
				cir.setReturnValue(locked ? "gui" + icon + "_black" : icon);
			} else {
				String icon = "19";
				try {
					// If the sneak check throws, the icon stays "19".
					if (entity.m_6144_()) {
						icon = "43";
					}
				}
				catch (Exception exception) {}
				boolean locked = false;
				try {
					// A failing unlock check counts as unlocked. A sneaking, locked Sukuna
					// therefore gets "gui43_black", while a sneaking, unlocked one gets "43".
					locked = entity instanceof LivingEntity dismantleLiving && !SukunaDismantleV2Util.isUnlocked(dismantleLiving, 7);
				} catch (Exception ignored) {
				}
				cir.setReturnValue(locked ? "gui" + icon + "_black" : icon);
			}
        }
    }
}
