// Stand-in for Minecraft's RandomStrollGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.EnumSet;

import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.PathfinderMob;

public class RandomStrollGoal extends Goal {
    private final PathfinderMob mob;
    private final double speedModifier;
    private double wantedX, wantedY, wantedZ;

    public RandomStrollGoal(PathfinderMob mob, double speedModifier) {
        this.mob = mob;
        this.speedModifier = speedModifier;
        this.m_7021_(EnumSet.of(Flag.MOVE));
    }

    // About once every 120 ticks, picks a spot up to 10 blocks away.
    @Override
    public boolean m_8036_() {
        RandomSource random = mob.m_217043_();
        if (random.m_188503_(120) != 0) return false;
        // Minecraft seeks a walkable spot, up to 7 blocks higher or lower; this stub keeps the
        // mob's height unchecked.
        wantedX = mob.m_20185_() + random.m_188503_(21) - 10;
        wantedY = mob.m_20186_();
        wantedZ = mob.m_20189_() + random.m_188503_(21) - 10;
        return true;
    }

    @Override
    public boolean m_8045_() {
        return !mob.m_21573_().isDone();
    }

    @Override
    public void m_8056_() {
        mob.m_21573_().m_26519_(wantedX, wantedY, wantedZ, speedModifier);
    }

    @Override
    public void m_8041_() {
        mob.m_21573_().m_26573_();
    }
}
