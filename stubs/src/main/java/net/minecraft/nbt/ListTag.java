// Stand-in for Minecraft's ListTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataOutput;
import java.io.IOException;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> list = new ArrayList<>();

    public ListTag() {
    }

    @Override
    public Tag get(int i) {
        return list.get(i);
    }

    @Override
    public Tag set(int i, Tag tag) {
        // Takes any tag type, and so does add; Minecraft's ListTag throws
        // UnsupportedOperationException for a tag whose type differs from the list's elements.
        return list.set(i, tag);
    }

    @Override
    public void add(int i, Tag tag) {
        list.add(i, tag);
    }

    @Override
    public Tag remove(int i) {
        return list.remove(i);
    }

    @Override
    public int size() {
        return list.size();
    }

    // getCompound(i)
    public CompoundTag m_128728_(int i) {
        return i >= 0 && i < list.size() && list.get(i) instanceof CompoundTag c ? c : new CompoundTag();
    }

    // getInt(i)
    public int m_128763_(int i) {
        // Any numeric element gives its int value here; Minecraft's getInt returns 0 unless the
        // element is an IntTag.
        return i >= 0 && i < list.size() && list.get(i) instanceof NumericTag n ? n.number().intValue() : 0;
    }

    // getString(i)
    public String m_128778_(int i) {
        if (i < 0 || i >= list.size()) return "";
        Tag t = list.get(i);
        return t instanceof StringTag s ? s.value() : t.toString();
    }

    public byte elementType() {
        return list.isEmpty() ? 0 : list.get(0).typeId();
    }

    @Override
    public ListTag m_6426_() {
        ListTag copy = new ListTag();
        for (Tag t : list) copy.list.add(t.m_6426_());
        return copy;
    }

    @Override
    public byte typeId() {
        return TAG_LIST;
    }

    @Override
    public void writePayload(DataOutput out) throws IOException {
        out.writeByte(elementType());
        out.writeInt(list.size());
        for (Tag t : list) t.writePayload(out);
    }

    @Override
    public String toString() {
        return list.toString();
    }
}
