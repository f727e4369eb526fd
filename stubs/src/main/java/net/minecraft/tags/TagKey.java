// Stand-in for Minecraft's TagKey: only the members this mod calls.
package net.minecraft.tags;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// A tag names a set of registry values. The members are kept here (the game reads them from data files);
// a tag nobody filled is empty.
public final class TagKey<T> {
    private static final Map<TagKey<?>, Set<Object>> MEMBERS = new ConcurrentHashMap<>();
    private final ResourceKey<? extends Registry<T>> registry;
    private final ResourceLocation location;

    private TagKey(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        this.registry = registry;
        this.location = location;
    }

    // create
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        return new TagKey<>(registry, location);
    }

    // registry
    public ResourceKey<? extends Registry<T>> f_203867_() {
        return registry;
    }

    // location
    public ResourceLocation f_203868_() {
        return location;
    }

    public boolean contains(Object value) {
        Set<Object> m = MEMBERS.get(this);
        return m != null && m.contains(value);
    }

    public void add(T value) {
        MEMBERS.computeIfAbsent(this, k -> ConcurrentHashMap.newKeySet()).add(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TagKey<?> t && t.registry == registry && t.location.equals(location);
    }

    @Override
    public int hashCode() {
        return 31 * registry.hashCode() + location.hashCode();
    }

    @Override
    public String toString() {
        return "TagKey[" + registry.m_135782_() + " / " + location + "]";
    }
}
