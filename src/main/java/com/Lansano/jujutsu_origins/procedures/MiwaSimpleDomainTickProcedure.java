/*
 * While the caster's use_simple_domain flag is set, each call gives a 5-tick SIMPLEDOMAINEFFECT to
 * every other living entity in a cube around (x, y, z) whose vertical span overlaps the caster's.
 * The effect is that short, so it lapses about a quarter second after calls stop or the flag
 * clears.
 */
package com.Lansano.jujutsu_origins.procedures;

import java.util.List;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

// Gives the simple domain effect to nearby living entities that overlap the caster vertically
public class MiwaSimpleDomainTickProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null)
            return;
        if (!(entity.getPersistentData().m_128471_("use_simple_domain")))
            return;
        // The box is a cube with half-width 6 for skill 3105 and 4 otherwise, so its corners reach
        // farther than the radius.
        double radius = entity.getPersistentData().m_128459_("skill") == 3105 ? 6 : 4;
        Vec3 _center = new Vec3(x, y, z);
        List<Entity> _entfound = world.m_6443_(Entity.class, new AABB(_center, _center).m_82400_(radius),
                e -> true);
        for (Entity entityiterator : _entfound) {
            if (!(entity == entityiterator)) {
                // Overlap test: an entity is skipped if the caster's top is below its feet or the
                // caster's feet are above its top. For a caster at y 64 with height 1.8 (top
                // 65.8), an entity standing at y 66 is excluded.
                if (!(entity.m_20186_() + entity.m_20206_() < entityiterator.m_20186_())) {
                    if (!(entity.m_20186_() > entityiterator.m_20186_() + entityiterator.m_20206_())) {
                        if ((entityiterator) instanceof LivingEntity) {
                            ((LivingEntity) entityiterator).m_7292_(
                                    new MobEffectInstance(JujutsuKaisenModMobEffects.SIMPLEDOMAINEFFECT.get(), 5,
                                            0, true, true));
                        }
                    }
                }
            }
        }
    }
}
