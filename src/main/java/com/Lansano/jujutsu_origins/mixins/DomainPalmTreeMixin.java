/*
 * Replaces every 21.0 literal in the domain expansion tick procedure with the caster's domain_size
 * minus one once that size is at least 5.
 */
package com.Lansano.jujutsu_origins.mixins;

import net.mcreator.jujutsukaisen.procedures.DomainexpansiontickupdateProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

@Mixin(value = DomainexpansiontickupdateProcedure.class, remap = false)
public class DomainPalmTreeMixin {

    @ModifyConstant(
        method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
        constant = @Constant(doubleValue = 21.0D),
        remap = false
    )
    private static double scalePalmDomainRadius(
            double original, LevelAccessor world, double x, double y, double z, Entity entity) {

        // A null entity or a missing domain_size, which reads as 0.0, keeps 21; domain_size 30
        // gives 29, 5 gives 4, and 4.9 keeps 21.
        if (entity != null) {
            double domainSize = entity.getPersistentData().m_128459_("domain_size");
            if (domainSize >= 5.0) {
                return domainSize - 1.0;
            }
        }

        return original;
    }
}
