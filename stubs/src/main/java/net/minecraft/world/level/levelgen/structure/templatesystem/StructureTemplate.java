// Stand-in for Minecraft's StructureTemplate: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;

// A size and a list of blocks at positions relative to the template's corner.
public class StructureTemplate {
    private Vec3i size = Vec3i.f_123288_;
    private final List<Placed> blocks = new ArrayList<>();

    public record Placed(BlockPos pos, BlockState state) {
    }

    public StructureTemplate() {
    }

    public void setSize(Vec3i size) {
        this.size = size;
    }

    public List<Placed> blocks() {
        return blocks;
    }

    // getSize
    public Vec3i m_163801_() {
        return size;
    }

    // getSize(rotation): x and z swap for quarter turns
    public Vec3i m_163808_(Rotation rotation) {
        return switch (rotation) {
            case CLOCKWISE_90, COUNTERCLOCKWISE_90 -> new Vec3i(size.m_123343_(), size.m_123342_(), size.m_123341_());
            default -> size;
        };
    }

    // placeInWorld(level, pos, pivot, settings, random, flags): sets every block, mirrored and rotated about the corner
    public boolean m_230328_(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
            RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        for (Placed p : blocks) {
            BlockPos at = transform(p.pos(), settings.mirror(), settings.rotation()).m_121955_(pos);
            level.m_7731_(at, p.state(), flags);
        }
        return true;
    }

    private static BlockPos transform(BlockPos p, Mirror mirror, Rotation rotation) {
        int x = p.m_123341_(), y = p.m_123342_(), z = p.m_123343_();
        if (mirror == Mirror.LEFT_RIGHT) z = -z;
        else if (mirror == Mirror.FRONT_BACK) x = -x;
        return switch (rotation) {
            case CLOCKWISE_90 -> new BlockPos(-z, y, x);
            case CLOCKWISE_180 -> new BlockPos(-x, y, -z);
            case COUNTERCLOCKWISE_90 -> new BlockPos(z, y, -x);
            default -> new BlockPos(x, y, z);
        };
    }
}
