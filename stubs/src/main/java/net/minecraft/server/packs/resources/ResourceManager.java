// Stand-in for Minecraft's ResourceManager: finds resource files by id.
package net.minecraft.server.packs.resources;

import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public interface ResourceManager {
    // getResource(id)
    Optional<Resource> m_213713_(ResourceLocation location);

    /** Resources under <root>/<namespace>/<path> on the class path ("assets" for a client, "data" for a server). */
    static ResourceManager ofClassPath(String root) {
        return location -> {
            String path = root + "/" + location.m_135827_() + "/" + location.m_135815_();
            ClassLoader loader = ResourceManager.class.getClassLoader();
            if (loader.getResource(path) == null) {
                return Optional.empty();
            }
            return Optional.of(new Resource(() -> loader.getResourceAsStream(path)));
        };
    }
}
