// Stand-in for Minecraft's AgeableMob: only the members this mod calls.
package net.minecraft.world.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

public abstract class AgeableMob extends PathfinderMob {
    protected AgeableMob(EntityType<? extends AgeableMob> type, Level level) {
        super(type, level);
    }

    // The offspring of breeding; nothing breeds in this stand-in.
    public AgeableMob m_142606_(ServerLevel level, AgeableMob partner) {
        return null;
    }
}
