// Stand-in for the host mod's HaveenemyProcedure: true while the mob has a target.
package net.mcreator.jujutsukaisen.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

public class HaveenemyProcedure {
    public static boolean execute(Entity entity) {
        return entity instanceof Mob mob && mob.m_5448_() != null;
    }
}
