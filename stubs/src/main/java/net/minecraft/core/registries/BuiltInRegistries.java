// Stand-in for Minecraft's BuiltInRegistries: only the members this mod calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.world.level.block.Block;

public final class BuiltInRegistries {
    private BuiltInRegistries() {
    }

    // The block registry; Blocks puts its constants here under minecraft:<name>.
    public static final Registry<Block> f_256975_ = Registry.of(Registries.f_256747_);
}
