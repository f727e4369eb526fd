// Stand-in for Minecraft's IntTag: only the members this mod calls.
package net.minecraft.nbt;

public class IntTag extends NumericTag {
    private IntTag(int value) {
        super(TAG_INT, value);
    }

    public static IntTag m_128679_(int value) {
        return new IntTag(value);
    }
}
