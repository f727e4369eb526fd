// Stand-in for Minecraft's BlockBehaviour: only the members this mod calls.
package net.minecraft.world.level.block.state;

import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.phys.BlockHitResult;

public abstract class BlockBehaviour {
    protected final Properties properties;

    public BlockBehaviour(Properties properties) {
        this.properties = properties;
    }

    public Properties properties() {
        return properties;
    }

    // canBeReplaced(state, context)
    public boolean m_6864_(BlockState state, BlockPlaceContext context) {
        // The placement context is ignored, while Minecraft also refuses when the held item is
        // this block's own item.
        return properties.replaceable;
    }

    // getDestroyProgress: 0 for unbreakable blocks, else a share of the hardness
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float hardness = state.m_60800_(level, pos);
        if (hardness < 0) return 0.0F;
        // The player's dig speed is taken as 1 and the divisor is always 30, the right-tool case,
        // while Minecraft uses the player's speed and 100 without the right tool; stone at
        // hardness 1.5 gives 1 / 1.5 / 30 ≈ 0.022 per tick.
        return hardness == 0 ? 1.0F : 1.0F / hardness / 30.0F;
    }

    // use: what the block does when a player right-clicks it; nothing by default
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    // getExplosionResistance
    public float m_7325_() {
        return properties.explosionResistance;
    }

    // onPlace
    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
    }

    // tick (a scheduled tick)
    public void m_213897_(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
    }

    public static class Properties {
        float destroyTime;
        float explosionResistance;
        SoundType soundType = SoundType.f_56736_;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        StatePredicate redstoneConductor;
        StatePredicate viewBlocking;
        boolean canOcclude = true;
        boolean hasCollision = true;
        boolean replaceable;
        boolean air;
        String fluid;

        // of
        public static Properties m_284310_() {
            return new Properties();
        }

        // sound
        public Properties m_60918_(SoundType sound) {
            this.soundType = sound;
            return this;
        }

        // strength(destroyTime, explosionResistance)
        public Properties m_60913_(float destroyTime, float explosionResistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, explosionResistance);
            return this;
        }

        // lightLevel
        public Properties m_60953_(ToIntFunction<BlockState> light) {
            this.lightEmission = light;
            return this;
        }

        // isRedstoneConductor
        public Properties m_60924_(StatePredicate p) {
            this.redstoneConductor = p;
            return this;
        }

        // isViewBlocking
        public Properties m_60971_(StatePredicate p) {
            this.viewBlocking = p;
            return this;
        }

        // noOcclusion
        public Properties m_60955_() {
            this.canOcclude = false;
            return this;
        }

        // --- used by Blocks for the vanilla constants ---

        public Properties noCollision() {
            this.hasCollision = false;
            this.canOcclude = false;
            return this;
        }

        public Properties replaceable() {
            this.replaceable = true;
            return this;
        }

        public Properties air() {
            this.air = true;
            // Also turns off collision and makes the block replaceable, which Minecraft's air()
            // leaves to other calls.
            return noCollision().replaceable();
        }

        public Properties fluid(String fluid) {
            this.fluid = fluid;
            return noCollision().replaceable();
        }
    }

    @FunctionalInterface
    public interface StatePredicate {
        boolean test(BlockState state, BlockGetter level, BlockPos pos);
    }
}
