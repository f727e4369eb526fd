/*
 * Declares a deferred register for mob effects in the jujutsu_origins namespace, with two entries
 * on it. Each entry is built by its effect class's constructor when registration runs.
 */
package com.Lansano.jujutsu_origins.init;

import com.Lansano.jujutsu_origins.effect.BleedEffect;
import com.Lansano.jujutsu_origins.effect.KaniEffect;

import net.minecraft.world.effect.MobEffect;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModEffects {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "jujutsu_origins");

    /**
     * Calling get() on these holders fails until registration has filled them.
     */
    public static final RegistryObject<MobEffect> BLEED =
            MOB_EFFECTS.register("bleed", BleedEffect::new);

    public static final RegistryObject<MobEffect> KANI =
            MOB_EFFECTS.register("kani", KaniEffect::new);
}
