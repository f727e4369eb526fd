// Stand-in for Minecraft's BooleanProperty: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;

public class BooleanProperty extends Property<Boolean> {
    protected BooleanProperty(String name) {
        super(name, Boolean.class);
    }

    // create
    public static BooleanProperty m_61465_(String name) {
        return new BooleanProperty(name);
    }

    @Override
    public List<Boolean> possibleValues() {
        return List.of(true, false);
    }
}
