// Stand-in for Minecraft's AttributeInstance: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Holds a base value and modifiers keyed by UUID, rejecting a repeated id, and recomputes the
 * value on every read instead of caching it as Minecraft does.
 */
public class AttributeInstance {
    private final Attribute attribute;
    private double baseValue;
    private final Map<UUID, AttributeModifier> modifiers = new LinkedHashMap<>();

    public AttributeInstance(Attribute attribute, double baseValue) {
        this.attribute = attribute;
        this.baseValue = baseValue;
    }

    public Attribute attribute() {
        return attribute;
    }

    public double m_22115_() {
        return baseValue;
    }

    public void m_22100_(double value) {
        this.baseValue = value;
    }

    public void m_22125_(AttributeModifier modifier) {
        if (modifiers.containsKey(modifier.id)) {
            throw new IllegalArgumentException("Modifier is already applied on this attribute!");
        }
        modifiers.put(modifier.id, modifier);
    }

    public void m_22120_(UUID id) {
        modifiers.remove(id);
    }

    public Collection<AttributeModifier> modifiers() {
        return modifiers.values();
    }

    // base plus additions, then each multiply-base on that sum, then each multiply-total in turn
    public double m_22135_() {
        double sum = baseValue;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation == AttributeModifier.Operation.ADDITION) sum += m.amount;
        }
        double value = sum;
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation == AttributeModifier.Operation.MULTIPLY_BASE) value += sum * m.amount;
        }
        for (AttributeModifier m : modifiers.values()) {
            if (m.operation == AttributeModifier.Operation.MULTIPLY_TOTAL) value *= 1.0 + m.amount;
        }
        return attribute.sanitize(value);
    }

    @Override
    public String toString() {
        return attribute + "=" + m_22135_() + " (base " + baseValue + ", " + modifiers.size() + " modifiers)";
    }
}
