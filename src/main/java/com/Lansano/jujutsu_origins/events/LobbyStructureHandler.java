/*
 * Finds generated lobby structures near players and furnishes each one once with a loot chest and
 * three stationed NPCs. The player tick handler throttles itself, looks the lobby structure up in
 * the registry, then checks a 7 by 7 square of chunks around the player for lobby starts. Each
 * start is keyed by a long in the per-level LobbyState, which counts setup attempts and records
 * finished starts, so a start is furnished once and a start that keeps failing is dropped after
 * MAX_SETUP_ATTEMPTS. setupLobby picks a spot with findInteriorRoom, falling back to findPad,
 * places the chest and calls spawnStationed for each NPC.
 */
package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.init.ModEntities;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.LongTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.RandomizableContainerBlockEntity;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsu_origins")
public class LobbyStructureHandler {

    public static final ResourceLocation LOBBY_ID =
            new ResourceLocation("jujutsu_origins", "jujutsu_lobby");
    public static final ResourceLocation LOOT_TABLE =
            new ResourceLocation("jujutsu_origins", "chests/jujutsu_lobby");

    /**
     * Tag added to every NPC spawnStationed creates, so they can be told apart from other mobs of
     * the same type.
     */
    private static final String TAG_LOBBY_NPC = "origins_lobby_npc";
    /**
     * Half-width of the square searched around the structure centre, used both to clamp the
     * interior search and as the largest ring findPad tries.
     */
    private static final int PAD_SEARCH_RADIUS = 48;
    /**
     * After this many failed setups a start is marked processed and never retried.
     */
    private static final int MAX_SETUP_ATTEMPTS = 20;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player == null || player.m_9236_().m_5776_()) return;

        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        // Throttles the scan: the handler proceeds only when the sum of these two player values is
        // a multiple of 100.
        if (((player.f_19797_ + player.m_19879_()) % 100) != 0) return;

        Structure lobby;
        try {
            // A missing registry entry or a lookup that throws ends this tick's scan quietly, so
            // the handler does nothing until the lobby structure is available.
            lobby = level.m_9598_().m_175515_(Registries.f_256944_).m_7745_(LOBBY_ID);
        } catch (Exception e) {
            return;
        }
        if (lobby == null) return;

        // Loaded or created once per level and shared across all players' scans, so two nearby
        // players never set up the same start twice.
        LobbyState state = LobbyState.get(level);
        ChunkPos pc = new ChunkPos(player.m_20183_());

        // Scans offsets -3 to 3 on both axes, 49 chunks in all, centred on the player's chunk.
        for (int dx = -3; dx <= 3; dx++) {
            for (int dz = -3; dz <= 3; dz++) {
                int cx = pc.f_45578_ + dx;
                int cz = pc.f_45579_ + dz;
                if (!level.m_7232_(cx, cz)) continue;

                StructureStart start;
                try {
                    start = level.m_6325_(cx, cz).m_213652_(lobby);
                } catch (Exception e) {
                    continue;
                }
                // Chunks with no lobby start, or a start that fails its validity check, are
                // skipped.
                if (start == null || !start.m_73603_()) continue;

                long key;
                try {
                    // This long keys both the processed set and the attempt counts; when several
                    // scanned chunks yield the same key, the first successful setup marks it and
                    // the rest skip it at the processed check.
                    key = start.m_163625_().m_45588_();
                } catch (Exception e) {
                    continue;
                }
                if (state.isProcessed(key)) continue;
                // Example: after 20 failed setups the count is 20, so the next visit marks the
                // start processed instead of trying a 21st time.
                if (state.attempts(key) >= MAX_SETUP_ATTEMPTS) {
                    state.markProcessed(key);
                    continue;
                }
                // The attempt is counted before setup runs, so a setup that fails or throws still
                // uses up one of the allowed tries.
                state.bumpAttempt(key);

                // Only a true result stops retries; false leaves the start open for the next
                // throttled scan.
                if (setupLobby(level, start)) {
                    state.markProcessed(key);
                }
            }
        }
    }

    /**
     * Returns true once the chest is placed and its loot table set, whether or not the NPC spawns
     * succeed, because spawnStationed swallows its own failures.
     */
    private static boolean setupLobby(ServerLevel level, StructureStart start) {
        BoundingBox box;
        try {
            box = start.m_73601_();
        } catch (Exception e) {
            return false;
        }

        // Integer midpoint of the box, e.g. x from 100 to 131 gives 115.
        int centerX = (box.m_162395_() + box.m_162399_()) / 2;
        int centerZ = (box.m_162398_() + box.m_162401_()) / 2;

        BlockPos pad = findInteriorRoom(level, box, centerX, centerZ);
        // Indoor rooms are preferred; the surface search only runs when no floor with a ceiling is
        // found inside the box.
        if (pad == null) pad = findPad(level, centerX, centerZ);
        if (pad == null) return false;

        try {
            // Places the block facing north with update flag 3 and then assigns LOOT_TABLE to its
            // container; if either step throws, the whole setup reports failure and is retried
            // later.
            level.m_7731_(pad,
                    Blocks.f_50087_.m_49966_().m_61124_(ChestBlock.f_51478_, Direction.NORTH),
                    3);
            RandomizableContainerBlockEntity.m_222766_(level, level.f_46441_, pad, LOOT_TABLE);
        } catch (Exception e) {
            return false;
        }

        // One of each, stationed around the chest.
        spawnStationed(level, JujutsuKaisenModEntities.YAGA_MASAMICHI_1.get(), pad, 2, 0);
        spawnStationed(level, JujutsuKaisenModEntities.NANAMIKENTO_1.get(), pad, -2, 0);
        spawnStationed(level, ModEntities.SHOKO.get(), pad, 0, 2);
        return true;
    }

    /**
     * Clamps the search to the part of the box within PAD_SEARCH_RADIUS of the centre, then scans
     * in two passes.
     */
    private static BlockPos findInteriorRoom(ServerLevel level, BoundingBox box, int cx, int cz) {
        int minX = Math.max(box.m_162395_(), cx - PAD_SEARCH_RADIUS);
        int maxX = Math.min(box.m_162399_(), cx + PAD_SEARCH_RADIUS);
        int minZ = Math.max(box.m_162398_(), cz - PAD_SEARCH_RADIUS);
        int maxZ = Math.min(box.m_162401_(), cz + PAD_SEARCH_RADIUS);
        // The first pass covers only the bottom 12 layers, e.g. a box from y 60 to 90 is scanned
        // from 60 to 72 first, and the second pass covers 60 to 90.
        int floorBandTop = Math.min(box.m_162400_(), box.m_162396_() + 12);

        BlockPos room = scanRooms(level, minX, maxX, minZ, maxZ, box.m_162396_(), floorBandTop, cx, cz);
        if (room != null) return room;
        return scanRooms(level, minX, maxX, minZ, maxZ, box.m_162396_(), box.m_162400_(), cx, cz);
    }

    private static BlockPos scanRooms(ServerLevel level, int minX, int maxX, int minZ, int maxZ,
                                      int minY, int maxY, int cx, int cz) {
        // Enough rings to reach the far edge from the centre, e.g. spans of 97 and 40 give 97 / 2
        // + 1 = 49.
        int radius = Math.max(maxX - minX, maxZ - minZ) / 2 + 1;
        for (int r = 0; r <= radius; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    // Keeps only cells on the edge of the square ring at Chebyshev distance r, so
                    // cells are tried from the centre outward and ring r holds 8r cells.
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int x = cx + dx, z = cz + dz;
                    if (x < minX || x > maxX || z < minZ || z > maxZ) continue;
                    // Each column is scanned bottom-up, so within a column the lowest matching
                    // floor wins.
                    for (int y = minY; y <= maxY; y++) {
                        BlockPos pos = new BlockPos(x, y, z);
                        if (!isRoomFloor(level, pos)) continue;
                        if (!hasCeiling(level, pos)) continue;
                        return pos;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Applies exactly the same tests as isStandable: the cell and the one above must pass both the
     * fluid and block checks, and the cell below must fail the block check yet pass the final test
     * on its state.
     */
    private static boolean isRoomFloor(ServerLevel level, BlockPos pos) {
        try {
            if (!level.m_6425_(pos).m_76178_()) return false;
            if (!level.m_6425_(pos.m_7494_()).m_76178_()) return false;
            if (!level.m_8055_(pos).m_60795_()) return false;
            if (!level.m_8055_(pos.m_7494_()).m_60795_()) return false;
            BlockPos below = pos.m_7495_();
            if (level.m_8055_(below).m_60795_()) return false;
            return level.m_8055_(below).m_60804_(level, below);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Looks for a cell 3 to 14 blocks above that fails the block check the open floor cells pass
     * while passing the fluid check; offset 2 is never tested.
     */
    private static boolean hasCeiling(ServerLevel level, BlockPos pos) {
        try {
            for (int dy = 3; dy <= 14; dy++) {
                BlockPos above = pos.m_6630_(dy);
                if (!level.m_8055_(above).m_60795_() && level.m_6425_(above).m_76178_()) {
                    return true;
                }
            }
        } catch (Exception e) {
            return false;
        }
        return false;
    }

    /**
     * Surface fallback: walks the same square rings out to PAD_SEARCH_RADIUS, up to 97 by 97
     * columns, taking the heightmap top of each column.
     */
    private static BlockPos findPad(ServerLevel level, int cx, int cz) {
        for (int r = 0; r <= PAD_SEARCH_RADIUS; r++) {
            for (int dx = -r; dx <= r; dx++) {
                for (int dz = -r; dz <= r; dz++) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) continue;
                    int x = cx + dx, z = cz + dz;
                    BlockPos top;
                    try {
                        top = level.m_5452_(
                                Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                                new BlockPos(x, 0, z));
                    } catch (Exception e) {
                        continue;
                    }
                    if (isStandable(level, top)) return top;
                }
            }
        }
        return null;
    }

    private static boolean isStandable(ServerLevel level, BlockPos pos) {
        try {
            if (!level.m_6425_(pos).m_76178_()) return false;
            if (!level.m_6425_(pos.m_7494_()).m_76178_()) return false;
            if (!level.m_8055_(pos).m_60795_()) return false;
            if (!level.m_8055_(pos.m_7494_()).m_60795_()) return false;
            BlockPos below = pos.m_7495_();
            if (level.m_8055_(below).m_60795_()) return false;
            return level.m_8055_(below).m_60804_(level, below);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Builds and adds one NPC beside the chest at offset (ox, oz); any exception is swallowed so
     * one failed NPC does not affect the chest or the others.
     */
    private static void spawnStationed(ServerLevel level, EntityType<? extends Mob> type,
                                       BlockPos chest, int ox, int oz) {
        try {
            Mob mob = type.m_20615_(level);
            if (mob == null) return;

            BlockPos at = new BlockPos(chest.m_123341_() + ox, chest.m_123342_(), chest.m_123343_() + oz);
            // If the offset cell is not standable, the NPC goes to chest.m_7494_() instead, and
            // the next line aborts unless that cell and the one after it pass the block check.
            if (!isStandable(level, at)) at = chest.m_7494_();
            if (!level.m_8055_(at).m_60795_() || !level.m_8055_(at.m_7494_()).m_60795_()) return;

            // Yaw from the offset, e.g. (2, 0) gives atan2(2, 0) = 90 degrees, (-2, 0) gives -90
            // and (0, 2) gives atan2(0, -2) = 180.
            double yaw = Math.toDegrees(Math.atan2(at.m_123341_() - chest.m_123341_(),
                    chest.m_123343_() - at.m_123343_()));
            // Adding 0.5 puts the mob at the centre of the block.
            mob.m_7678_(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5, (float) yaw, 0.0F);
            mob.m_6518_(level, level.m_6436_(at), MobSpawnType.STRUCTURE, null, null);
            mob.m_21530_();
            mob.m_20049_(TAG_LOBBY_NPC);
            level.m_7967_(mob);
        } catch (Exception ignored) {
        }
    }

    /**
     * Per-level saved record of lobby starts; only the processed set is written to and read from
     * the tag, while attempt counts stay in memory.
     */
    public static class LobbyState extends SavedData {
        private static final String KEY = "jujutsu_origins_lobby";
        private final Set<Long> processed = new HashSet<>();
        private final Map<Long, Integer> attempts = new HashMap<>();

        /**
         * Returns the stored instance under KEY, loading it from disk or creating an empty one.
         */
        public static LobbyState get(ServerLevel level) {
            return level.m_8895_().m_164861_(
                    LobbyState::load, LobbyState::new, KEY);
        }

        public boolean isProcessed(long chunkKey) { return processed.contains(chunkKey); }
        public int attempts(long chunkKey) { return attempts.getOrDefault(chunkKey, 0); }

        public void bumpAttempt(long chunkKey) {
            attempts.put(chunkKey, attempts(chunkKey) + 1);
            // Marks the data dirty so the change is written on the next save.
            m_77762_();
        }

        public void markProcessed(long chunkKey) {
            processed.add(chunkKey);
            // The attempt count is dropped once a start is processed, since it is never consulted
            // again.
            attempts.remove(chunkKey);
            m_77762_();
        }

        public static LobbyState load(CompoundTag tag) {
            LobbyState state = new LobbyState();
            try {
                // Type id 4 is the NBT long tag, matching the LongTag cast below; if reading
                // throws, the keys read so far are kept.
                ListTag done = tag.m_128437_("processed", 4);
                for (int i = 0; i < done.size(); i++) {
                    state.processed.add(((LongTag) done.get(i)).m_7046_());
                }
            } catch (Exception ignored) {
            }
            return state;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            try {
                ListTag done = new ListTag();
                for (long key : processed) {
                    done.add(LongTag.m_128882_(key));
                }
                tag.m_128365_("processed", done);
            } catch (Exception ignored) {
            }
            return tag;
        }
    }
}
