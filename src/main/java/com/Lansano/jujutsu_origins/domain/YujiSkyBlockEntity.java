/*
 * Carries no fields or logic; it only ties a position and state to the YUJI_SKY_BE type from
 * DaburaDomainBlocks.
 */
package com.Lansano.jujutsu_origins.domain;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/** Block entity backing the Yuji Sky Domain block. */
public class YujiSkyBlockEntity extends BlockEntity {

    public YujiSkyBlockEntity(BlockPos pos, BlockState state) {
        super(DaburaDomainBlocks.YUJI_SKY_BE.get(), pos, state);
    }
}
