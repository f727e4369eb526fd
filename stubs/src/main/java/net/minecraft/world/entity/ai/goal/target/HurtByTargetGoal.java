// Stand-in for Minecraft's HurtByTargetGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.EnumSet;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

public class HurtByTargetGoal extends TargetGoal {
    private final Class<?>[] toIgnoreDamage;
    private int timestamp = -1;

    public HurtByTargetGoal(PathfinderMob mob, Class<?>... toIgnoreDamage) {
        super(mob, true);
        this.toIgnoreDamage = toIgnoreDamage;
        this.m_7021_(EnumSet.of(Flag.TARGET));
    }

    // Usable when something has hit the mob since the goal last started.
    @Override
    public boolean m_8036_() {
        LivingEntity attacker = f_26135_.m_21188_();
        if (attacker == null || f_26135_.lastHurtByMobTime() == timestamp) return false;
        for (Class<?> ignored : toIgnoreDamage) {
            if (ignored.isInstance(attacker)) return false;
        }
        return canAttack(attacker);
    }

    @Override
    public void m_8056_() {
        f_26135_.m_6710_(f_26135_.m_21188_());
        this.timestamp = f_26135_.lastHurtByMobTime();
    }
}
