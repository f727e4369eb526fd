// Stand-in for Minecraft's AttributeModifier: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.UUID;

public class AttributeModifier {
    public enum Operation { ADDITION, MULTIPLY_BASE, MULTIPLY_TOTAL }

    final UUID id;
    final String name;
    final double amount;
    final Operation operation;

    /** The modifier's id, e.g. for copying modifiers to a client-side twin. */
    public UUID id() {
        return id;
    }

    public AttributeModifier(UUID id, String name, double amount, Operation operation) {
        this.id = id;
        this.name = name;
        this.amount = amount;
        this.operation = operation;
    }

    @Override
    public String toString() {
        return "AttributeModifier{" + name + " " + operation + " " + amount + " " + id + "}";
    }
}
