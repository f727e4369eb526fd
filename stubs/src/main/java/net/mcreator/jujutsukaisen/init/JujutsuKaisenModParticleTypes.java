// Stand-in for the host mod's JujutsuKaisenModParticleTypes: its particle types.
package net.mcreator.jujutsukaisen.init;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class JujutsuKaisenModParticleTypes {
    public static final DeferredRegister<ParticleType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.PARTICLE_TYPES, JujutsuKaisenMod.MODID);

    public static final RegistryObject<SimpleParticleType> ATTACKPARTICLE = REGISTRY.register("attackparticle", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BLUEPARTICLE_2 = REGISTRY.register("blueparticle_2", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> BLUEPARTICLE_3 = REGISTRY.register("blueparticle_3", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> CLAVE_PARTICLE = REGISTRY.register("clave_particle", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> CURSEDENERGYBLUE = REGISTRY.register("cursedenergyblue", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> CURSEDENERGYPINK = REGISTRY.register("cursedenergypink", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> CURSEDENERGYWHITE = REGISTRY.register("cursedenergywhite", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> CURSED_ENERGYPURPLE = REGISTRY.register("cursed_energypurple", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> FIREPARTICLE_1 = REGISTRY.register("fireparticle_1", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> GLASSPARTICLE_1 = REGISTRY.register("glassparticle_1", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> HIT_PARTICLE_2 = REGISTRY.register("hit_particle_2", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> PARTICLECOLOR = REGISTRY.register("particlecolor", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> REDPARTICLE_1 = REGISTRY.register("redparticle_1", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> REDPARTICLE_2 = REGISTRY.register("redparticle_2", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> SMOKEBIGPARTICLE = REGISTRY.register("smokebigparticle", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> SMOKEMIDDLEPARTICLE = REGISTRY.register("smokemiddleparticle", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> SPARK_PARTICLE = REGISTRY.register("spark_particle", () -> new SimpleParticleType(false));
    public static final RegistryObject<SimpleParticleType> WATERBLACKPARTICLE = REGISTRY.register("waterblackparticle", () -> new SimpleParticleType(false));
}
