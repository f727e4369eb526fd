// Stand-in for the host mod's GetLookEntityProcedure: the first living entity along the entity's look within the
// range (not the entity itself nor from), or null when there is none.
package net.mcreator.jujutsukaisen.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ProjectileUtil;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class GetLookEntityProcedure {
    public static Entity execute(LevelAccessor world, Entity entity, Entity from, double range) {
        if (entity == null) return null;
        Vec3 eye = entity.m_146892_();
        Vec3 end = eye.m_82549_(entity.m_20154_().m_82490_(range));
        EntityHitResult hit = ProjectileUtil.m_37287_(entity, eye, end, entity.m_20191_().m_82369_(end.m_82546_(eye)).m_82400_(1),
                e -> e instanceof LivingEntity && e != entity && e != from, range * range);
        return hit == null ? null : hit.m_82443_();
    }
}
