// Stand-in for Minecraft's Registry: only the members this mod calls.
package net.minecraft.core;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

// A registry really maps ids to values. All registries are kept by their key, so the same key gives the same registry.
public class Registry<T> {
    private static final Map<ResourceKey<?>, Registry<?>> ALL = new ConcurrentHashMap<>();
    private final ResourceKey<? extends Registry<T>> key;
    private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> byValue = new LinkedHashMap<>();

    protected Registry(ResourceKey<? extends Registry<T>> key) {
        this.key = key;
    }

    @SuppressWarnings("unchecked")
    public static <T> Registry<T> of(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) ALL.computeIfAbsent(key, k -> new Registry<>(key));
    }

    public ResourceKey<? extends Registry<T>> registryKey() {
        return key;
    }

    // Adds a value under an id (used by the stand-ins' registration).
    public synchronized T put(ResourceLocation id, T value) {
        byId.put(id, value);
        byValue.put(value, id);
        return value;
    }

    public synchronized Map<ResourceLocation, T> entries() {
        return new LinkedHashMap<>(byId);
    }

    public synchronized ResourceLocation idOf(T value) {
        return byValue.get(value);
    }

    // get(id)
    public synchronized T m_7745_(ResourceLocation id) {
        return byId.get(id);
    }

    // getResourceKey(value)
    public synchronized Optional<ResourceKey<T>> m_7854_(T value) {
        ResourceLocation id = byValue.get(value);
        return id == null ? Optional.empty() : Optional.of(ResourceKey.m_135785_(key, id));
    }

    // getHolder(key)
    public synchronized Optional<Holder.Reference<T>> m_203636_(ResourceKey<T> k) {
        T value = byId.get(k.m_135782_());
        return value == null ? Optional.empty() : Optional.of(new Holder.Reference<>(k, value));
    }

    // getHolderOrThrow(key)
    public Holder.Reference<T> m_246971_(ResourceKey<T> k) {
        return m_203636_(k).orElseThrow(() -> new IllegalStateException("Missing key in " + key + ": " + k));
    }

    // asLookup
    public HolderGetter<T> m_255303_() {
        return this::m_203636_;
    }

    @Override
    public String toString() {
        return "Registry[" + key.m_135782_() + "]";
    }
}
