// Stand-in for the host mod's DomainexpansiontickupdateProcedure: holds what the mixins match in its body
// (the radius constant 21.0, the domain size stored at local index 67, two AABB inflate calls); the living entities
// within the domain's reach (the second box) are inside the domain for this tick.
package net.mcreator.jujutsukaisen.procedures;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;

public class DomainexpansiontickupdateProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null)
            return;
        double radius = 21.0;
        // The host keeps many locals here; these fill slots 10..66 so the size lands at index 67.
        double l10 = 0, l12 = 0, l14 = 0, l16 = 0, l18 = 0, l20 = 0, l22 = 0, l24 = 0, l26 = 0, l28 = 0, l30 = 0, l32 = 0, l34 = 0, l36 = 0, l38 = 0, l40 = 0, l42 = 0, l44 = 0, l46 = 0, l48 = 0, l50 = 0, l52 = 0, l54 = 0, l56 = 0, l58 = 0, l60 = 0, l62 = 0, l64 = 0;
        int l66 = 0;
        // The host's own domain size.
        double size = 22.0;
        AABB inner = entity.m_20191_().m_82400_(radius);
        AABB outer = entity.m_20191_().m_82400_(size);
        for (LivingEntity inside : world.m_6443_(LivingEntity.class, outer, e -> e != entity && e.m_6084_())) {
            inside.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get(), 10, 0, false, false));
        }
    }
}
