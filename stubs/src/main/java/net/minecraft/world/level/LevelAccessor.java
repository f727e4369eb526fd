// Stand-in for Minecraft's LevelAccessor: only the members this mod calls.
package net.minecraft.world.level;

import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;

/**
 * Extends only BlockGetter here, and every method is abstract, where Minecraft's interface builds
 * on several others and gives some of these methods default bodies.
 */
public interface LevelAccessor extends BlockGetter {
    // isClientSide
    boolean m_5776_();

    // getRandom
    RandomSource m_213780_();

    // getGameTime
    long m_46467_();

    // getGameRules
    GameRules m_46469_();

    // dimension
    ResourceKey<Level> m_46472_();

    // getServer
    MinecraftServer m_7654_();

    // registryAccess
    RegistryAccess m_9598_();

    // hasChunkAt
    boolean m_46805_(BlockPos pos);

    // getHeight(type, x, z)
    int m_6924_(Heightmap.Types type, int x, int z);

    // setBlock
    boolean m_7731_(BlockPos pos, BlockState state, int flags);

    // addFreshEntity
    boolean m_7967_(Entity entity);

    // clip
    BlockHitResult m_45547_(ClipContext context);

    // getEntities(except, box, predicate)
    List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> predicate);

    // getEntities(except, box)
    List<Entity> m_45933_(Entity except, AABB box);

    // getEntitiesOfClass(class, box, predicate)
    <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate);

    // getEntitiesOfClass(class, box)
    <T extends Entity> List<T> m_45976_(Class<T> type, AABB box);

    // getEntity(id)
    Entity m_6815_(int id);

    // players
    List<? extends Player> m_6907_();

    // getPlayerByUUID
    Player m_46003_(UUID id);

    // playSound(except, pos, ...)
    void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch);

    // playSound(except, x, y, z, ...)
    void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch);

    // playLocalSound
    void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay);

    // addParticle
    void m_7106_(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd);
}
