/*
 * Replaces the technique icon string for a Yuji player after TechniqueIconProcedure.execute has
 * produced its own value. The override applies only when all of these hold: the armed blood slot
 * is 1 to 5, the stage is above 0, the slot is unlocked for that stage, and the capability's
 * Technique_Number equals the slot. Whenever the override happens, COOLTIMETYPE is also set to 3.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.CursedWombUtil;

import java.util.Optional;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.TechniqueIconProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * When Yuji has an unlocked blood slot armed that matches Technique_Number,
 * returns its own icon (46-50, or the gui..._black variant while the
 * technique cooldown effect is active) instead of the procedure's result.
 */
@Mixin(value = TechniqueIconProcedure.class, remap = false)
public class YujiBloodTechniqueIconMixin {
    /**
     * TAIL with cancellable lets setReturnValue replace whatever the procedure returned; each
     * early return leaves the procedure's own icon in place.
     */
    @Inject(method = "execute",
            at = @At("TAIL"), remap = false, cancellable = true)
    private static void jujutsuOrigins$yujiBloodIcon(Entity entity, CallbackInfoReturnable<String> cir) {
        if (entity == null) return;
        if (!(entity instanceof LivingEntity living)) return;
        if (!CursedWombUtil.isYuji(living)) return;
        if (!(living instanceof Player bp)) return;
        int armed = CursedWombUtil.getYujiBloodSlot(bp);
        // Slots outside 1 to 5 have no blood icon, so after this check the switch default below is
        // never reached.
        if (armed < 1 || armed > 5) return;
        if (CursedWombUtil.getYujiStage(bp) <= 0) return;
        if (!CursedWombUtil.isBloodSlotUnlocked(armed, CursedWombUtil.getYujiStage(bp))) return;
        // Only override while Technique_Number matches the armed slot.
        Optional<JujutsuKaisenModVariables.PlayerVariables> freshCap =
            living.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (freshCap.isEmpty()) return;
        // Technique_Number is cast to int, so a stored 3.0 matches armed slot 3.
        if ((int) freshCap.get().Technique_Number != armed) return;
        String icon;
        // Each slot maps to 45 plus the slot number: slot 1 gives "46" and slot 5 gives "50".
        switch (armed) {
            case 1 -> icon = "46";
            case 2 -> icon = "47";
            case 3 -> icon = "48";
            case 4 -> icon = "49";
            case 5 -> icon = "50";
            default -> icon = null;
        }
        if (icon == null) return;
        // Set the cooldown type attribute to 3 while a blood icon is shown.
        if (entity instanceof LivingEntity bloodLe) {
            AttributeInstance coolAttr = bloodLe.m_21051_(
                JujutsuKaisenModAttributes.COOLTIMETYPE.get());
            if (coolAttr != null) coolAttr.m_22100_(3.0);
        }
        boolean onCd = false;
        // The cooldown effect is looked up by name.
        try {
            Class<?> effectsClass = Class.forName("net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects");
            Object cooldownEntry = effectsClass.getField("CURSED_TECHNIQUECOOLTIME").get(null);
            if (cooldownEntry instanceof net.minecraftforge.registries.RegistryObject<?> ro) {
                Object actual = ro.get();
                if (actual instanceof net.minecraft.world.effect.MobEffect me) {
                    onCd = living.m_21023_(me);
                }
            }
        } catch (Exception ignored) {
        }
        // Example: slot 2 on cooldown returns "gui47_black"; off cooldown it returns "47".
        if (onCd) icon = "gui" + icon + "_black";
        cir.setReturnValue(icon);
    }
}
