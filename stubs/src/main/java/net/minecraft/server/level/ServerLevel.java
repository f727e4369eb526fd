// Stand-in for Minecraft's ServerLevel: only the members this mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.entity.LevelEntityGetter;
import net.minecraft.world.level.levelgen.FlatLevelSource;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.TickEvent;

public class ServerLevel extends Level implements ServerLevelAccessor {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private BlockPos sharedSpawn = BlockPos.f_121853_;
    private final ServerChunkCache chunkSource;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, FlatLevelSource generator) {
        super(dimension, false);
        this.server = server;
        setGenerator(generator);
        chunkSource = new ServerChunkCache(this, generator);
        // All levels of a server share one set of game rules, as in the game.
        if (server != null) {
            for (ServerLevel other : server.m_129785_()) {
                setGameRules(other.m_46469_());
                break;
            }
        }
    }

    @Override
    public MinecraftServer m_7654_() {
        return server;
    }

    @Override
    public ServerLevel m_6018_() {
        return this;
    }

    // One server tick of this level: time moves on, the chunks near the players load, due block ticks run, then each
    // entity ticks (players with PlayerTickEvent START/END around their tick) and removed entities are dropped.
    public void tickLevel() {
        gameTime++;
        chunkSource.tick();
        runScheduledTicks();
        for (Entity e : new ArrayList<>(entities)) {
            if (e.m_213877_()) continue;
            if (e instanceof Player p) {
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.START, p));
                e.m_8119_();
                MinecraftForge.EVENT_BUS.post(new TickEvent.PlayerTickEvent(TickEvent.Phase.END, p));
            } else {
                e.m_8119_();
            }
        }
        entities.removeIf(Entity::m_213877_);
    }

    // sendParticles: recorded; returns how many players are within 32 blocks
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count, double xd, double yd,
            double zd, double speed) {
        // The particles are only recorded here, while the game sends a particle packet to each
        // nearby player.
        record(particles, new SpawnedParticle(particle, x, y, z, xd, yd, zd, count, speed));
        int sent = 0;
        for (ServerPlayer p : m_6907_()) {
            if (p.m_20275_(x, y, z) < 32 * 32) sent++;
        }
        return sent;
    }

    // getEntity(uuid)
    public Entity m_8791_(UUID id) {
        for (Entity e : entities) {
            if (e.m_20148_().equals(id)) return e;
        }
        return null;
    }

    // getAllEntities
    public Iterable<Entity> m_8583_() {
        return entityList();
    }

    // getEntities
    public LevelEntityGetter<Entity> m_142646_() {
        return this::entityList;
    }

    // getEntities(type, predicate)
    public <T extends Entity> List<? extends T> m_143280_(EntityType<T> type, Predicate<? super T> predicate) {
        List<T> out = new ArrayList<>();
        for (Entity e : entityList()) {
            if (e.m_6095_() == type) {
                @SuppressWarnings("unchecked")
                T t = (T) e;
                if (predicate.test(t)) out.add(t);
            }
        }
        return out;
    }

    @Override
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) {
            if (e instanceof ServerPlayer p && !p.m_213877_()) out.add(p);
        }
        return out;
    }

    // hasChunk: whether the chunk is loaded
    @Override
    public boolean m_7232_(int chunkX, int chunkZ) {
        return chunkSource.hasChunk(chunkX, chunkZ);
    }

    // getStructureManager
    public StructureTemplateManager m_215082_() {
        return StructureTemplateManager.SHARED;
    }

    // getSharedSpawnPos
    public BlockPos m_220360_() {
        return sharedSpawn;
    }

    public void setSharedSpawn(BlockPos pos) {
        this.sharedSpawn = pos;
    }

    // getHeightmapPos
    public BlockPos m_5452_(Heightmap.Types type, BlockPos pos) {
        return new BlockPos(pos.m_123341_(), m_6924_(type, pos.m_123341_(), pos.m_123343_()), pos.m_123343_());
    }

    // getCurrentDifficultyAt
    public DifficultyInstance m_6436_(BlockPos pos) {
        // Every position gets the same fixed difficulty. The game works it out from the world
        // difficulty, the day time and the chunk.
        return new DifficultyInstance(0.0F);
    }

    // getDataStorage
    public DimensionDataStorage m_8895_() {
        return dataStorage;
    }
}
