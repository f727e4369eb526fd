// Stand-in for Minecraft's EntityDataSerializers: only the members this mod calls.
package net.minecraft.network.syncher;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.world.level.block.state.BlockState;

/**
 * Each serializer is an empty marker with no encoding, unlike Minecraft's, which write values to
 * the network.
 */
public class EntityDataSerializers {
    public static final EntityDataSerializer<Integer> f_135028_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Float> f_135029_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<String> f_135030_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<BlockState> f_135034_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Boolean> f_135035_ = new EntityDataSerializer<>() {};
    public static final EntityDataSerializer<Optional<UUID>> f_135041_ = new EntityDataSerializer<>() {};
}
