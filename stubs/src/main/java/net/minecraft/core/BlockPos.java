// Stand-in for Minecraft's BlockPos: only the members this mod calls.
package net.minecraft.core;

import net.minecraft.util.Mth;

public class BlockPos extends Vec3i {
    public static final BlockPos f_121853_ = new BlockPos(0, 0, 0);
    private static final int XZ_BITS = 26;
    private static final int Y_BITS = 12;

    public BlockPos(int x, int y, int z) {
        super(x, y, z);
    }

    public BlockPos(Vec3i v) {
        this(v.m_123341_(), v.m_123342_(), v.m_123343_());
    }

    // containing(x, y, z)
    public static BlockPos m_274561_(double x, double y, double z) {
        return new BlockPos(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
    }

    // containing(Position)
    public static BlockPos m_274446_(Position p) {
        return m_274561_(p.m_7096_(), p.m_7098_(), p.m_7094_());
    }

    // asLong: x 26 bits, z 26 bits, y 12 bits
    public long m_121878_() {
        return ((long) m_123341_() & ((1L << XZ_BITS) - 1)) << (XZ_BITS + Y_BITS)
                | ((long) m_123343_() & ((1L << XZ_BITS) - 1)) << Y_BITS
                | ((long) m_123342_() & ((1L << Y_BITS) - 1));
    }

    // of(long)
    public static BlockPos m_122022_(long packed) {
        int x = (int) (packed << (64 - XZ_BITS - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        int y = (int) (packed << (64 - Y_BITS) >> (64 - Y_BITS));
        int z = (int) (packed << (64 - XZ_BITS - Y_BITS) >> (64 - XZ_BITS));
        return new BlockPos(x, y, z);
    }

    public BlockPos m_7918_(int dx, int dy, int dz) {
        return dx == 0 && dy == 0 && dz == 0 ? this : new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
    }

    public BlockPos m_121955_(Vec3i v) {
        return m_7918_(v.m_123341_(), v.m_123342_(), v.m_123343_());
    }

    public BlockPos m_121945_(Direction d) {
        return m_7918_(d.m_122429_(), d.m_122430_(), d.m_122431_());
    }

    public BlockPos m_7494_() {
        return m_6630_(1);
    }

    public BlockPos m_6630_(int n) {
        return m_7918_(0, n, 0);
    }

    public BlockPos m_7495_() {
        return m_6625_(1);
    }

    public BlockPos m_6625_(int n) {
        return m_7918_(0, -n, 0);
    }

    public BlockPos m_122012_() {
        return m_121945_(Direction.NORTH);
    }

    public BlockPos m_122019_() {
        return m_121945_(Direction.SOUTH);
    }

    public BlockPos m_122024_() {
        return m_121945_(Direction.WEST);
    }

    public BlockPos m_122029_() {
        return m_121945_(Direction.EAST);
    }

    public BlockPos m_7949_() {
        return this;
    }

    public MutableBlockPos m_122032_() {
        return new MutableBlockPos(m_123341_(), m_123342_(), m_123343_());
    }

    public static class MutableBlockPos extends BlockPos {
        public MutableBlockPos() {
            this(0, 0, 0);
        }

        public MutableBlockPos(int x, int y, int z) {
            super(x, y, z);
        }

        public MutableBlockPos(double x, double y, double z) {
            this(Mth.m_14107_(x), Mth.m_14107_(y), Mth.m_14107_(z));
        }

        @Override
        public BlockPos m_7918_(int dx, int dy, int dz) {
            return new BlockPos(m_123341_() + dx, m_123342_() + dy, m_123343_() + dz);
        }

        @Override
        public BlockPos m_7949_() {
            return new BlockPos(this);
        }

        public MutableBlockPos m_122178_(int x, int y, int z) {
            this.x = x;
            this.y = y;
            this.z = z;
            return this;
        }

        public MutableBlockPos m_122173_(Direction d) {
            return m_122184_(d.m_122429_(), d.m_122430_(), d.m_122431_());
        }

        public MutableBlockPos m_122184_(int dx, int dy, int dz) {
            return m_122178_(x + dx, y + dy, z + dz);
        }

        public MutableBlockPos m_142448_(int y) {
            this.y = y;
            return this;
        }
    }
}
