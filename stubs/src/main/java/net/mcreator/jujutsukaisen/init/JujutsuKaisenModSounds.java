// Stand-in for the host mod's JujutsuKaisenModSounds: the sound events the code plays (by field or by id).
package net.mcreator.jujutsukaisen.init;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class JujutsuKaisenModSounds {
    public static final DeferredRegister<SoundEvent> REGISTRY = DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, JujutsuKaisenMod.MODID);

    public static final RegistryObject<SoundEvent> BELL1 = REGISTRY.register("bell1",
            () -> SoundEvent.m_262824_(new ResourceLocation(JujutsuKaisenMod.MODID, "bell1")));
    public static final RegistryObject<SoundEvent> BLACK_FLASH_SOUND = REGISTRY.register("black_flash_sound",
            () -> SoundEvent.m_262824_(new ResourceLocation(JujutsuKaisenMod.MODID, "black_flash_sound")));
    public static final RegistryObject<SoundEvent> BLOCK_BREAK = REGISTRY.register("block_break",
            () -> SoundEvent.m_262824_(new ResourceLocation(JujutsuKaisenMod.MODID, "block_break")));
    public static final RegistryObject<SoundEvent> CLAP = REGISTRY.register("clap",
            () -> SoundEvent.m_262824_(new ResourceLocation(JujutsuKaisenMod.MODID, "clap")));
    public static final RegistryObject<SoundEvent> CLAVE = REGISTRY.register("clave",
            () -> SoundEvent.m_262824_(new ResourceLocation(JujutsuKaisenMod.MODID, "clave")));
    public static final RegistryObject<SoundEvent> ELECTRIC_1 = REGISTRY.register("electric_1",
            () -> SoundEvent.m_262824_(new ResourceLocation(JujutsuKaisenMod.MODID, "electric_1")));
    public static final RegistryObject<SoundEvent> GLASS_HIT = REGISTRY.register("glass_hit",
            () -> SoundEvent.m_262824_(new ResourceLocation(JujutsuKaisenMod.MODID, "glass_hit")));
    public static final RegistryObject<SoundEvent> LOW_SOUND = REGISTRY.register("low_sound",
            () -> SoundEvent.m_262824_(new ResourceLocation(JujutsuKaisenMod.MODID, "low_sound")));
    public static final RegistryObject<SoundEvent> PUNCH1 = REGISTRY.register("punch1",
            () -> SoundEvent.m_262824_(new ResourceLocation(JujutsuKaisenMod.MODID, "punch1")));
    public static final RegistryObject<SoundEvent> PUNCH_LEVEL1 = REGISTRY.register("punch_level1",
            () -> SoundEvent.m_262824_(new ResourceLocation(JujutsuKaisenMod.MODID, "punch_level1")));
    public static final RegistryObject<SoundEvent> PUNCH_LEVEL2 = REGISTRY.register("punch_level2",
            () -> SoundEvent.m_262824_(new ResourceLocation(JujutsuKaisenMod.MODID, "punch_level2")));
    public static final RegistryObject<SoundEvent> PUNCH_LEVEL3 = REGISTRY.register("punch_level3",
            () -> SoundEvent.m_262824_(new ResourceLocation(JujutsuKaisenMod.MODID, "punch_level3")));
    public static final RegistryObject<SoundEvent> PURPLE_SOUND = REGISTRY.register("purple_sound",
            () -> SoundEvent.m_262824_(new ResourceLocation(JujutsuKaisenMod.MODID, "purple_sound")));
    public static final RegistryObject<SoundEvent> SLASH_HIT_SOUND = REGISTRY.register("slash_hit_sound",
            () -> SoundEvent.m_262824_(new ResourceLocation(JujutsuKaisenMod.MODID, "slash_hit_sound")));
    public static final RegistryObject<SoundEvent> SLASH_SOUND_1 = REGISTRY.register("slash_sound_1",
            () -> SoundEvent.m_262824_(new ResourceLocation(JujutsuKaisenMod.MODID, "slash_sound_1")));
    public static final RegistryObject<SoundEvent> SLASH_SOUND_3 = REGISTRY.register("slash_sound_3",
            () -> SoundEvent.m_262824_(new ResourceLocation(JujutsuKaisenMod.MODID, "slash_sound_3")));
}
