package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.init.ModEntities;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.procedures.GojotechniqueProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Shares the HEAD of GojotechniqueProcedure.execute with GojoTechniqueMixin. This injection never
 * cancels, so the original body always runs after it.
 */
@Mixin(value = GojotechniqueProcedure.class, remap = false)
public class GojoRedCastMixin {

    /**
     * Injected before the original method body runs.
     *
     * Condition:
     * - World is server side
     * - Entity has CHARACTERNUMBER attribute == 5.0
     * - Entity has TECHNIQUENUMBER attribute == 1.0
     * - Entity has TECHNIQUETICK attribute == 0.0
     */
    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void jujutsuOrigins$spawnRedOrb(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (world.m_5776_()) return;
        if (!(world instanceof ServerLevel serverLevel)) return;

        if (!(entity instanceof LivingEntity le)) return;

        // Check technique number == 1 (Red)
        var techNumAttr = le.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
        var techTickAttr = le.m_21051_(JujutsuKaisenModAttributes.TECHNIQUETICK.get());
        var charNumAttr = le.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
        // All three attributes must exist. The checks below then spawn only when character is 5,
        // technique is 1 and TECHNIQUETICK is exactly 0, and every call that meets them spawns
        // another orb.
        if (techNumAttr == null || techTickAttr == null || charNumAttr == null) return;

        // Gojo only (character 5)
        if (charNumAttr.m_22135_() != 5) return;
        // Red technique
        if (techNumAttr.m_22135_() != 1) return;
        // Only when TECHNIQUETICK is still 0
        if (techTickAttr.m_22135_() != 0) return;

        // Spawn the orb entity
        Entity orb = ModEntities.RED_ORB.get().m_262451_(
                serverLevel,
                null,
                null,
                BlockPos.m_274561_(le.m_20185_(), le.m_20186_() + 0.5, le.m_20189_()),
                MobSpawnType.MOB_SUMMONED,
                false,
                false
        );

        // If spawning yields no entity, nothing is stored and nothing is added to the level.
        if (orb == null) return;

        // Store caster UUID on the orb
        orb.getPersistentData().m_128359_("caster_uuid", le.m_20149_());

        // Match caster rotation
        orb.m_146922_(le.m_146908_());
        orb.m_146926_(le.m_146909_());

        // Runs last, so the caster UUID and rotation are already on the orb when it is added.
        serverLevel.m_7967_(orb);
    }
}
