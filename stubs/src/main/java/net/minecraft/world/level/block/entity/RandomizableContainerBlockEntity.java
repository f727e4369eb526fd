// Stand-in for Minecraft's RandomizableContainerBlockEntity: only the members this mod calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.state.BlockState;

// A container that keeps the loot table it will be filled from (the filling itself is not done).
public class RandomizableContainerBlockEntity extends BlockEntity {
    protected ResourceLocation lootTable;
    protected long lootTableSeed;

    public RandomizableContainerBlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    // setLootTable(level, random, pos, table): sets the table on the container at pos, if there is one
    public static void m_222766_(BlockGetter level, RandomSource random, BlockPos pos, ResourceLocation table) {
        if (level.m_7702_(pos) instanceof RandomizableContainerBlockEntity c) {
            c.lootTable = table;
            c.lootTableSeed = random.m_188505_();
        }
    }

    public ResourceLocation lootTable() {
        return lootTable;
    }
}
