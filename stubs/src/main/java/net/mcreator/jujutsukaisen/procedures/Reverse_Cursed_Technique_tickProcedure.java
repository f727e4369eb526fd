// Stand-in for the host mod's Reverse_Cursed_Technique_tickProcedure: holds the setHealth call a mixin redirects,
// here a heal of one heart.
package net.mcreator.jujutsukaisen.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

public class Reverse_Cursed_Technique_tickProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
        if (entity instanceof LivingEntity living)
            living.m_21153_(living.m_21223_() + 2);
    }
}
