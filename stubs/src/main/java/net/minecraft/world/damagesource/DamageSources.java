// Stand-in for Minecraft's DamageSources: only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

public class DamageSources {
    static final ResourceKey<DamageType> GENERIC = key("generic");
    static final ResourceKey<DamageType> MOB_ATTACK = key("mob_attack");
    static final ResourceKey<DamageType> PLAYER_ATTACK = key("player");
    static final ResourceKey<DamageType> KILL = key("generic_kill");
    static final ResourceKey<DamageType> ARROW = key("arrow");
    // Nothing in the code shows which types these two give, so their keys are named after the methods.
    static final ResourceKey<DamageType> M_269109 = key("m_269109_");
    static final ResourceKey<DamageType> M_269341 = key("m_269341_");

    public DamageSource m_269425_() {
        return new DamageSource(holder(GENERIC));
    }

    public DamageSource m_269333_(LivingEntity attacker) {
        return new DamageSource(holder(MOB_ATTACK), attacker);
    }

    // playerAttack: a player's hit
    public DamageSource playerAttack(Player attacker) {
        return new DamageSource(holder(PLAYER_ATTACK), attacker);
    }

    public DamageSource m_269109_() {
        return new DamageSource(holder(M_269109));
    }

    public DamageSource m_269341_() {
        return new DamageSource(holder(M_269341));
    }

    // The source used by kill(): it ignores invulnerability.
    public DamageSource kill() {
        return new DamageSource(holder(KILL));
    }

    // The source of an arrow's hit.
    public DamageSource arrow(Entity arrow, Entity owner) {
        return new DamageSource(holder(ARROW), arrow, owner);
    }

    // The type registered under the key in the shared damage-type registry (registered here when missing).
    static Holder<DamageType> holder(ResourceKey<DamageType> key) {
        Registry<DamageType> registry = Registry.of(Registries.f_268580_);
        DamageType type = registry.m_7745_(key.m_135782_());
        if (type == null) type = registry.put(key.m_135782_(), new DamageType(key.m_135782_().m_135815_()));
        return new Holder.Reference<>(key, type);
    }

    private static ResourceKey<DamageType> key(String path) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", path));
    }
}
