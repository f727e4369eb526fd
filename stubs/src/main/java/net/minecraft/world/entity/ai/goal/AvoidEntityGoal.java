// Stand-in for Minecraft's AvoidEntityGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;
import java.util.function.Predicate;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;

public class AvoidEntityGoal<T extends LivingEntity> extends Goal {
    protected final PathfinderMob mob;
    private final Class<T> avoidClass;
    private final float maxDist;
    private final double walkSpeedModifier;
    private final double sprintSpeedModifier;
    private final Predicate<LivingEntity> predicateOnAvoidEntity;
    private T toAvoid;
    private Vec3 fleeTo;

    public AvoidEntityGoal(PathfinderMob mob, Class<T> avoidClass, float maxDist, double walkSpeedModifier,
            double sprintSpeedModifier, Predicate<LivingEntity> predicateOnAvoidEntity) {
        this.mob = mob;
        this.avoidClass = avoidClass;
        this.maxDist = maxDist;
        this.walkSpeedModifier = walkSpeedModifier;
        this.sprintSpeedModifier = sprintSpeedModifier;
        this.predicateOnAvoidEntity = predicateOnAvoidEntity;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    // The nearest matching entity within maxDist; the flee spot is 16 blocks straight away from it.
    @Override
    public boolean m_8036_() {
        toAvoid = null;
        double best = Double.MAX_VALUE;
        for (T e : mob.m_9236_().m_6443_(avoidClass, mob.m_20191_().m_82377_(maxDist, 3.0, maxDist),
                e -> e != mob && e.m_6084_() && predicateOnAvoidEntity.test(e))) {
            double d = mob.m_20280_(e);
            if (d < best && d <= maxDist * maxDist) {
                best = d;
                toAvoid = e;
            }
        }
        if (toAvoid == null) return false;
        // Unlike Minecraft, which picks a random reachable spot away from the entity and gives up
        // when no path leads there, this stub always flees 16 blocks straight back, or along +x
        // when both stand at one spot.
        Vec3 away = mob.m_20182_().m_82546_(toAvoid.m_20182_());
        if (away.m_82556_() < 1.0E-7) away = new Vec3(1, 0, 0);
        fleeTo = mob.m_20182_().m_82549_(away.m_82541_().m_82490_(16.0));
        return toAvoid.m_20238_(fleeTo) > toAvoid.m_20280_(mob);
    }

    @Override
    public boolean m_8045_() {
        return !mob.m_21573_().isDone();
    }

    @Override
    public void m_8056_() {
        mob.m_21573_().m_26519_(fleeTo.f_82479_, fleeTo.f_82480_, fleeTo.f_82481_, walkSpeedModifier);
    }

    @Override
    public void m_8041_() {
        toAvoid = null;
    }

    @Override
    public void m_8037_() {
        if (toAvoid == null) return;
        mob.m_21573_().setSpeedModifier(mob.m_20280_(toAvoid) < 49.0 ? sprintSpeedModifier : walkSpeedModifier);
    }
}
