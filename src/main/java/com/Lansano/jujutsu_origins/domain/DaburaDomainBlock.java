/*
 * Block type for domain interior, ground and barrier blocks, each carrying a
 * DaburaDomainBlockEntity. Placement cannot replace it, mining makes no progress, and explosions
 * do not destroy it. It re-checks itself on scheduled ticks. While
 * DaburaDomainBlocks.ownerStillOpen holds for its block entity it only reschedules. Otherwise it
 * also passes its coordinates to DomainblockbarrierOnTickUpdateProcedure.
 */
package com.Lansano.jujutsu_origins.domain;

import net.mcreator.jujutsukaisen.procedures.DomainblockbarrierOnTickUpdateProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

public class DaburaDomainBlock extends Block implements EntityBlock {

	/**
	 * The emissive flag picks 0 when true and 6 when false in the per-state lambda.
	 * DaburaDomainBlocks passes true only for the barrier variants.
	 */
	public DaburaDomainBlock(boolean emissive) {
		super(BlockBehaviour.Properties.m_284310_()
				.m_60918_(SoundType.f_56736_)
				.m_60913_(-1F, 3600000F)
				.m_60953_(state -> emissive ? 0 : 6)
				.m_60924_((state, world, pos) -> true)
				.m_60971_((state, world, pos) -> true)
				.m_60955_());
	}

	@Override
	public boolean m_6864_(BlockState blockstate, BlockPlaceContext context) {
		return false;
	}

	@Override
	public float m_5880_(BlockState state, Player player, BlockGetter world, BlockPos pos) {
		return 0F;
	}

	@Override
	public float m_7325_() {
		return Float.MAX_VALUE;
	}

	@Override
	public boolean m_6903_(Explosion explosion) {
		return false;
	}

	@Override
	public void m_7592_(Level world, BlockPos pos, Explosion explosion) {}

	@Override
	public BlockEntity m_142194_(BlockPos pos, BlockState state) {
		return new DaburaDomainBlockEntity(pos, state);
	}

	@Override
	public void m_6807_(BlockState blockstate, Level world, BlockPos pos, BlockState neighbor, boolean moving) {
		super.m_6807_(blockstate, world, pos, neighbor, moving);
		// Only a neighbour of a different block type schedules a recheck. The bound of 30 yields 0
		// to 29, so the check comes 60 to 89 ticks later.
		if (!neighbor.m_60713_(blockstate.m_60734_()))
			world.m_186460_(pos, this, 60 + world.m_213780_().m_188503_(30));
	}

	@Override
	public void m_213897_(BlockState blockstate, ServerLevel world, BlockPos pos, RandomSource random) {
		super.m_213897_(blockstate, world, pos, random);
		// A missing block entity, an unloaded owner or an owner with no open flag all count as
		// closed, and the procedure then runs.
		if (!DaburaDomainBlocks.ownerStillOpen(world.m_7702_(pos))) {
			DomainblockbarrierOnTickUpdateProcedure.execute(world, pos.m_123341_(), pos.m_123342_(), pos.m_123343_());
		}
		// Rescheduling happens whether or not the procedure ran, 60 to 79 ticks ahead, so the
		// check keeps repeating.
		world.m_186460_(pos, this, 60 + random.m_188503_(20));
	}
}
