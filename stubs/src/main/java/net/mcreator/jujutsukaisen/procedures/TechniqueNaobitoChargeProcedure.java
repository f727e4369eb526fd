// Stand-in for the host mod's TechniqueNaobitoChargeProcedure: only the signature the mixins and callers use.
package net.mcreator.jujutsukaisen.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class TechniqueNaobitoChargeProcedure {
    public static void execute(LevelAccessor world, Entity entity) {
    }
}
