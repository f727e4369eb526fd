// Stand-in for Minecraft's DimensionDataStorage: only the members this mod calls.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

// Keeps saved data by name. saveAll() writes each dirty entry to its tag (the stand-in's "disk");
// a later get() for a name not in memory loads it back from that tag.
public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Map<String, CompoundTag> saved = new HashMap<>();

    // computeIfAbsent(load, create, name)
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        T t = m_164858_(load, name);
        if (t == null) {
            t = create.get();
            m_164855_(name, t);
        }
        return t;
    }

    // get(load, name): null when there is none
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164858_(Function<CompoundTag, T> load, String name) {
        SavedData d = cache.get(name);
        if (d == null && saved.containsKey(name)) {
            d = load.apply(saved.get(name).m_128469_("data"));
            if (d != null) cache.put(name, d);
        }
        return (T) d;
    }

    // set
    public void m_164855_(String name, SavedData data) {
        cache.put(name, data);
    }

    public void saveAll() {
        cache.forEach((name, data) -> {
            if (data.m_77764_() || !saved.containsKey(name)) {
                CompoundTag root = new CompoundTag();
                root.m_128365_("data", data.m_7176_(new CompoundTag()));
                saved.put(name, root);
                data.clearDirty();
            }
        });
    }
}
