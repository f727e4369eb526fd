// Stand-in for Minecraft's CompoundTag: only the members this mod calls.
package net.minecraft.nbt;

import java.io.DataInput;
import java.io.DataOutput;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

public class CompoundTag implements Tag {
    /**
     * Insertion order is kept, so writePayload, keys() and toString give keys in the order they
     * were put, while Minecraft's compound sits on a HashMap with no set order.
     */
    private final Map<String, Tag> tags = new LinkedHashMap<>();

    public CompoundTag() {
    }

    // --- writers ---

    public void m_128365_(String key, Tag tag) {
        // Returns nothing and stores a null tag as is, while Minecraft's put returns the tag it
        // replaced and rejects null with an IllegalArgumentException.
        tags.put(key, tag);
    }

    public void m_128379_(String key, boolean v) {
        tags.put(key, new NumericTag(TAG_BYTE, (byte) (v ? 1 : 0)));
    }

    public void m_128344_(String key, byte v) {
        tags.put(key, new NumericTag(TAG_BYTE, v));
    }

    public void m_128405_(String key, int v) {
        tags.put(key, IntTag.m_128679_(v));
    }

    public void m_128356_(String key, long v) {
        tags.put(key, LongTag.m_128882_(v));
    }

    public void m_128350_(String key, float v) {
        tags.put(key, new NumericTag(TAG_FLOAT, v));
    }

    public void m_128347_(String key, double v) {
        tags.put(key, new NumericTag(TAG_DOUBLE, v));
    }

    public void m_128359_(String key, String v) {
        tags.put(key, StringTag.m_129297_(v));
    }

    public void m_128362_(String key, UUID id) {
        long hi = id.getMostSignificantBits(), lo = id.getLeastSignificantBits();
        tags.put(key, new ArrayTag(new int[] {(int) (hi >> 32), (int) hi, (int) (lo >> 32), (int) lo}));
    }

    public void m_128388_(String key, long[] v) {
        tags.put(key, new ArrayTag(v));
    }

    public void m_128473_(String key) {
        tags.remove(key);
    }

    // --- readers: missing keys or other types give the plain default ---

    public boolean m_128441_(String key) {
        return tags.containsKey(key);
    }

    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    private Number number(String key) {
        return tags.get(key) instanceof NumericTag n ? n.number() : 0;
    }

    public boolean m_128471_(String key) {
        return number(key).byteValue() != 0;
    }

    public byte m_128445_(String key) {
        return number(key).byteValue();
    }

    public int m_128451_(String key) {
        return number(key).intValue();
    }

    public long m_128454_(String key) {
        return number(key).longValue();
    }

    public float m_128457_(String key) {
        return number(key).floatValue();
    }

    public double m_128459_(String key) {
        return number(key).doubleValue();
    }

    public String m_128461_(String key) {
        return tags.get(key) instanceof StringTag s ? s.value() : "";
    }

    public CompoundTag m_128469_(String key) {
        return tags.get(key) instanceof CompoundTag c ? c : new CompoundTag();
    }

    // getList(key, element type): the stored list when its elements have that type (or it is empty)
    public ListTag m_128437_(String key, int type) {
        if (tags.get(key) instanceof ListTag l && (l.isEmpty() || l.elementType() == type)) return l;
        return new ListTag();
    }

    public long[] m_128467_(String key) {
        return tags.get(key) instanceof ArrayTag a && a.longs() != null ? a.longs() : new long[0];
    }

    public boolean m_128403_(String key) {
        return tags.get(key) instanceof ArrayTag a && a.ints() != null && a.ints().length == 4;
    }

    public UUID m_128342_(String key) {
        if (!m_128403_(key)) throw new IllegalArgumentException("Expected UUID-Tag to be of length 4");
        int[] i = ((ArrayTag) tags.get(key)).ints();
        return new UUID((long) i[0] << 32 | (i[1] & 0xFFFFFFFFL), (long) i[2] << 32 | (i[3] & 0xFFFFFFFFL));
    }

    // --- stand-in internals ---

    public Set<String> keys() {
        return tags.keySet();
    }

    public int size() {
        return tags.size();
    }

    @Override
    public CompoundTag m_6426_() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.m_6426_()));
        return copy;
    }

    @Override
    public byte typeId() {
        return TAG_COMPOUND;
    }

    @Override
    public void writePayload(DataOutput out) throws IOException {
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            out.writeByte(e.getValue().typeId());
            out.writeUTF(e.getKey());
            e.getValue().writePayload(out);
        }
        out.writeByte(0);
    }

    // Writes this compound as a named root tag (binary NBT).
    public void writeTo(DataOutput out) throws IOException {
        out.writeByte(TAG_COMPOUND);
        out.writeUTF("");
        writePayload(out);
    }

    // Reads a compound written by writeTo.
    public static CompoundTag readFrom(DataInput in) throws IOException {
        byte type = in.readByte();
        if (type != TAG_COMPOUND) throw new IOException("Root tag must be a compound tag, got " + type);
        in.readUTF();
        return (CompoundTag) readPayload(type, in, 0);
    }

    static Tag readPayload(byte type, DataInput in, int depth) throws IOException {
        if (depth > 512) throw new IOException("Tried to read NBT tag with too high complexity");
        switch (type) {
            case TAG_BYTE: return new NumericTag(TAG_BYTE, in.readByte());
            case TAG_SHORT: return new NumericTag(TAG_SHORT, in.readShort());
            case TAG_INT: return IntTag.m_128679_(in.readInt());
            case TAG_LONG: return LongTag.m_128882_(in.readLong());
            case TAG_FLOAT: return new NumericTag(TAG_FLOAT, in.readFloat());
            case TAG_DOUBLE: return new NumericTag(TAG_DOUBLE, in.readDouble());
            case TAG_STRING: return StringTag.m_129297_(in.readUTF());
            case TAG_INT_ARRAY: {
                int[] a = new int[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readInt();
                return new ArrayTag(a);
            }
            case TAG_LONG_ARRAY: {
                long[] a = new long[in.readInt()];
                for (int i = 0; i < a.length; i++) a[i] = in.readLong();
                return new ArrayTag(a);
            }
            case TAG_LIST: {
                byte elem = in.readByte();
                int n = in.readInt();
                ListTag list = new ListTag();
                for (int i = 0; i < n; i++) list.add(readPayload(elem, in, depth + 1));
                return list;
            }
            case TAG_COMPOUND: {
                CompoundTag c = new CompoundTag();
                byte t;
                while ((t = in.readByte()) != 0) {
                    String key = in.readUTF();
                    c.tags.put(key, readPayload(t, in, depth + 1));
                }
                return c;
            }
            // Byte arrays (NBT type 7) also end here and fail, though Minecraft reads them as
            // byte-array tags.
            default: throw new IOException("Unknown NBT tag type " + type);
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof CompoundTag c && c.tags.equals(tags);
    }

    @Override
    public int hashCode() {
        return tags.hashCode();
    }

    @Override
    public String toString() {
        // Keys are printed unquoted in map order, while Minecraft's text form sorts them and
        // quotes any key with characters outside letters, digits and ._+-.
        StringBuilder sb = new StringBuilder("{");
        for (Map.Entry<String, Tag> e : tags.entrySet()) {
            if (sb.length() > 1) sb.append(',');
            sb.append(e.getKey()).append(':').append(e.getValue());
        }
        return sb.append('}').toString();
    }
}
