/*
 * Adds a step at the end of each Simple_domain_tickProcedure.execute call. For a
 * SimpledomainentityEntity on a ServerLevel, it sizes a ring from the entity's SCALL attribute and
 * passes the entity's position and that radius to SimpleDomainRingEntity.refresh. Because require
 * = 0 is set, the mod still loads if this injection finds no target.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.entity.SimpleDomainRingEntity;

import net.mcreator.jujutsukaisen.entity.SimpledomainentityEntity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.procedures.Simple_domain_tickProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * [Visual] Simple Domain — marca visual.
 *
 * Refresca el anillo visual al final de cada tick del simple domain.
 */
@Mixin(value = Simple_domain_tickProcedure.class, remap = false)
public class SimpleDomainVisualMixin {

    @Inject(method = "execute", at = @At("TAIL"), remap = false, require = 0)
    private static void refreshRing(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null || world.m_5776_()) return;
        // Solo si la entidad es el simpledomainentity
        if (!(entity instanceof SimpledomainentityEntity)) return;
        if (entity.m_213877_()) return; // entidad removida

        if (world instanceof ServerLevel sl) {
            // Any exception from reading the attribute or from the refresh is swallowed, so the
            // ring update can never break the domain tick itself.
            try {
                // scall starts at 1.0 so that an entity that is not a LivingEntity still gets a
                // radius; with 1.0 the floor below gives 1.5.
                double scall = 1.0;
                if (entity instanceof LivingEntity le)
                    scall = le.m_21051_(JujutsuKaisenModAttributes.SCALL.get()).m_22135_();
                // The radius is 70% of scall, with a floor of 1.5. For example, scall 10 gives
                // 7.0, while scall 2 gives 1.4, which is raised to 1.5.
                float radius = (float) Math.max(1.5, scall * 0.7);
                // The ring is placed at the entity's horizontal position, 0.1 above its m_20186_
                // coordinate.
                SimpleDomainRingEntity.refresh(sl, entity,
                    entity.m_20185_(), entity.m_20186_() + 0.1, entity.m_20189_(),
                    radius);
            } catch (Exception ignored) {}
        }
    }
}
