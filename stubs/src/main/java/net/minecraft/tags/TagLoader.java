// Stand-in for Minecraft's TagLoader: fills a registry's tags from the data packs' tag files.
package net.minecraft.tags;

import java.util.List;

import com.google.gson.JsonElement;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.fml.loading.Launcher;

public final class TagLoader {
    private TagLoader() {
    }

    // Each tag file data/<namespace>/tags/<dir>/<path>.json lists in "values" the ids of the registry values it holds.
    public static <T> void load(ResourceKey<? extends Registry<T>> registry, String dir, List<ResourceLocation> tags) {
        for (ResourceLocation id : tags) {
            TagKey<T> tag = TagKey.m_203882_(registry, id);
            for (JsonElement value : Launcher.dataJson(id, "tags/" + dir).getAsJsonArray("values")) {
                T member = Registry.of(registry).m_7745_(new ResourceLocation(value.getAsString()));
                if (member != null) tag.add(member);
            }
        }
    }
}
