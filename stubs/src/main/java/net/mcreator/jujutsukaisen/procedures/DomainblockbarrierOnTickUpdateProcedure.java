// Stand-in for the host mod's DomainblockbarrierOnTickUpdateProcedure: a domain block whose domain has closed
// ticks here and is removed.
package net.mcreator.jujutsukaisen.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;

public class DomainblockbarrierOnTickUpdateProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z) {
        world.m_7731_(BlockPos.m_274561_(x, y, z), Blocks.f_50016_.m_49966_(), 3);
    }
}
