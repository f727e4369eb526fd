// Stand-in for Minecraft's AttributeMap: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new LinkedHashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        supplier.values.forEach((attribute, base) -> instances.put(attribute, new AttributeInstance(attribute, base)));
    }

    public boolean m_22171_(Attribute attribute) {
        return instances.containsKey(attribute);
    }

    // Every instance, e.g. for copying to a client-side twin.
    public Collection<AttributeInstance> all() {
        return instances.values();
    }

    // The instance for an attribute, or null when the entity's type does not have it.
    public AttributeInstance instance(Attribute attribute) {
        return instances.get(attribute);
    }
}
