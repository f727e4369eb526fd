// Stand-in for Minecraft's Block: only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;

public class Block extends BlockBehaviour implements ItemLike {
    public static final int UPDATE_ALL = 3;
    // Every state gets a number in order of creation (Block.m_49956_).
    private static final List<BlockState> STATE_IDS = new ArrayList<>();

    private final List<Property<?>> stateProperties = new ArrayList<>();
    private final Map<Property<?>, Comparable<?>> defaults = new LinkedHashMap<>();
    private final Map<Map<Property<?>, Comparable<?>>, BlockState> states = new HashMap<>();
    private StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultState;
    private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
    }

    // Adds a state property with its default value (used by stand-in subclasses in their constructor).
    protected <T extends Comparable<T>> void addStateProperty(Property<T> property, T defaultValue) {
        stateProperties.add(property);
        defaults.put(property, defaultValue);
        stateDefinition = null;
        defaultState = null;
    }

    // dropFromExplosion
    public boolean m_6903_(Explosion explosion) {
        return true;
    }

    // wasExploded
    public void m_7592_(Level level, BlockPos pos, Explosion explosion) {
    }

    // defaultBlockState
    public BlockState m_49966_() {
        if (defaultState == null) defaultState = stateFor(defaults);
        return defaultState;
    }

    // getStateDefinition
    public StateDefinition<Block, BlockState> m_49965_() {
        if (stateDefinition == null) stateDefinition = new StateDefinition<>(this, stateProperties);
        return stateDefinition;
    }

    // getId(state)
    public static int m_49956_(BlockState state) {
        if (state == null) return 0;
        synchronized (STATE_IDS) {
            // Ids follow the order in which states were first interned, not Minecraft's numbering
            // of every state at bootstrap, so they differ from the game's.
            int i = STATE_IDS.indexOf(state);
            return Math.max(i, 0);
        }
    }

    // The interned state for these property values.
    public synchronized BlockState stateFor(Map<Property<?>, Comparable<?>> values) {
        BlockState s = states.get(values);
        if (s == null) {
            s = new BlockState(this, values);
            states.put(new LinkedHashMap<>(values), s);
            synchronized (STATE_IDS) {
                STATE_IDS.add(s);
            }
        }
        return s;
    }

    // asItem: the item a BlockItem made for this block (set through setItemForm), or null
    @Override
    public Item m_5456_() {
        // With no item set this gives null, unlike Minecraft, where asItem gives the air item.
        return item;
    }

    public void setItemForm(Item item) {
        this.item = item;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.f_256975_.idOf(this);
        return id != null ? id.toString() : getClass().getSimpleName() + "@" + Integer.toHexString(hashCode());
    }
}
