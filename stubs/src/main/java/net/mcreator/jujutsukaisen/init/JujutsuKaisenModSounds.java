// Stand-in for the host mod's JujutsuKaisenModSounds: the sound events the code plays.
package net.mcreator.jujutsukaisen.init;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class JujutsuKaisenModSounds {
    public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, JujutsuKaisenMod.MODID);

    public static final RegistryObject<SoundEvent> PUNCH_LEVEL1 = REGISTRY.register("punch_level1",
            () -> SoundEvent.m_262824_(new ResourceLocation(JujutsuKaisenMod.MODID, "punch_level1")));
    public static final RegistryObject<SoundEvent> PUNCH_LEVEL2 = REGISTRY.register("punch_level2",
            () -> SoundEvent.m_262824_(new ResourceLocation(JujutsuKaisenMod.MODID, "punch_level2")));
    public static final RegistryObject<SoundEvent> PUNCH_LEVEL3 = REGISTRY.register("punch_level3",
            () -> SoundEvent.m_262824_(new ResourceLocation(JujutsuKaisenMod.MODID, "punch_level3")));
}
