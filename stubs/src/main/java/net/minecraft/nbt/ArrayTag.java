// Stand-in for Minecraft's int and long array tags (IntArrayTag, LongArrayTag) in one internal class.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.Arrays;

public class ArrayTag implements Tag {
    private final int[] ints;
    private final long[] longs;

    ArrayTag(int[] ints) {
        this.ints = ints;
        this.longs = null;
    }

    ArrayTag(long[] longs) {
        this.ints = null;
        this.longs = longs;
    }

    public int[] ints() {
        return ints;
    }

    public long[] longs() {
        return longs;
    }

    @Override
    public Tag m_6426_() {
        return ints != null ? new ArrayTag(ints.clone()) : new ArrayTag(longs.clone());
    }

    @Override
    public byte typeId() {
        return ints != null ? TAG_INT_ARRAY : TAG_LONG_ARRAY;
    }

    @Override
    public void writePayload(DataOutput out) throws IOException {
        if (ints != null) {
            out.writeInt(ints.length);
            for (int i : ints) out.writeInt(i);
        } else {
            out.writeInt(longs.length);
            for (long l : longs) out.writeLong(l);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ArrayTag a && Arrays.equals(a.ints, ints) && Arrays.equals(a.longs, longs);
    }

    @Override
    public int hashCode() {
        return ints != null ? Arrays.hashCode(ints) : Arrays.hashCode(longs);
    }

    @Override
    public String toString() {
        // Long elements get no L suffix here, unlike the game's LongArrayTag, which prints them as
        // in [L;1L,2L].
        return ints != null ? "[I;" + Arrays.toString(ints).replaceAll("[\\[\\] ]", "") + "]"
                : "[L;" + Arrays.toString(longs).replaceAll("[\\[\\] ]", "") + "]";
    }
}
