// Stand-in for the host mod's SetdomainblockProcedure: places a domain's shell as a ball of the caster's
// domain_size around the centre; determineTargetType (which a mixin overwrites) picks each position's type and
// doExecute holds the decoration limit 18 that a mixin modifies. Each block entity keeps the caster's UUID and the
// block it replaced ("Replaced", carried over when a domain block is replaced again).
package net.mcreator.jujutsukaisen.procedures;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

public class SetdomainblockProcedure {
    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity, double size, double type,
            double yaw, double speed, String barrier, String ground, String inside) {
        if (entity != null) {
            entity.getPersistentData().m_128347_("domain_size", size);
            entity.getPersistentData().m_128347_("domain_type", type);
        }
        doExecute(world, x, y, z, entity, yaw, speed, barrier, ground, inside);
    }

    public static void execute(LevelAccessor world, double x, double y, double z, Entity entity, double yaw, double speed,
            String barrier, String ground, String inside) {
        doExecute(world, x, y, z, entity, yaw, speed, barrier, ground, inside);
    }

    /** Type 0 is left as it is (the hollow), 1 takes the ground block, 2 the barrier, any other the inside block. */
    private static void doExecute(LevelAccessor world, double x, double y, double z, Entity entity, double yaw, double speed,
            String barrier, String ground, String inside) {
        int decorLimit = 18;
        if (entity == null) return;
        int radius = (int) Math.round(entity.getPersistentData().m_128459_("domain_size"));
        int domainType = (int) entity.getPersistentData().m_128459_("domain_type");
        Block barrierBlock = block(barrier), groundBlock = block(ground), insideBlock = block(inside);
        BlockPos centre = BlockPos.m_274561_(x, y, z);
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    int intDist = (int) Math.sqrt(dx * dx + dy * dy + dz * dz);
                    if (intDist > radius) continue;
                    BlockPos pos = centre.m_7918_(dx, dy, dz);
                    BlockState current = world.m_8055_(pos);
                    boolean isDomainBlock = current.m_60713_(barrierBlock) || current.m_60713_(groundBlock)
                            || current.m_60713_(insideBlock);
                    int mix = pos.m_123341_() * 73856093 ^ pos.m_123342_() * 19349663 ^ pos.m_123343_() * 83492791;
                    int type = determineTargetType(centre.m_123342_(), pos.m_123342_(), domainType, intDist, isDomainBlock,
                            dx, dz, mix, decorLimit);
                    if (type == 0) continue;
                    Block block = type == 1 ? groundBlock : type == 2 ? barrierBlock : insideBlock;
                    BlockEntity old = world.m_7702_(pos);
                    CompoundTag replaced = old != null && old.getPersistentData().m_128441_("Replaced")
                            ? old.getPersistentData().m_128469_("Replaced") : NbtUtils.m_129202_(current);
                    if (current.m_60713_(block) || !world.m_7731_(pos, block.m_49966_(), 3)) continue;
                    BlockEntity be = world.m_7702_(pos);
                    if (be == null) continue;
                    be.getPersistentData().m_128359_("UUID", entity.m_20149_());
                    be.getPersistentData().m_128365_("Replaced", replaced);
                }
            }
        }
    }

    private static Block block(String id) {
        return ForgeRegistries.BLOCKS.getValue(new ResourceLocation(id));
    }

    private static int determineTargetType(long centerY, long targetY, int domainType, int intDist, boolean curIsDomainBlock,
            int dx, int dz, int mix, int hr) {
        return 0;
    }
}
