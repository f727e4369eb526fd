// Stand-in for Minecraft's Property: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public abstract class Property<T extends Comparable<T>> {
    private final String name;
    private final Class<T> type;

    protected Property(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public String name() {
        return name;
    }

    public Class<T> valueClass() {
        return type;
    }

    public abstract List<T> possibleValues();

    /**
     * Gives only the name; Minecraft also lists class and values.
     */
    @Override
    public String toString() {
        return name;
    }
}
