// Stand-in for Minecraft's ContainerLevelAccess: only the members this mod calls.
package net.minecraft.world.inventory;

import java.util.Optional;
import java.util.function.BiFunction;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

public interface ContainerLevelAccess {
    // NULL: bound to no level
    ContainerLevelAccess f_39287_ = new ContainerLevelAccess() {
        @Override
        public <T> Optional<T> evaluateWith(BiFunction<Level, BlockPos, T> function) {
            return Optional.empty();
        }
    };

    // create(level, pos)
    static ContainerLevelAccess m_39289_(Level level, BlockPos pos) {
        return new ContainerLevelAccess() {
            @Override
            public <T> Optional<T> evaluateWith(BiFunction<Level, BlockPos, T> function) {
                return Optional.ofNullable(function.apply(level, pos));
            }
        };
    }

    // Applies the function to the bound level and position
    <T> Optional<T> evaluateWith(BiFunction<Level, BlockPos, T> function);
}
