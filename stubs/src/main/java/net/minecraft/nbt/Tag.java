// Stand-in for Minecraft's Tag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;

public interface Tag {
    byte TAG_BYTE = 1;
    byte TAG_SHORT = 2;
    byte TAG_INT = 3;
    byte TAG_LONG = 4;
    byte TAG_FLOAT = 5;
    byte TAG_DOUBLE = 6;
    byte TAG_STRING = 8;
    byte TAG_LIST = 9;
    byte TAG_COMPOUND = 10;
    byte TAG_INT_ARRAY = 11;
    byte TAG_LONG_ARRAY = 12;

    // copy
    Tag m_6426_();

    // The tag's type id (internal to the stand-ins).
    byte typeId();

    // Writes the payload in the binary NBT format (internal, used by FriendlyByteBuf).
    void writePayload(DataOutput out) throws IOException;
}
