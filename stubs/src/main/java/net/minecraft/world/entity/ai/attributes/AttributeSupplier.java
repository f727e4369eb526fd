// Stand-in for Minecraft's AttributeSupplier: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds base values per attribute, and m_22265_ copies the builder's map, so later builder calls
 * leave a built supplier unchanged.
 */
public class AttributeSupplier {
    final Map<Attribute, Double> values;

    AttributeSupplier(Map<Attribute, Double> values) {
        this.values = values;
    }

    public static class Builder {
        private final Map<Attribute, Double> values = new LinkedHashMap<>();

        public Builder m_22268_(Attribute attribute, double value) {
            values.put(attribute, value);
            return this;
        }

        public AttributeSupplier m_22265_() {
            return new AttributeSupplier(new LinkedHashMap<>(values));
        }
    }
}
