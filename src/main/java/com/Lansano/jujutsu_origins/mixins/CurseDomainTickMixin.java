/*
 * Runs at the start of the domain-expansion tick procedure for grade-special curse entities and
 * gives them starting CHARACTERNUMBER and DOMAINTYPE values, so those values are in place before
 * the procedure body runs.
 */
package com.Lansano.jujutsu_origins.mixins;

import net.mcreator.jujutsukaisen.entity.Cursedspiritgradespecial1Entity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.procedures.DomainexpansiontickupdateProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Grade 1 special curse: set CHARACTERNUMBER default to 9 and DOMAINTYPE default to 1 only while they are still 0.
 */
@Mixin(value = DomainexpansiontickupdateProcedure.class, remap = false)
public class CurseDomainTickMixin {

    @Inject(method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
            at = @At("HEAD"), remap = false)
    private static void beforeExpansionTick(LevelAccessor world, double x, double y, double z,
                                            Entity entity, CallbackInfo ci) {
        // Other entity types, and entities for which m_6084_() is false, are left untouched.
        if (!(entity instanceof Cursedspiritgradespecial1Entity)) {
            return;
        }
        if (!entity.m_6084_()) {
            return;
        }
        if (entity instanceof LivingEntity living) {
            AttributeInstance charNum = living.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
            // The write happens only when the value reads 0.0, and this check runs on every call.
            // As a result, a value that has been set to anything non-zero is never overwritten,
            // and a missing attribute is skipped.
            if (charNum != null && charNum.m_22135_() == 0.0) {
                charNum.m_22100_(9.0);
            }
            AttributeInstance domainType = living.m_21051_(JujutsuKaisenModAttributes.DOMAINTYPE.get());
            if (domainType != null && domainType.m_22135_() == 0.0) {
                domainType.m_22100_(1.0);
            }
        }
    }
}
