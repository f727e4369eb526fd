/*
 * Block entity for every DaburaDomainBlock, with no fields of its own. Its persistent data carries
 * the owner UUID string that ownerStillOpen reads. Its type comes from DOMAIN_BE.
 */
package com.Lansano.jujutsu_origins.domain;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;

public class DaburaDomainBlockEntity extends BlockEntity {

	public DaburaDomainBlockEntity(BlockPos pos, BlockState state) {
		super(DaburaDomainBlocks.DOMAIN_BE.get(), pos, state);
	}
}
