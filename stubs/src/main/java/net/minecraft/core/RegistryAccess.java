// Stand-in for Minecraft's RegistryAccess: only the members this mod calls.
package net.minecraft.core;

import java.util.Optional;
import net.minecraft.resources.ResourceKey;

// Every level and the server share the one set of registries kept by Registry.
public class RegistryAccess {
    public static final RegistryAccess SHARED = new RegistryAccess();

    protected RegistryAccess() {
    }

    // registryOrThrow
    public <T> Registry<T> m_175515_(ResourceKey<? extends Registry<? extends T>> key) {
        return cast(key);
    }

    // registry
    public <T> Optional<Registry<T>> m_6632_(ResourceKey<? extends Registry<? extends T>> key) {
        return Optional.of(cast(key));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private static <T> Registry<T> cast(ResourceKey<? extends Registry<? extends T>> key) {
        return (Registry<T>) Registry.of((ResourceKey) key);
    }
}
