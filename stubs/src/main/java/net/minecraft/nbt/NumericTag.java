// Stand-in for Minecraft's NumericTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

// The numeric tags (byte, short, int, long, float, double) in one class keyed by type id.
public class NumericTag implements Tag {
    private final byte type;
    private final Number value;

    NumericTag(byte type, Number value) {
        this.type = type;
        this.value = value;
    }

    public Number number() {
        return value;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public byte typeId() {
        return type;
    }

    @Override
    public void writePayload(DataOutput out) throws IOException {
        switch (type) {
            case TAG_BYTE -> out.writeByte(value.byteValue());
            case TAG_SHORT -> out.writeShort(value.shortValue());
            case TAG_INT -> out.writeInt(value.intValue());
            case TAG_LONG -> out.writeLong(value.longValue());
            case TAG_FLOAT -> out.writeFloat(value.floatValue());
            default -> out.writeDouble(value.doubleValue());
        }
    }

    @Override
    public boolean equals(Object o) {
        // For float or double values, Number.equals makes NaN equal NaN and 0.0 unequal to -0.0,
        // while the game's numeric tags compare their values with ==.
        return o instanceof NumericTag n && n.type == type && n.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode() * 31 + type;
    }

    @Override
    public String toString() {
        return switch (type) {
            case TAG_BYTE -> value + "b";
            case TAG_SHORT -> value + "s";
            case TAG_LONG -> value + "L";
            case TAG_FLOAT -> value + "f";
            case TAG_DOUBLE -> value + "d";
            default -> value.toString();
        };
    }
}
