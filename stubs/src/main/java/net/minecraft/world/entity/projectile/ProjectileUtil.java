// Stand-in for Minecraft's ProjectileUtil: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public final class ProjectileUtil {
    private ProjectileUtil() {
    }

    // The nearest entity in the box, passing the filter, whose bounding box the segment start-end crosses
    // within the squared distance.
    public static EntityHitResult m_37287_(Entity shooter, Vec3 start, Vec3 end, AABB box, Predicate<Entity> filter,
            double maxDistanceSqr) {
        double best = maxDistanceSqr;
        Entity found = null;
        Vec3 foundAt = null;
        for (Entity e : shooter.m_9236_().m_6443_(Entity.class, box, filter)) {
            AABB bb = e.m_20191_().m_82400_(0.3);
            Optional<Vec3> clip = bb.m_82371_(start, end);
            Vec3 at = bb.m_82390_(start) ? start : clip.orElse(null);
            if (at == null) continue;
            double d = start.m_82557_(at);
            if (d < best || (found == null && d == 0)) {
                best = d;
                found = e;
                foundAt = at;
            }
        }
        return found == null ? null : new EntityHitResult(found, foundAt);
    }
}
