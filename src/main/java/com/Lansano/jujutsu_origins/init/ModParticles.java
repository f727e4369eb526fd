/*
 * Registers a single particle type, blood_drop, on a deferred register for the jujutsu_origins
 * namespace. The true argument sets the type's override-limiter flag, which lets these particles
 * show even under the client's reduced-particle setting.
 */
package com.Lansano.jujutsu_origins.init;

import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModParticles {

    public static final DeferredRegister<ParticleType<?>> PARTICLES =
            DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, "jujutsu_origins");

    public static final RegistryObject<SimpleParticleType> BLOOD_DROP =
            PARTICLES.register("blood_drop", () -> new SimpleParticleType(true));
}
