// Stand-in for the host mod's Convergence_TickProcedure: holds the discard call a mixin redirects.
package net.mcreator.jujutsukaisen.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class Convergence_TickProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity == null)
            return;
        // The projectile is spent after its flight.
        if (entity.f_19797_ > 100)
            entity.m_146870_();
    }
}
