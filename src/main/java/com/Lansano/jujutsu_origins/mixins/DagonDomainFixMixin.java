/*
 * Swaps the animation argument of PlayanimationProcedure.execute before its body runs, matching on
 * the exact string and on whether the entity is a DagonEntity.
 */
package com.Lansano.jujutsu_origins.mixins;

import net.mcreator.jujutsukaisen.entity.DagonEntity;
import net.mcreator.jujutsukaisen.procedures.PlayanimationProcedure;
import net.minecraft.world.entity.Entity;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

/**
 * Redirects animation names passed to PlayanimationProcedure for Dagon:
 *   dagon_domain_expansion  -> death_swarm
 *   dagon_domain_expansion2 -> dagon_domain_expansion3
 *   death_swarm_2           -> death_swarm
 * All other animations and entities pass through unchanged.
 */
@Mixin(value = PlayanimationProcedure.class, remap = false)
public class DagonDomainFixMixin {

    /**
     * Because it runs at HEAD, the replacement is the value the whole original body uses for the
     * animation argument.
     */
    @ModifyVariable(method = "execute", at = @At("HEAD"), argsOnly = true, index = 1)
    private static String jujutsuOrigins$redirectDagonAnimation(
            String animation,
            Entity entity
    ) {
        if (!(entity instanceof DagonEntity)) return animation;

        // equals is called on the literal, so a null animation matches nothing and is returned as
        // null.
        if ("dagon_domain_expansion".equals(animation))  return "death_swarm";
        if ("dagon_domain_expansion2".equals(animation)) return "dagon_domain_expansion3";
        if ("death_swarm_2".equals(animation))           return "death_swarm";

        return animation;
    }
}
