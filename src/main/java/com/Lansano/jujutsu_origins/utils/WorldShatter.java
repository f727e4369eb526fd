/*
 * Turns a sphere around a point into flying shard entities. shatter scans the cube around center,
 * keeps exposed blocks inside the sphere that pass the filters, then shuffles the list and caps it
 * at MAX_BLOCKS. Each kept block is removed, thrown outward as a ShatterShardEntity that remembers
 * its home position, and handed with its old state to WorldShatterEvents.queueRestore with 28. It
 * then spawns the requested number of homeless shards around the center and plays three sounds
 * there.
 */
package com.Lansano.jujutsu_origins.utils;

import com.Lansano.jujutsu_origins.domain.DaburaDomainBlock;
import com.Lansano.jujutsu_origins.entity.ShatterShardEntity;
import com.Lansano.jujutsu_origins.events.WorldShatterEvents;
import com.Lansano.jujutsu_origins.init.ModEntities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

public final class WorldShatter {
    /**
     * Caps the blocks removed per call; because the list is shuffled first, a large radius removes
     * a random 120 candidates rather than the nearest ones.
     */
    private static final int MAX_BLOCKS = 120;

    private WorldShatter() {
    }

    /**
     * Breaks up to 120 exposed solid blocks within radius of center into shards
     * flung outward, spawns airShards extra shards around the center, and queues
     * every removed block for restore. Air, fluids, block entities, unbreakable
     * blocks, blocks without collision and the protected column are skipped.
     */
    public static void shatter(ServerLevel level, Vec3 center, double radius, int airShards, Vec3 protect) {
        RandomSource rand = level.f_46441_;
        // r rounds the radius up so the scanned cube contains the whole sphere; for example,
        // radius 2.5 gives r = 3, a 7x7x7 scan, from which dist <= 2.5 keeps the sphere.
        int r = (int) Math.ceil(radius);
        int cx = Mth.m_14107_(center.f_82479_);
        int cy = Mth.m_14107_(center.f_82480_);
        int cz = Mth.m_14107_(center.f_82481_);
        List<BlockPos> candidates = new ArrayList();

        for (int dx = -r; dx <= r; ++dx) {
            for (int dy = -r; dy <= r; ++dy) {
                for (int dz = -r; dz <= r; ++dz) {
                    double dist = Math.sqrt((double) (dx * dx + dy * dy + dz * dz));
                    // Positions exactly at radius are kept, since only dist > radius is skipped;
                    // offset (2,1,1) has dist of about 2.45 and stays at radius 2.5.
                    if (!(dist > radius)) {
                        BlockPos p = new BlockPos(cx + dx, cy + dy, cz + dz);
                        // isProtected is tested before anything in the level is read.
                        if (!isProtected(p, protect) && level.m_46749_(p)) {
                            BlockState st = level.m_8055_(p);
                            if (!st.m_60795_() && st.m_60819_().m_76178_()
                                    && !st.m_155947_() && !(st.m_60800_(level, p) < 0.0F)
                                    && !st.m_60812_(level, p).m_83281_() && hasAirNeighbour(level, p)) {
                                candidates.add(p);
                            }
                        }
                    }
                }
            }
        }

        // Shuffling before the cap makes the kept blocks a random sample; otherwise the scan order
        // would favour the low-x corner. The java.util.Random is seeded from the level's random
        // source.
        Collections.shuffle(candidates, new Random(rand.m_188505_()));
        if (candidates.size() > MAX_BLOCKS) {
            candidates = candidates.subList(0, MAX_BLOCKS);
        }

        for (BlockPos p : candidates) {
            BlockState st = level.m_8055_(p);
            // The state is read again at removal time, and DaburaDomainBlock blocks are never
            // removed even though the scan accepted them.
            if (!st.m_60795_() && !(st.m_60734_() instanceof DaburaDomainBlock)) {
                level.m_7731_(p, Blocks.f_50016_.m_49966_(), 3);
                Vec3 bc = Vec3.m_82512_(p);
                Vec3 dir = bc.m_82546_(center);
                double len = dir.m_82553_();
                // A block whose center sits on the shatter center (len <= 0.001) gets a fallback
                // direction with an upward 0.5 component, instead of dividing by that length.
                dir = len > 0.001 ? dir.m_82490_(1.0 / len)
                        : new Vec3(rand.m_188500_() - 0.5, 0.5, rand.m_188500_() - 0.5);
                double speed = 0.26 + rand.m_188500_() * 0.3;
                float scale = 0.62F + rand.m_188501_() * 0.28F;
                // The velocity is the unit direction times speed plus a 0.12 upward lift, so even
                // shards flung sideways rise a little.
                spawnShard(level, bc, st, dir.m_82490_(speed).m_82520_(0.0, 0.12, 0.0),
                        scale, p);
                // The state read before removal is the one queued, so the restore has what was
                // there.
                WorldShatterEvents.queueRestore(level, p, st, 28);
            }
        }

        // With airShards of zero or less, this loop is skipped. These shards sit at a random angle
        // and a distance scaled by 0.85 * radius, and have no home, so they are tied to no
        // restore.
        for (int i = 0; i < airShards; ++i) {
            double angle = rand.m_188500_() * Math.PI * 2.0;
            double rr = rand.m_188500_() * radius * 0.85;
            Vec3 pos = center.m_82520_(Math.cos(angle) * rr, rand.m_188500_() * 1.8 - 0.7,
                    Math.sin(angle) * rr);
            Vec3 dir = pos.m_82546_(center);
            double len = dir.m_82553_();
            dir = len > 0.001 ? dir.m_82490_(1.0 / len) : new Vec3(0.7, 0.3, 0.7);
            float scale = 0.3F + rand.m_188501_() * 0.26F;
            spawnShard(level, pos, Blocks.f_50058_.m_49966_(),
                    dir.m_82490_(0.22 + rand.m_188500_() * 0.26).m_82520_(0.0, 0.06, 0.0),
                    scale, null);
        }

        BlockPos soundAt = BlockPos.m_274561_(center.f_82479_, center.f_82480_, center.f_82481_);
        level.m_5594_(null, soundAt, SoundEvents.f_11983_, SoundSource.PLAYERS, 1.2F, 0.8F);
        level.m_5594_(null, soundAt, SoundEvents.f_11983_, SoundSource.PLAYERS, 0.9F, 1.3F);
        level.m_5594_(null, soundAt, SoundEvents.f_12052_, SoundSource.PLAYERS, 0.9F, 0.9F);
    }

    /**
     * Positions, configures, launches and adds one shard; setHome is called only when home is
     * given. Any exception drops that shard while shatter carries on.
     */
    private static void spawnShard(ServerLevel level, Vec3 pos, BlockState state, Vec3 velocity, float scale,
            BlockPos home) {
        try {
            ShatterShardEntity shard = new ShatterShardEntity(ModEntities.SHATTER_SHARD.get(),
                    level);
            shard.m_6034_(pos.f_82479_, pos.f_82480_, pos.f_82481_);
            shard.setBlockState(state);
            if (home != null) {
                shard.setHome(home.m_7949_());
            }

            shard.launch(velocity.f_82479_, velocity.f_82480_, velocity.f_82481_, scale);
            level.m_7967_(shard);
        } catch (Exception e) {
        }

    }

    /**
     * Checks the six face neighbours and returns true at the first one that fails the m_60804_
     * test, so fully enclosed blocks never become candidates.
     */
    private static boolean hasAirNeighbour(ServerLevel level, BlockPos p) {
        for (Direction face : Direction.values()) {
            if (!level.m_8055_(p.m_121945_(face)).m_60804_(level, p.m_121945_(face))) {
                return true;
            }
        }

        return false;
    }

    /**
     * Leaves the column around protect intact: within 1.2 blocks horizontally,
     * from two blocks below to one block above the block protect is in.
     */
    private static boolean isProtected(BlockPos p, Vec3 protect) {
        if (protect == null)
            return false;
        // Compares the block centre (+0.5) with protect horizontally, where 1.44 is 1.2 squared.
        // For example, protect at y 64.7 floors to 64, so blocks at y 62 to 65 inside that circle
        // stay.
        double hdx = (p.m_123341_() + 0.5) - protect.f_82479_;
        double hdz = (p.m_123343_() + 0.5) - protect.f_82481_;
        if (hdx * hdx + hdz * hdz > 1.44)
            return false;
        double dy = p.m_123342_() - Math.floor(protect.f_82480_);
        return dy >= -2.0 && dy <= 1.0;
    }
}
