// Stand-in for Minecraft's StructureTemplate: only the members this mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.registries.ForgeRegistries;

// A size, and blocks and entities at positions relative to the template's corner.
public class StructureTemplate {
    private Vec3i size = Vec3i.f_123288_;
    private final List<Placed> blocks = new ArrayList<>();
    private final List<PlacedEntity> entities = new ArrayList<>();

    public record Placed(BlockPos pos, BlockState state) {
    }

    public record PlacedEntity(double x, double y, double z, ResourceLocation type) {
    }

    public StructureTemplate() {
    }

    public void setSize(Vec3i size) {
        this.size = size;
    }

    public List<Placed> blocks() {
        return blocks;
    }

    public List<PlacedEntity> entities() {
        return entities;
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

    // placeInWorld(level, pos, pivot, settings, random, flags): sets every block, then adds the entities unless the
    // settings ignore them, mirrored and rotated about the corner
    public boolean m_230328_(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
            RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        for (Placed p : blocks) {
            double[] at = transform(p.pos().m_123341_(), p.pos().m_123342_(), p.pos().m_123343_(), settings, 0);
            level.m_7731_(pos.m_7918_((int) at[0], (int) at[1], (int) at[2]), p.state(), flags);
        }
        for (PlacedEntity e : settings.ignoreEntities() ? List.<PlacedEntity>of() : entities) {
            Entity entity = ForgeRegistries.ENTITY_TYPES.containsKey(e.type())
                    ? ForgeRegistries.ENTITY_TYPES.getValue(e.type()).m_20615_(level.m_6018_()) : null;
            if (entity == null) continue;
            double[] at = transform(e.x(), e.y(), e.z(), settings, 1);
            entity.m_7678_(pos.m_123341_() + at[0], pos.m_123342_() + at[1], pos.m_123343_() + at[2], 0f, 0f);
            level.m_7967_(entity);
        }
        return true;
    }

    // A block's corner turns into the corner across its cell (w = 0); a point inside the cells turns in place (w = 1).
    private static double[] transform(double x, double y, double z, StructurePlaceSettings settings, double w) {
        if (settings.mirror() == Mirror.LEFT_RIGHT) z = w - z;
        else if (settings.mirror() == Mirror.FRONT_BACK) x = w - x;
        return switch (settings.rotation()) {
            case CLOCKWISE_90 -> new double[] {w - z, y, x};
            case CLOCKWISE_180 -> new double[] {w - x, y, w - z};
            case COUNTERCLOCKWISE_90 -> new double[] {z, y, w - x};
            default -> new double[] {x, y, z};
        };
    }
}
