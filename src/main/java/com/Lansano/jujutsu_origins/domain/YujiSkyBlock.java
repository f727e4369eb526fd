/*
 * A domain block variant that passes false to its parent's constructor and gives each requested
 * position and state a new YujiSkyBlockEntity.
 */
package com.Lansano.jujutsu_origins.domain;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

public class YujiSkyBlock extends DaburaDomainBlock {

    public YujiSkyBlock() { super(false); }

    @Override
    public BlockEntity m_142194_(BlockPos pos, BlockState state) {
        return new YujiSkyBlockEntity(pos, state);
    }
}
