// Stand-in for Forge's RegistryObject: the registered value behind a DeferredRegister entry.
package net.minecraftforge.registries;

import java.util.function.Supplier;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/**
 * No equals or hashCode is defined, so two objects for the same id are not equal in this stub;
 * Forge's RegistryObject compares them by id.
 */
public final class RegistryObject<T> implements Supplier<T> {
    private final ResourceLocation name;
    private final ResourceKey<? extends Registry<? super T>> registryKey;
    private T value;

    RegistryObject(ResourceLocation name, ResourceKey<? extends Registry<? super T>> registryKey) {
        this.name = name;
        this.registryKey = registryKey;
    }

    void updateReference(T value) {
        this.value = value;
    }

    @Override
    public T get() {
        if (value == null) {
            throw new NullPointerException("Registry Object not present: " + name);
        }
        return value;
    }

    public boolean isPresent() {
        return value != null;
    }

    public ResourceLocation getId() {
        return name;
    }

    @SuppressWarnings("unchecked")
    public ResourceKey<T> getKey() {
        return ResourceKey.m_135785_((ResourceKey<? extends Registry<T>>) registryKey, name);
    }

    @Override
    public String toString() {
        return "RegistryObject[" + name + "]";
    }
}
