// Stand-in for the host mod's JujutsuKaisenModMobEffects: its mob effects, plain effects with no tick action.
package net.mcreator.jujutsukaisen.init;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class JujutsuKaisenModMobEffects {
    public static final DeferredRegister<MobEffect> REGISTRY = DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, JujutsuKaisenMod.MODID);

    public static final RegistryObject<MobEffect> BLACK_FLASH_RATEUP = REGISTRY.register("black_flash_rateup", () -> new HostEffect());
    public static final RegistryObject<MobEffect> CAMERA = REGISTRY.register("camera", () -> new HostEffect());
    public static final RegistryObject<MobEffect> COOLTIME_1 = REGISTRY.register("cooltime_1", () -> new HostEffect());
    public static final RegistryObject<MobEffect> CURSED_POISON = REGISTRY.register("cursed_poison", () -> new HostEffect());
    public static final RegistryObject<MobEffect> CURSED_TECHNIQUECOOLTIME = REGISTRY.register("cursed_techniquecooltime", () -> new HostEffect());
    public static final RegistryObject<MobEffect> CURSED_TECHNIQUE_BURNOUT = REGISTRY.register("cursed_technique_burnout", () -> new HostEffect());
    public static final RegistryObject<MobEffect> DAMAGE_REDUCTIONEFFECT = REGISTRY.register("damage_reductioneffect", () -> new HostEffect());
    public static final RegistryObject<MobEffect> DEATH_PAINTINGS_POISON = REGISTRY.register("death_paintings_poison", () -> new HostEffect());
    public static final RegistryObject<MobEffect> DOMAINEXPANTION = REGISTRY.register("domainexpantion", () -> new HostEffect());
    public static final RegistryObject<MobEffect> GUARDEFFECT = REGISTRY.register("guardeffect", () -> new HostEffect());
    public static final RegistryObject<MobEffect> INCREASED_DAMAGEEFFECT = REGISTRY.register("increased_damageeffect", () -> new HostEffect());
    public static final RegistryObject<MobEffect> INFINITY = REGISTRY.register("infinity", () -> new HostEffect());
    public static final RegistryObject<MobEffect> NEUTRALIZATIONEFFECT = REGISTRY.register("neutralizationeffect", () -> new HostEffect());
    public static final RegistryObject<MobEffect> ORIGINOF_CURSED_ENERGY = REGISTRY.register("originof_cursed_energy", () -> new HostEffect());
    public static final RegistryObject<MobEffect> PROJECTION_SORCERY_EFFECT = REGISTRY.register("projection_sorcery_effect", () -> new HostEffect());
    public static final RegistryObject<MobEffect> RATIO_TECHNIQUEEFFECT = REGISTRY.register("ratio_techniqueeffect", () -> new HostEffect());
    public static final RegistryObject<MobEffect> RCTCOOLTIME = REGISTRY.register("rctcooltime", () -> new HostEffect());
    public static final RegistryObject<MobEffect> REVERSE_CURSED_TECHNIQUEEFFECT = REGISTRY.register("reverse_cursed_techniqueeffect", () -> new HostEffect());
    public static final RegistryObject<MobEffect> SCREENSHAKEEFFECT = REGISTRY.register("screenshakeeffect", () -> new HostEffect());
    public static final RegistryObject<MobEffect> SIMPLEDOMAINCOOLTIME = REGISTRY.register("simpledomaincooltime", () -> new HostEffect());
    public static final RegistryObject<MobEffect> SIMPLEDOMAINEFFECT = REGISTRY.register("simpledomaineffect", () -> new HostEffect());
    public static final RegistryObject<MobEffect> STUN = REGISTRY.register("stun", () -> new HostEffect());
    public static final RegistryObject<MobEffect> SUKUNA_EFFECT = REGISTRY.register("sukuna_effect", () -> new HostEffect());
    public static final RegistryObject<MobEffect> SYSTEMCOOLTIME = REGISTRY.register("systemcooltime", () -> new HostEffect());
    public static final RegistryObject<MobEffect> TECHNIQUECOOLTIME = REGISTRY.register("techniquecooltime", () -> new HostEffect());
    public static final RegistryObject<MobEffect> ZONE = REGISTRY.register("zone", () -> new HostEffect());

    static class HostEffect extends MobEffect {
        HostEffect() {
            // Every effect in this stub is neutral and white with no overrides, so applying one
            // does nothing beyond what the base MobEffect does. The category and colour here say
            // nothing about the host's own effects.
            super(MobEffectCategory.NEUTRAL, 0xFFFFFF);
        }
    }
}
