// Stand-in for Minecraft's StateDefinition: only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.world.level.block.state.properties.Property;

public class StateDefinition<O, S> {
    private final O owner;
    private final Map<String, Property<?>> properties = new LinkedHashMap<>();

    public StateDefinition(O owner, List<Property<?>> properties) {
        this.owner = owner;
        for (Property<?> p : properties) this.properties.put(p.name(), p);
    }

    public O owner() {
        return owner;
    }

    // getProperty(name): null when the owner has no such property
    public Property<?> m_61081_(String name) {
        return properties.get(name);
    }
}
