// Stand-in for Minecraft's ChestBlock: only the members this mod calls.
package net.minecraft.world.level.block;

import java.util.Set;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;

public class ChestBlock extends Block implements EntityBlock {
    // FACING
    public static final DirectionProperty f_51478_ = DirectionProperty.horizontal("facing");
    public static final BooleanProperty WATERLOGGED = BooleanProperty.m_61465_("waterlogged");
    private BlockEntityType<RandomizableContainerBlockEntity> entityType;

    public ChestBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Only facing and waterlogged exist here, while Minecraft's chest also has the
        // single/left/right type property.
        addStateProperty(f_51478_, Direction.NORTH);
        addStateProperty(WATERLOGGED, false);
    }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        // Gives a plain container of a type this block builds on first use, not Minecraft's
        // ChestBlockEntity.
        if (entityType == null) entityType = new BlockEntityType<>(this::newChest, Set.of(this));
        return entityType.m_155264_(pos, state);
    }

    // use: the chest opens; on the server its loot table fills it then
    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        if (!level.f_46443_ && level.m_7702_(pos) instanceof RandomizableContainerBlockEntity chest) chest.unpackLootTable();
        return level.f_46443_ ? InteractionResult.SUCCESS : InteractionResult.CONSUME;
    }

    private RandomizableContainerBlockEntity newChest(BlockPos pos, BlockState state) {
        return new RandomizableContainerBlockEntity(entityType, pos, state);
    }
}
