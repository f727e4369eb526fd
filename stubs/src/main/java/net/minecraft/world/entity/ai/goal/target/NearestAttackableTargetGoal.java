// Stand-in for Minecraft's NearestAttackableTargetGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;

public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    private final int randomInterval;
    private final Predicate<LivingEntity> targetPredicate;
    private LivingEntity target;

    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
            boolean mustReach, Predicate<LivingEntity> targetPredicate) {
        super(mob, mustSee);
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.targetPredicate = targetPredicate;
        this.m_7021_(EnumSet.of(Flag.TARGET));
    }

    protected AABB m_7255_(double distance) {
        return f_26135_.m_20191_().m_82377_(distance, 4.0, distance);
    }

    // Looks (1 time in randomInterval) for the nearest attackable entity of the type in the search area.
    @Override
    public boolean m_8036_() {
        if (randomInterval > 0 && f_26135_.m_217043_().m_188503_(randomInterval) != 0) return false;
        target = null;
        double best = Double.MAX_VALUE;
        // This stub ignores mustReach, which in Minecraft needs a path to the target, and searches
        // only this box for every type, where Minecraft finds players anywhere in range.
        for (T e : f_26135_.m_9236_().m_6443_(targetType, this.m_7255_(followDistance()), e -> true)) {
            if (!canAttack(e)) continue;
            if (targetPredicate != null && !targetPredicate.test(e)) continue;
            if (mustSee && !f_26135_.m_21574_().m_148306_(e)) continue;
            double d = f_26135_.m_20280_(e);
            if (d < best) {
                best = d;
                target = e;
            }
        }
        return target != null;
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(target);
    }
}
