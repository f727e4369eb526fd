// Stand-in for Minecraft's ChunkPos: only the members this mod calls.
package net.minecraft.world.level;

import net.minecraft.core.BlockPos;

/**
 * Packs x low and z high into a long; its hash differs from Minecraft's.
 */
public class ChunkPos {
    public final int f_45578_;
    public final int f_45579_;

    public ChunkPos(int x, int z) {
        this.f_45578_ = x;
        this.f_45579_ = z;
    }

    public ChunkPos(BlockPos pos) {
        this(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    // toLong
    public long m_45588_() {
        return (long) f_45578_ & 0xFFFFFFFFL | ((long) f_45579_ & 0xFFFFFFFFL) << 32;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ChunkPos c && c.f_45578_ == f_45578_ && c.f_45579_ == f_45579_;
    }

    @Override
    public int hashCode() {
        return Long.hashCode(m_45588_());
    }

    @Override
    public String toString() {
        return "[" + f_45578_ + ", " + f_45579_ + "]";
    }
}
