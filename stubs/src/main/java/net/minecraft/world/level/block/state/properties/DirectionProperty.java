// Stand-in for Minecraft's DirectionProperty: only the members this mod calls.
package net.minecraft.world.level.block.state.properties;

import java.util.List;
import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
    private final List<Direction> values;

    protected DirectionProperty(String name, List<Direction> values) {
        super(name, Direction.class);
        this.values = values;
    }

    public static DirectionProperty horizontal(String name) {
        // Minecraft's horizontal order is north, east, south, west.
        return new DirectionProperty(name, List.of(Direction.NORTH, Direction.SOUTH, Direction.WEST, Direction.EAST));
    }

    @Override
    public List<Direction> possibleValues() {
        return values;
    }
}
