// Stand-in for the host mod's GetLookEntityProcedure: only the signature the mixins and callers use.
package net.mcreator.jujutsukaisen.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class GetLookEntityProcedure {
    public static Entity execute(LevelAccessor world, Entity entity, Entity from, double range) {
        return null;
    }
}
