// Stand-in for Minecraft's MobEffects: only the members this mod calls.
package net.minecraft.world.effect;

import net.minecraftforge.registries.ForgeRegistries;

public class MobEffects {
    public static final MobEffect f_19591_ = effect("slow_falling", MobEffectCategory.BENEFICIAL, 0xF3CFB9);
    public static final MobEffect f_19596_ = effect("speed", MobEffectCategory.BENEFICIAL, 0x33EBFF);
    public static final MobEffect f_19597_ = effect("slowness", MobEffectCategory.HARMFUL, 0x8BAFE0);
    public static final MobEffect f_19599_ = effect("mining_fatigue", MobEffectCategory.HARMFUL, 0x4A4217);
    public static final MobEffect f_19600_ = effect("strength", MobEffectCategory.BENEFICIAL, 0xFFC700);
    public static final MobEffect f_19603_ = effect("jump_boost", MobEffectCategory.BENEFICIAL, 0xFDFF84);
    public static final MobEffect f_19604_ = effect("nausea", MobEffectCategory.HARMFUL, 0x551D4A);
    public static final MobEffect f_19605_ = effect("regeneration", MobEffectCategory.BENEFICIAL, 0xCD5CAB);
    public static final MobEffect f_19606_ = effect("resistance", MobEffectCategory.BENEFICIAL, 0x9146F0);
    public static final MobEffect f_19607_ = effect("fire_resistance", MobEffectCategory.BENEFICIAL, 0xFF9900);
    public static final MobEffect f_19609_ = effect("invisibility", MobEffectCategory.BENEFICIAL, 0xF6F6F6);
    public static final MobEffect f_19610_ = effect("blindness", MobEffectCategory.HARMFUL, 0x1F1F23);
    public static final MobEffect f_19611_ = effect("night_vision", MobEffectCategory.BENEFICIAL, 0xC2FF66);
    public static final MobEffect f_19612_ = effect("hunger", MobEffectCategory.HARMFUL, 0x587653);
    public static final MobEffect f_19613_ = effect("weakness", MobEffectCategory.HARMFUL, 0x484D48);
    public static final MobEffect f_19614_ = effect("poison", MobEffectCategory.HARMFUL, 0x87A363);
    public static final MobEffect f_19615_ = effect("wither", MobEffectCategory.HARMFUL, 0x736156);
    public static final MobEffect f_19617_ = effect("absorption", MobEffectCategory.BENEFICIAL, 0x2552A5);
    public static final MobEffect f_19619_ = effect("glowing", MobEffectCategory.NEUTRAL, 0x94A061);

    // A plain effect, registered under minecraft:<id>.
    private static MobEffect effect(String id, MobEffectCategory category, int color) {
        // Each effect is a bare MobEffect that never ticks and changes no attributes; the game's
        // poison, wither, regeneration and hunger act each tick, and speed, slowness, strength and
        // weakness change attributes.
        MobEffect effect = new MobEffect(category, color) {
            @Override
            public String toString() {
                return "minecraft:" + id;
            }
        };
        ForgeRegistries.MOB_EFFECTS.register("minecraft:" + id, effect);
        return effect;
    }
}
