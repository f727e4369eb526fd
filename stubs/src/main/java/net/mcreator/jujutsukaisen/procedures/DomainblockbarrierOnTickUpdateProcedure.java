// Stand-in for the host mod's DomainblockbarrierOnTickUpdateProcedure: a domain block whose domain has closed
// ticks here and puts back the block it replaced (kept in its block entity; air when none).
package net.mcreator.jujutsukaisen.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.entity.BlockEntity;

public class DomainblockbarrierOnTickUpdateProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z) {
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        BlockEntity be = world.m_7702_(pos);
        CompoundTag replaced = be == null ? new CompoundTag() : be.getPersistentData().m_128469_("Replaced");
        world.m_7731_(pos, NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), replaced), 3);
    }
}
