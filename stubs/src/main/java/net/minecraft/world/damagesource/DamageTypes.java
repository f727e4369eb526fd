// Stand-in for Minecraft's DamageTypes: only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// Nothing in the code names these types, so each key is named after its field.
public interface DamageTypes {
    ResourceKey<DamageType> f_268434_ = key("f_268434_");
    ResourceKey<DamageType> f_268440_ = key("f_268440_");
    ResourceKey<DamageType> f_268444_ = key("f_268444_");
    ResourceKey<DamageType> f_268448_ = key("f_268448_");
    ResourceKey<DamageType> f_268468_ = key("f_268468_");
    ResourceKey<DamageType> f_268515_ = key("f_268515_");
    ResourceKey<DamageType> f_268530_ = key("f_268530_");
    ResourceKey<DamageType> f_268546_ = key("f_268546_");
    ResourceKey<DamageType> f_268556_ = key("f_268556_");
    ResourceKey<DamageType> f_268565_ = key("f_268565_");
    ResourceKey<DamageType> f_268612_ = key("f_268612_");
    ResourceKey<DamageType> f_268631_ = key("f_268631_");
    ResourceKey<DamageType> f_268659_ = key("f_268659_");
    ResourceKey<DamageType> f_268671_ = key("f_268671_");
    ResourceKey<DamageType> f_268684_ = key("f_268684_");
    ResourceKey<DamageType> f_268722_ = key("f_268722_");

    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", path));
    }
}
