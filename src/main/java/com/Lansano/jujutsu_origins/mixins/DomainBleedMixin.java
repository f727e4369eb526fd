package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.handler.BleedHandler;

import net.mcreator.jujutsukaisen.entity.MalevolentShrineEntity;
import net.mcreator.jujutsukaisen.procedures.Malevolent_Shrine_TickProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Jujutsu Origins — Domain Bleed Mixin
 *
 * Hooks the original mod's {@code Malevolent_Shrine_TickProcedure}
 * and applies bleed to the living entity it is called for.
 */
@Mixin(value = Malevolent_Shrine_TickProcedure.class, remap = false)
public class DomainBleedMixin {

    /**
     * Runs at the HEAD of {@code execute()}, before the original body.
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void onMalevolentShrineTick(
            LevelAccessor world,
            double x, double y, double z,
            Entity entity,
            CallbackInfo ci) {

        // Non-living entities get no bleed.
        if (!(entity instanceof LivingEntity living)) return;

        // Never bleed the shrine entity itself.
        if (entity instanceof MalevolentShrineEntity) return;

        // Server side only.
        if (!world.m_5776_()) {
            // Runs on every shrine tick for each entity the procedure receives, before the
            // original body, so bleed lands even if that body returns early. 100 is passed to
            // BleedHandler as is.
            BleedHandler.applyBleed(living, 100);
        }
    }
}
