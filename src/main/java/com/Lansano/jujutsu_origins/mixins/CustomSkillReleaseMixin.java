package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.config.ConfigBridge;
import com.Lansano.jujutsu_origins.procedures.DaburaDarknessProcedure;
import com.Lansano.jujutsu_origins.procedures.DaburaDomainProcedure;
import com.Lansano.jujutsu_origins.procedures.DaburaHardLightProcedure;
import com.Lansano.jujutsu_origins.procedures.DaburaHugeBeamProcedure;
import com.Lansano.jujutsu_origins.procedures.DaburaLightBeamProcedure;
import com.Lansano.jujutsu_origins.procedures.DaburaLightspeedProcedure;
import com.Lansano.jujutsu_origins.procedures.DaburaMaliciousLightProcedure;
import com.Lansano.jujutsu_origins.procedures.KusakabeBattoProcedure;
import com.Lansano.jujutsu_origins.procedures.KusakabeEveningMoonProcedure;
import com.Lansano.jujutsu_origins.procedures.ModuloSoulCleaveProcedure;
import com.Lansano.jujutsu_origins.procedures.ModuloSoulDismantleProcedure;
import com.Lansano.jujutsu_origins.procedures.ModuloSoulSeverProcedure;
import com.Lansano.jujutsu_origins.procedures.ModuloYujiDomainProcedure;
import com.Lansano.jujutsu_origins.procedures.UraumeDomainProcedure;
import com.Lansano.jujutsu_origins.procedures.UraumeFrostCalmProcedure;
import com.Lansano.jujutsu_origins.procedures.UraumeIceSpearProcedure;
import com.Lansano.jujutsu_origins.procedures.UraumeIcefallProcedure;
import com.Lansano.jujutsu_origins.procedures.UraumeMeteorProcedure;
import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import net.mcreator.jujutsukaisen.procedures.Tecnique_Start_key_ReleaseProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Releases the wound-up custom skills of Kusakabe, Uraume, Dabura and Modulo Yuji when the
 * technique start key is released. A domain that is still sealing (not yet open) is stopped
 * instead of fired.
 * Usage: Server-side TAIL mixin on Tecnique_Start_key_ReleaseProcedure. When custom techniques
 *        are disabled through ConfigBridge, the skill state is only reset.
 */
@Mixin(value = Tecnique_Start_key_ReleaseProcedure.class, remap = false)
public class CustomSkillReleaseMixin {

    /**
     * TAIL injection: the original release procedure has already run, and this one cannot cancel
     * it.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$customRelease(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        if (world.m_5776_()) return;
        if (!(entity instanceof LivingEntity)) return;
        // The character check comes before the config check, so other characters' skill state is
        // never reset here.
        if (!CustomCharacterUtil.isKusakabe(entity) && !CustomCharacterUtil.isUraume(entity) && !CustomCharacterUtil.isDabura(entity) && !CustomCharacterUtil.isModuloYuji(entity)) return;
        // With custom techniques off, the state is reset before the wind-up check, so it is
        // cleared even when nothing is winding up.
        if (!ConfigBridge.customTechniquesEnabled(entity.m_9236_())) {
            SkillAnim.resetSkillState(entity);
            return;
        }
        // Nothing to release unless a skill is winding up.
        if (!SkillAnim.isWindingUp(entity)) return;
        // Whether any custom channel is still active.
        final boolean winding = KusakabeBattoProcedure.isActive(entity) || KusakabeEveningMoonProcedure.isActive(entity) || UraumeIceSpearProcedure.isActive(entity)
            || UraumeFrostCalmProcedure.isActive(entity) || UraumeIcefallProcedure.isActive(entity) || UraumeMeteorProcedure.isActive(entity)
            || UraumeDomainProcedure.isActive(entity)
            || DaburaLightBeamProcedure.isActive(entity) || DaburaMaliciousLightProcedure.isActive(entity) || DaburaHardLightProcedure.isActive(entity)
            || DaburaLightspeedProcedure.isActive(entity) || DaburaHugeBeamProcedure.isActive(entity) || DaburaDarknessProcedure.isActive(entity)
            || DaburaDomainProcedure.isActive(entity)
            || ModuloSoulDismantleProcedure.isActive(entity) || ModuloSoulCleaveProcedure.isActive(entity) || ModuloSoulSeverProcedure.isActive(entity)
            || ModuloYujiDomainProcedure.isActive(entity);
        if (!winding) {
            // No active channel: clear the leftover skill state.
            SkillAnim.resetSkillState(entity);
            return;
        }
        // A domain still sealing is stopped rather than fired.
        if (cancelDomainSeal(entity)) return;
        // Fire the wound-up skill.
        SkillAnim.releaseToFire(entity);
    }

    // Stops the first custom domain that is active but not yet open; false if there is none.
    private static boolean cancelDomainSeal(Entity entity) {
        // Checked in the order Uraume, Dabura, Modulo Yuji, and only the first match is stopped.
        // Kusakabe has no domain here. Skill state is reset only when a domain was actually
        // stopped.
        if (UraumeDomainProcedure.isActive(entity) && !UraumeDomainProcedure.isOpen(entity)) { UraumeDomainProcedure.stop(entity); }
        else if (DaburaDomainProcedure.isActive(entity) && !DaburaDomainProcedure.isOpen(entity)) { DaburaDomainProcedure.stop(entity); }
        else if (ModuloYujiDomainProcedure.isActive(entity) && !ModuloYujiDomainProcedure.isOpen(entity)) { ModuloYujiDomainProcedure.stop(entity); }
        else return false;
        SkillAnim.resetSkillState(entity);
        return true;
    }

}
