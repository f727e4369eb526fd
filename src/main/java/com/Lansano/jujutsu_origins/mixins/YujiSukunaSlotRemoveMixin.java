/*
 * Runs after MaxkeyProcedure.execute and narrows down to living entities whose CHARACTERNUMBER is
 * 1, but only while the Sukuna config switch is on. It then reads their TECHNIQUENUMBER attribute
 * and checks it against the 31-36 range. On every path shown it returns without touching the
 * Double the procedure returned, so the procedure's result stands as computed.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.config.ConfigBridge;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.procedures.MaxkeyProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * SUKUNA SLOT REMOVAL — config-gated hook on MaxkeyProcedure for Yuji's TECHNIQUENUMBER.
 *
 * Does nothing when {@code ConfigBridge.sukunaChangesEnabled()} is false.
 */
@Mixin(value = MaxkeyProcedure.class, remap = false)
public class YujiSukunaSlotRemoveMixin {

    @Inject(method = "execute", at = @At("TAIL"), remap = false, cancellable = true)
    private static void jujutsuOrigins$capYujiSlots(
            Entity entity, CallbackInfoReturnable<Double> callbackInfo) {

        // The config gate is checked first, so no attribute lookups happen when the changes are
        // off.
        if (!ConfigBridge.sukunaChangesEnabled()) return;
        if (entity == null) return;

        // ServerPlayer extends LivingEntity — single branch covers both
        if (!(entity instanceof LivingEntity le)) return;

        double character;
        try {
            Attribute cAttr = JujutsuKaisenModAttributes.CHARACTERNUMBER.get();
            // A missing attribute yields -1, which can never match Yuji's value of 1.
            character = le.m_21051_(cAttr) != null ? le.m_21051_(cAttr).m_22135_() : -1.0;
        } catch (Exception ignored) { return; }

        // The tolerance absorbs floating-point drift in the attribute, so 1.004 still counts as
        // Yuji.
        boolean isYuji = Math.abs(character - 1.0) < 0.01;
        if (!isYuji) return;

        try {
            AttributeInstance attr = le.m_21051_(
                JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
            // A missing attribute reads as 0, which lies outside 31-36 and takes the early return.
            double cur = attr != null ? attr.m_22135_() : 0;
            // Techniques 31-36 currently pass through unchanged
            if (!(cur >= 31 && cur <= 36)) return;
        } catch (Exception ignored) {}
    }
}
