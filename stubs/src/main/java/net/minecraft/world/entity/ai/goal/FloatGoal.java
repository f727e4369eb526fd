// Stand-in for Minecraft's FloatGoal: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import net.minecraft.world.entity.Mob;

public class FloatGoal extends Goal {
    private final Mob mob;

    public FloatGoal(Mob mob) {
        this.mob = mob;
    }

    // The level keeps no fluids, so a mob is never in water and never needs to swim up.
    @Override
    public boolean m_8036_() {
        return mob.m_20077_();
    }
}
