// Stand-in for Forge's ForgeRegistry: an IForgeRegistry over the game's Registry of the same key.
package net.minecraftforge.registries;

import java.util.AbstractMap;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public class ForgeRegistry<V> implements IForgeRegistry<V> {
    private final ResourceKey<Registry<V>> key;
    private final ResourceLocation defaultKey;

    public ForgeRegistry(ResourceKey<Registry<V>> key, ResourceLocation defaultKey) {
        this.key = key;
        this.defaultKey = defaultKey;
    }

    private Registry<V> store() {
        return Registry.of(key);
    }

    private Registry<V> lookup() {
        ForgeRegistries.bootstrap();
        return store();
    }

    @Override
    public ResourceKey<Registry<V>> getRegistryKey() {
        return key;
    }

    @Override
    public void register(String name, V value) {
        register(new ResourceLocation(name), value);
    }

    /**
     * Registration is allowed at any time here. Forge's registry throws once it is locked, outside
     * its RegisterEvent.
     */
    @Override
    public synchronized void register(ResourceLocation name, V value) {
        if (value == null) {
            throw new IllegalArgumentException("Can't register a null value: " + name);
        }
        V old = store().m_7745_(name);
        if (old != null && old != value) {
            throw new IllegalArgumentException("The name " + name + " has been registered twice, for " + old + " and " + value);
        }
        store().put(name, value);
    }

    @Override
    public boolean containsKey(ResourceLocation name) {
        return lookup().m_7745_(name) != null;
    }

    /** The value under the id; defaulted registries (items, blocks, entity types) give their default for an unknown id. */
    @Override
    public V getValue(ResourceLocation name) {
        V value = lookup().m_7745_(name);
        if (value == null && defaultKey != null) {
            value = lookup().m_7745_(defaultKey);
        }
        return value;
    }

    @Override
    public ResourceLocation getKey(V value) {
        return lookup().idOf(value);
    }

    @Override
    public Collection<V> getValues() {
        return lookup().entries().values();
    }

    @Override
    public Set<Map.Entry<ResourceKey<V>, V>> getEntries() {
        Set<Map.Entry<ResourceKey<V>, V>> out = new LinkedHashSet<>();
        for (Map.Entry<ResourceLocation, V> e : lookup().entries().entrySet()) {
            out.add(new AbstractMap.SimpleImmutableEntry<>(ResourceKey.m_135785_(key, e.getKey()), e.getValue()));
        }
        return out;
    }

    @Override
    public Iterator<V> iterator() {
        return getValues().iterator();
    }

    @Override
    public String toString() {
        return "ForgeRegistry[" + key.m_135782_() + "]";
    }
}
