// Stand-in for Minecraft's TargetGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal.target;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;

public abstract class TargetGoal extends Goal {
    protected final Mob f_26135_;
    protected final boolean mustSee;

    protected TargetGoal(Mob mob, boolean mustSee) {
        this.f_26135_ = mob;
        this.mustSee = mustSee;
    }

    @Override
    public boolean m_8045_() {
        LivingEntity target = f_26135_.m_5448_();
        if (!canAttack(target)) return false;
        double range = followDistance();
        if (f_26135_.m_20280_(target) > range * range) return false;
        // Minecraft keeps an unseen target for up to 60 ticks; this stub drops it at the first
        // tick unseen.
        return !mustSee || f_26135_.m_21574_().m_148306_(target);
    }

    @Override
    public void m_8041_() {
        f_26135_.m_6710_(null);
    }

    protected double followDistance() {
        return f_26135_.m_21133_(Attributes.f_22277_);
    }

    protected boolean canAttack(LivingEntity target) {
        if (target == null || target == f_26135_ || !target.m_6084_()) return false;
        return !(target instanceof Player player && (player.m_5833_() || player.m_7500_()));
    }
}
