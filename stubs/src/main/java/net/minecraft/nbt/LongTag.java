// Stand-in for Minecraft's LongTag: only the members this mod calls.
package net.minecraft.nbt;

public class LongTag extends NumericTag {
    private LongTag(long value) {
        super(TAG_LONG, value);
    }

    public static LongTag m_128882_(long value) {
        return new LongTag(value);
    }

    // getAsLong
    public long m_7046_() {
        return number().longValue();
    }
}
