// Stand-in for Minecraft's VoxelShape: only the members this mod calls.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.phys.AABB;

// A shape is either empty or one box in block-local coordinates.
public class VoxelShape {
    private static final VoxelShape EMPTY = new VoxelShape(null);
    private static final VoxelShape BLOCK = new VoxelShape(new AABB(0, 0, 0, 1, 1, 1));
    private final AABB box;

    protected VoxelShape(AABB box) {
        this.box = box;
    }

    public static VoxelShape empty() {
        return EMPTY;
    }

    public static VoxelShape block() {
        return BLOCK;
    }

    public static VoxelShape box(AABB box) {
        return new VoxelShape(box);
    }

    // isEmpty
    public boolean m_83281_() {
        return box == null;
    }

    // bounds
    public AABB m_83215_() {
        if (box == null) throw new UnsupportedOperationException("No bounds for empty shape.");
        return box;
    }

    // The shape moved to a block position.
    public VoxelShape moved(double x, double y, double z) {
        return box == null ? this : new VoxelShape(new AABB(box.f_82288_ + x, box.f_82289_ + y, box.f_82290_ + z,
                box.f_82291_ + x, box.f_82292_ + y, box.f_82293_ + z));
    }
}
