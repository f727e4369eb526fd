// Stand-in for Minecraft's SoundEvents: the game's sounds the mod plays, registered as minecraft:<name>.
// The code shows no ids for them, so each has a neutral name from its field number.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Each sound is registered when the class loads, under minecraft:sound_ plus the number in its
 * field name, so none of these ids is the game's own id for that sound.
 */
public class SoundEvents {
    public static final SoundEvent f_11668_ = register("sound_11668");
    public static final SoundEvent f_11678_ = register("sound_11678");
    public static final SoundEvent f_11685_ = register("sound_11685");
    public static final SoundEvent f_11687_ = register("sound_11687");
    public static final SoundEvent f_11705_ = register("sound_11705");
    public static final SoundEvent f_11713_ = register("sound_11713");
    public static final SoundEvent f_11736_ = register("sound_11736");
    public static final SoundEvent f_11738_ = register("sound_11738");
    public static final SoundEvent f_11774_ = register("sound_11774");
    public static final SoundEvent f_11823_ = register("sound_11823");
    public static final SoundEvent f_11850_ = register("sound_11850");
    public static final SoundEvent f_11852_ = register("sound_11852");
    public static final SoundEvent f_11862_ = register("sound_11862");
    public static final SoundEvent f_11867_ = register("sound_11867");
    public static final SoundEvent f_11871_ = register("sound_11871");
    public static final SoundEvent f_11886_ = register("sound_11886");
    public static final SoundEvent f_11892_ = register("sound_11892");
    public static final SoundEvent f_11894_ = register("sound_11894");
    public static final SoundEvent f_11895_ = register("sound_11895");
    public static final SoundEvent f_11896_ = register("sound_11896");
    public static final SoundEvent f_11910_ = register("sound_11910");
    public static final SoundEvent f_11912_ = register("sound_11912");
    public static final SoundEvent f_11913_ = register("sound_11913");
    public static final SoundEvent f_11915_ = register("sound_11915");
    public static final SoundEvent f_11917_ = register("sound_11917");
    public static final SoundEvent f_11930_ = register("sound_11930");
    public static final SoundEvent f_11936_ = register("sound_11936");
    public static final SoundEvent f_11937_ = register("sound_11937");
    public static final SoundEvent f_11983_ = register("sound_11983");
    public static final SoundEvent f_11986_ = register("sound_11986");
    public static final SoundEvent f_11993_ = register("sound_11993");
    public static final SoundEvent f_12011_ = register("sound_12011");
    public static final SoundEvent f_12052_ = register("sound_12052");
    public static final SoundEvent f_12089_ = register("sound_12089");
    public static final SoundEvent f_12090_ = register("sound_12090");
    public static final SoundEvent f_12230_ = register("sound_12230");
    public static final SoundEvent f_12232_ = register("sound_12232");
    public static final SoundEvent f_12313_ = register("sound_12313");
    public static final SoundEvent f_12317_ = register("sound_12317");
    public static final SoundEvent f_12323_ = register("sound_12323");
    public static final SoundEvent f_12442_ = register("sound_12442");
    public static final SoundEvent f_12474_ = register("sound_12474");
    // a holder, as the code reads it with get()
    public static final Holder.Reference<SoundEvent> f_12490_ = registerForHolder("sound_12490");
    public static final SoundEvent f_12497_ = register("sound_12497");
    public static final SoundEvent f_12513_ = register("sound_12513");
    public static final SoundEvent f_12556_ = register("sound_12556");
    public static final SoundEvent f_12558_ = register("sound_12558");
    public static final SoundEvent f_12563_ = register("sound_12563");
    public static final SoundEvent f_12599_ = register("sound_12599");
    public static final SoundEvent f_12601_ = register("sound_12601");
    public static final SoundEvent f_12630_ = register("sound_12630");
    public static final SoundEvent f_12635_ = register("sound_12635");
    public static final SoundEvent f_144049_ = register("sound_144049");
    public static final SoundEvent f_144073_ = register("sound_144073");
    public static final SoundEvent f_144200_ = register("sound_144200");
    public static final SoundEvent f_144206_ = register("sound_144206");
    public static final SoundEvent f_144242_ = register("sound_144242");
    public static final SoundEvent f_144243_ = register("sound_144243");
    public static final SoundEvent f_144245_ = register("sound_144245");
    public static final SoundEvent f_215750_ = register("sound_215750");
    public static final SoundEvent f_215771_ = register("sound_215771");

    private static SoundEvent register(String name) {
        ResourceLocation id = new ResourceLocation("minecraft", name);
        SoundEvent sound = SoundEvent.m_262824_(id);
        ForgeRegistries.SOUND_EVENTS.register(id, sound);
        return sound;
    }

    private static Holder.Reference<SoundEvent> registerForHolder(String name) {
        SoundEvent sound = register(name);
        // The holder is built here from the key and the sound, unlike the game, whose
        // registerForHolder returns the reference the sound registry itself made.
        return new Holder.Reference<>(ResourceKey.m_135785_(ForgeRegistries.SOUND_EVENTS.getRegistryKey(), sound.m_11660_()), sound);
    }
}
