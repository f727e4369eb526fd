// Stand-in for the host mod's DomainexpansionhitattackProcedure: only the signature the mixins and callers use.
package net.mcreator.jujutsukaisen.procedures;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

public class DomainexpansionhitattackProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
    }
}
