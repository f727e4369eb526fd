// Stand-in for Minecraft's Level: only the members this mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.border.WorldBorder;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;

// A level holds its entities and its blocks (in chunks; an unset position reads what the generator put there, its
// flat floor or air). Sounds, particles, level events and explosions only get recorded.
public abstract class Level implements LevelAccessor {
    /**
     * The clock, rules, chunks, scheduled ticks and entities sit in plain fields and lists of this
     * object, with no chunk loading and no packets sent, unlike Minecraft's server and client
     * levels.
     */
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    private static final int RECORD_LIMIT = 10000;

    public final boolean f_46443_;
    public final RandomSource f_46441_ = RandomSource.m_216327_();
    private final ResourceKey<Level> dimension;
    protected final List<Entity> entities = new ArrayList<>();
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final WorldBorder worldBorder = new WorldBorder();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private GameRules gameRules = new GameRules();
    private DamageSources damageSources;
    private FlatLevelSource generator;
    protected long gameTime;
    private int minBuildHeight = -64;
    private int height = 384;

    public final List<PlayedSound> sounds = new ArrayList<>();
    public final List<SpawnedParticle> particles = new ArrayList<>();
    public final List<int[]> levelEvents = new ArrayList<>();
    public final List<Explosion> explosions = new ArrayList<>();

    public record PlayedSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source,
            float volume, float pitch) {
    }

    public record SpawnedParticle(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd,
            int count, double speed) {
    }

    private record ScheduledTick(BlockPos pos, Block block, long due) {
    }

    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    // ---------------------------------------------------------------- basics

    @Override
    public boolean m_5776_() {
        return f_46443_;
    }

    @Override
    public RandomSource m_213780_() {
        return f_46441_;
    }

    @Override
    public ResourceKey<Level> m_46472_() {
        return dimension;
    }

    @Override
    public long m_46467_() {
        return gameTime;
    }

    public void setGameTime(long time) {
        this.gameTime = time;
    }

    @Override
    public GameRules m_46469_() {
        return gameRules;
    }

    // Lets several levels (and the server) share one set of game rules.
    public void setGameRules(GameRules rules) {
        this.gameRules = rules;
    }

    @Override
    public MinecraftServer m_7654_() {
        return null;
    }

    @Override
    public RegistryAccess m_9598_() {
        return RegistryAccess.SHARED;
    }

    // damageSources
    public DamageSources m_269111_() {
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }

    // getWorldBorder
    public WorldBorder m_6857_() {
        return worldBorder;
    }

    // getMinBuildHeight
    public int m_141937_() {
        return minBuildHeight;
    }

    // getMaxBuildHeight
    public int m_151558_() {
        return minBuildHeight + height;
    }

    public void setBuildHeights(int min, int height) {
        this.minBuildHeight = min;
        this.height = height;
    }

    // ---------------------------------------------------------------- blocks

    protected void setGenerator(FlatLevelSource generator) {
        this.generator = generator;
    }

    // The level's floor as another level of the same dimension has it (a client level gets its server level's).
    protected void copyGenerator(Level from) {
        this.generator = from.generator;
    }

    // The state the level's generator put at the position: a layer of its floor, or air.
    public BlockState generatedState(BlockPos pos) {
        return generator == null ? Blocks.f_50016_.m_49966_() : generator.stateAt(pos.m_123342_() - m_141937_());
    }

    // The boxes of the block collision shapes within an area.
    public List<AABB> collisionBoxes(AABB area) {
        List<AABB> boxes = new ArrayList<>();
        for (int x = Mth.m_14107_(area.f_82288_); x <= Mth.m_14107_(area.f_82291_); x++) {
            for (int y = Mth.m_14107_(area.f_82289_); y <= Mth.m_14107_(area.f_82292_); y++) {
                for (int z = Mth.m_14107_(area.f_82290_); z <= Mth.m_14107_(area.f_82293_); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    VoxelShape shape = m_8055_(pos).m_60812_(this, pos);
                    if (!shape.m_83281_()) boxes.add(shape.moved(x, y, z).m_83215_());
                }
            }
        }
        return boxes;
    }

    // getChunk(x, z): every chunk exists, an empty one is made on first use
    public LevelChunk m_6325_(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(new ChunkPos(chunkX, chunkZ).m_45588_(), k -> new LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    // getChunkAt
    public LevelChunk m_46865_(BlockPos pos) {
        return m_6325_(pos.m_123341_() >> 4, pos.m_123343_() >> 4);
    }

    // hasChunk
    public boolean m_7232_(int chunkX, int chunkZ) {
        // Reports every chunk as present, unlike Minecraft, where the answer depends on which
        // chunks are loaded; the same holds for the two checks below.
        return true;
    }

    // isLoaded
    public boolean m_46749_(BlockPos pos) {
        return true;
    }

    @Override
    public boolean m_46805_(BlockPos pos) {
        return true;
    }

    private boolean isOutsideBuildHeight(BlockPos pos) {
        return pos.m_123342_() < m_141937_() || pos.m_123342_() >= m_151558_();
    }

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return Blocks.f_50016_.m_49966_();
        return m_46865_(pos).m_8055_(pos);
    }

    @Override
    public BlockEntity m_7702_(BlockPos pos) {
        if (isOutsideBuildHeight(pos)) return null;
        return m_46865_(pos).m_7702_(pos);
    }

    // getFluidState
    public net.minecraft.world.level.material.FluidState m_6425_(BlockPos pos) {
        return m_8055_(pos).m_60819_();
    }

    // setBlock: the chunk's setBlockState decides (it may refuse and return null)
    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        // Only the 64 flag is read, as the moving argument; unlike Minecraft, no neighbour or
        // client updates follow from the other flags.
        return m_46865_(pos).m_6978_(pos, state, (flags & 64) != 0) != null;
    }

    // destroyBlock(pos, drop): sets air; drops are not made
    public boolean m_46961_(BlockPos pos, boolean drop) {
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        m_46796_(2001, pos, Block.m_49956_(state));
        // Always leaves air, unlike Minecraft, which leaves the block's fluid behind, so a
        // waterlogged block loses its water here.
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    // scheduleTick(pos, block, delay): the block's tick runs on the server tick that many ticks later
    public void m_186460_(BlockPos pos, Block block, int delay) {
        scheduledTicks.add(new ScheduledTick(pos.m_7949_(), block, gameTime + Math.max(1, delay)));
    }

    // Runs the scheduled block ticks that are due (called by ServerLevel's tick).
    protected void runScheduledTicks() {
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> it = scheduledTicks.iterator(); it.hasNext(); ) {
            ScheduledTick t = it.next();
            if (t.due <= gameTime) {
                due.add(t);
                it.remove();
            }
        }
        for (ScheduledTick t : due) {
            BlockState state = m_8055_(t.pos);
            if (state.m_60713_(t.block) && this instanceof net.minecraft.server.level.ServerLevel sl) {
                t.block.m_213897_(state, sl, t.pos, f_46441_);
            }
        }
    }

    // getHeight(type, x, z): one above the highest block that counts for the type, or the bottom of the level
    @Override
    public int m_6924_(Heightmap.Types type, int x, int z) {
        for (int y = m_151558_() - 1; y >= m_141937_(); y--) {
            if (type.counts(m_8055_(new BlockPos(x, y, z)))) return y + 1;
        }
        return m_141937_();
    }

    // levelEvent: recorded
    public void m_46796_(int type, BlockPos pos, int data) {
        record(levelEvents, new int[] {type, pos.m_123341_(), pos.m_123342_(), pos.m_123343_(), data});
    }

    // clip: walks the blocks along the segment and hits the first shape in the way
    @Override
    public BlockHitResult m_45547_(ClipContext ctx) {
        Vec3 from = ctx.from(), to = ctx.to();
        double dx = to.f_82479_ - from.f_82479_, dy = to.f_82480_ - from.f_82480_, dz = to.f_82481_ - from.f_82481_;
        int bx = Mth.m_14107_(from.f_82479_), by = Mth.m_14107_(from.f_82480_), bz = Mth.m_14107_(from.f_82481_);
        int sx = (int) Math.signum(dx), sy = (int) Math.signum(dy), sz = (int) Math.signum(dz);
        double tdx = sx == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dx);
        double tdy = sy == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dy);
        double tdz = sz == 0 ? Double.MAX_VALUE : 1.0 / Math.abs(dz);
        double tx = sx == 0 ? Double.MAX_VALUE : tdx * (sx > 0 ? bx + 1 - from.f_82479_ : from.f_82479_ - bx);
        double ty = sy == 0 ? Double.MAX_VALUE : tdy * (sy > 0 ? by + 1 - from.f_82480_ : from.f_82480_ - by);
        double tz = sz == 0 ? Double.MAX_VALUE : tdz * (sz > 0 ? bz + 1 - from.f_82481_ : from.f_82481_ - bz);
        for (int steps = 0; steps < 100000; steps++) {
            BlockPos pos = new BlockPos(bx, by, bz);
            // The hit test uses each shape's bounding box, unlike Minecraft, which clips against
            // every box of the shape and tests fluid shapes on their own.
            VoxelShape shape = clipShape(ctx, pos);
            if (!shape.m_83281_()) {
                AABB box = shape.moved(bx, by, bz).m_83215_();
                var hit = box.m_82371_(from, to);
                if (hit.isPresent()) {
                    return new BlockHitResult(hit.get(), faceHit(box, hit.get(), dx, dy, dz), pos, box.m_82390_(from));
                }
            }
            if (tx > 1 && ty > 1 && tz > 1) break;
            if (tx <= ty && tx <= tz) {
                bx += sx;
                tx += tdx;
            } else if (ty <= tz) {
                by += sy;
                ty += tdy;
            } else {
                bz += sz;
                tz += tdz;
            }
        }
        Direction back = Math.abs(dx) >= Math.abs(dy) && Math.abs(dx) >= Math.abs(dz) ? (dx > 0 ? Direction.WEST : Direction.EAST)
                : Math.abs(dy) >= Math.abs(dz) ? (dy > 0 ? Direction.DOWN : Direction.UP) : (dz > 0 ? Direction.NORTH : Direction.SOUTH);
        return BlockHitResult.m_82426_(to, back, BlockPos.m_274446_(to));
    }

    private VoxelShape clipShape(ClipContext ctx, BlockPos pos) {
        BlockState state = m_8055_(pos);
        // Any fluid counts as a full cube for every fluid mode but NONE, so SOURCE_ONLY hits
        // flowing fluid too, unlike Minecraft; OUTLINE and VISUAL treat every non-air, non-fluid
        // block as a full cube rather than its own shape.
        if (ctx.fluidMode() != ClipContext.Fluid.NONE && !state.m_60819_().m_76178_()) return VoxelShape.block();
        if (ctx.blockMode() == ClipContext.Block.COLLIDER) return state.m_60812_(this, pos);
        return state.m_60795_() || !state.m_60819_().m_76178_() ? VoxelShape.empty() : VoxelShape.block();
    }

    private static Direction faceHit(AABB box, Vec3 p, double dx, double dy, double dz) {
        double e = 1.0E-7;
        if (dx > 0 && Math.abs(p.f_82479_ - box.f_82288_) < e) return Direction.WEST;
        if (dx < 0 && Math.abs(p.f_82479_ - box.f_82291_) < e) return Direction.EAST;
        if (dy > 0 && Math.abs(p.f_82480_ - box.f_82289_) < e) return Direction.DOWN;
        if (dy < 0 && Math.abs(p.f_82480_ - box.f_82292_) < e) return Direction.UP;
        if (dz > 0 && Math.abs(p.f_82481_ - box.f_82290_) < e) return Direction.NORTH;
        if (dz < 0 && Math.abs(p.f_82481_ - box.f_82293_) < e) return Direction.SOUTH;
        return Direction.UP;
    }

    // ---------------------------------------------------------------- entities

    // addFreshEntity: posts EntityJoinLevelEvent; a canceled event keeps the entity out
    @Override
    public boolean m_7967_(Entity entity) {
        if (entity == null || entity.m_213877_() || entities.contains(entity)) return false;
        if (MinecraftForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this))) return false;
        entities.add(entity);
        return true;
    }

    // Takes the entity out of the level (called by Entity when it is removed or changes level).
    public void removeEntity(Entity entity) {
        entities.remove(entity);
    }

    // All entities in the level, in the order they were added.
    public List<Entity> entityList() {
        return new ArrayList<>(entities);
    }

    @Override
    public Entity m_6815_(int id) {
        for (Entity e : entities) {
            if (e.m_19879_() == id) return e;
        }
        return null;
    }

    @Override
    public List<Entity> m_6249_(Entity except, AABB box, Predicate<? super Entity> predicate) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (e != except && !e.m_213877_() && e.m_20191_().m_82381_(box) && (predicate == null || predicate.test(e))) out.add(e);
        }
        return out;
    }

    @Override
    public List<Entity> m_45933_(Entity except, AABB box) {
        // Spectators are included here, unlike Minecraft, whose two-argument form filters them
        // out; the same holds for the class-filtered form below.
        return m_6249_(except, box, e -> true);
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> type, AABB box, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : new ArrayList<>(entities)) {
            if (type.isInstance(e) && !e.m_213877_() && e.m_20191_().m_82381_(box)) {
                T t = type.cast(e);
                if (predicate == null || predicate.test(t)) out.add(t);
            }
        }
        return out;
    }

    @Override
    public <T extends Entity> List<T> m_45976_(Class<T> type, AABB box) {
        return m_6443_(type, box, e -> true);
    }

    @Override
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof Player p && !p.m_213877_()) out.add(p);
        }
        return out;
    }

    @Override
    public Player m_46003_(UUID id) {
        for (Player p : m_6907_()) {
            if (p.m_20148_().equals(id)) return p;
        }
        return null;
    }

    // ---------------------------------------------------------------- sounds, particles, explosions (recorded)

    @Override
    public void m_5594_(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        m_6263_(except, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, sound, source, volume, pitch);
    }

    @Override
    public void m_6263_(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        record(sounds, new PlayedSound(except, x, y, z, sound, source, volume, pitch));
    }

    @Override
    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch,
            boolean distanceDelay) {
        record(sounds, new PlayedSound(null, x, y, z, sound, source, volume, pitch));
    }

    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double xd, double yd, double zd) {
        record(particles, new SpawnedParticle(particle, x, y, z, xd, yd, zd, 1, 0));
    }

    public void recordExplosion(Explosion explosion) {
        record(explosions, explosion);
    }

    /**
     * Each record list keeps at most RECORD_LIMIT entries, dropping the oldest first, where
     * Minecraft plays sounds and particles rather than storing them.
     */
    protected static <T> void record(List<T> list, T item) {
        synchronized (list) {
            if (list.size() >= RECORD_LIMIT) list.remove(0);
            list.add(item);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + dimension.m_135782_() + "]";
    }
}
