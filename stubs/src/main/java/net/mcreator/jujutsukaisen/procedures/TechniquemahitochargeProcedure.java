// Stand-in for the host mod's TechniquemahitochargeProcedure: only the signature the mixins and callers use.
package net.mcreator.jujutsukaisen.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class TechniquemahitochargeProcedure {
    public static void execute(LevelAccessor world, Entity entity) {
    }
}
