// Stand-in for Minecraft's ItemProperties: only the members this mod calls.
package net.minecraft.client.renderer.item;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

// Keeps the registered item property functions so they can be read back.
public class ItemProperties {
    private static final Map<Item, Map<ResourceLocation, ClampedItemPropertyFunction>> PROPERTIES = new HashMap<>();

    private ItemProperties() {
    }

    public static ClampedItemPropertyFunction register(Item item, ResourceLocation name,
            ClampedItemPropertyFunction function) {
        PROPERTIES.computeIfAbsent(item, i -> new HashMap<>()).put(name, function);
        return function;
    }

    public static ClampedItemPropertyFunction getProperty(Item item, ResourceLocation name) {
        Map<ResourceLocation, ClampedItemPropertyFunction> map = PROPERTIES.get(item);
        return map == null ? null : map.get(name);
    }
}
