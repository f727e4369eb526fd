// Stand-in for Minecraft's Attribute: only the members this mod calls.
package net.minecraft.world.entity.ai.attributes;

public class Attribute {
    private final String descriptionId;
    private final double defaultValue;

    protected Attribute(String descriptionId, double defaultValue) {
        this.descriptionId = descriptionId;
        this.defaultValue = defaultValue;
    }

    public String descriptionId() {
        return descriptionId;
    }

    public double defaultValue() {
        return defaultValue;
    }

    // Keeps a computed value in the attribute's range; a plain attribute has none.
    public double sanitize(double value) {
        return value;
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
