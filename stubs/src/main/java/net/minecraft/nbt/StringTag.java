// Stand-in for Minecraft's StringTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public class StringTag implements Tag {
    private final String value;

    private StringTag(String value) {
        this.value = value;
    }

    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    public String value() {
        return value;
    }

    @Override
    public Tag m_6426_() {
        return this;
    }

    @Override
    public byte typeId() {
        return TAG_STRING;
    }

    @Override
    public void writePayload(DataOutput out) throws IOException {
        out.writeUTF(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag s && s.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }

    @Override
    public String toString() {
        // Minecraft also escapes backslashes and may quote with single quotes; this stub does
        // neither.
        return "\"" + value.replace("\"", "\\\"") + "\"";
    }
}
