// Stand-in for Minecraft's Heightmap: only the members this mod calls.
package net.minecraft.world.level.levelgen;

import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.block.state.BlockState;

public class Heightmap {
    public enum Types {
        WORLD_SURFACE,
        MOTION_BLOCKING,
        MOTION_BLOCKING_NO_LEAVES;

        // Whether a block counts as the surface for this type.
        public boolean counts(BlockState state) {
            if (this == WORLD_SURFACE) return !state.m_60795_();
            if (this == MOTION_BLOCKING_NO_LEAVES && state.m_204336_(BlockTags.f_13035_)) return false;
            return !state.m_60812_(null, null).m_83281_() || !state.m_60819_().m_76178_();
        }
    }
}
