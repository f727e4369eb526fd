/*
 * Copies the name passed to DagonEntity.setAnimation into the entity's animationprocedure field
 * after each such call.
 */
package com.Lansano.jujutsu_origins.mixins;

import net.mcreator.jujutsukaisen.entity.DagonEntity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Companion to DagonDomainFixMixin: keeps Dagon's animationprocedure field
 * in sync with every setAnimation call.
 */
@Mixin(value = DagonEntity.class, remap = false)
public class DagonEntityFixMixin {

    @Shadow public String animationprocedure;

    /**
     * TAIL placement means this assignment overrides anything setAnimation itself stored in the
     * field; a null name is copied as null.
     */
    @Inject(method = "setAnimation", at = @At("TAIL"))
    private void jujutsuOrigins$syncAnimationProcedure(String name, CallbackInfo ci) {
        this.animationprocedure = name;
    }
}
