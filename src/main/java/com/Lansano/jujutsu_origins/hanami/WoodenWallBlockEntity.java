/*
 * Raises a temporary wall of randomly chosen blocks on the server and later takes it down. The
 * wall is either a straight line across a facing direction or a ring around its origin, and it
 * grows one row at a time. init must run first: it caps the size, sets the lifespan and position,
 * and sizes placedBlocks with requiredCapacity. Each m_8119_ call advances tickCounter and waits
 * START_DELAY_TICKS before calling placeRow. It then places rows upward and, at lifespan, calls
 * removeWall and then m_146870_. Every filled position is recorded so that removeWall can undo it,
 * and the save/load pair persists those positions along with the timing state.
 */
package com.Lansano.jujutsu_origins.hanami;

import com.Lansano.jujutsu_origins.init.ModEntities;

import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

public class WoodenWallBlockEntity extends Entity {

    /**
     * Calls to wait before row 0 appears; init also adds this into lifespan.
     */
    public static final int START_DELAY_TICKS = 15;
    /**
     * Calls between rows, so row r appears 3*r calls after row 0.
     */
    public static final int TICKS_PER_ROW = 3;

    // Repeated entries weight the random pick towards the first block type
    private static final Block[] WOOD_BLOCKS = {
        Blocks.f_50011_, Blocks.f_50011_, Blocks.f_50011_, Blocks.f_50011_,
        Blocks.f_50011_, Blocks.f_50011_, Blocks.f_50011_,
        Blocks.f_50044_, Blocks.f_49999_, Blocks.f_50010_
    };

    /**
     * Shared by all instances; it picks block types and varies the placement sound's pitch.
     */
    private static final Random RANDOM = new Random();

    public String ownerUUID = "";
    private BlockPos originPos = BlockPos.f_121853_;
    private float yawDeg = 0f;
    private int tickCounter = 0;
    private int rows = 3;
    private int cols = 5;
    private int lifespan = 120;
    /**
     * Positions this entity filled, in placement order; only the first placedCount entries are
     * meaningful.
     */
    private BlockPos[] placedBlocks;
    private int placedCount = 0;
    private boolean started = false;

    private boolean circleMode = false;
    /**
     * init caps this at 8.0, and circleCenterX/Z are set to the middle of the origin block in X
     * and Z.
     */
    private double circleRadius = 0;
    private double circleCenterX = 0;
    private double circleCenterZ = 0;

    public WoodenWallBlockEntity(EntityType<?> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
        this.m_20331_(true);
    }

    public WoodenWallBlockEntity(PlayMessages.SpawnEntity spawnEntity, Level level) {
        this(ModEntities.WOODEN_WALL_BLOCK.get(), level);
    }

    /**
     * Rows are capped at 8, columns at 20 and the radius at 8.0. No lower bound is applied here,
     * but requiredCapacity keeps the array at least one slot long.
     */
    public void init(BlockPos origin, float yaw, int numRows, int numCols,
                     int lifetime, boolean circle, double radius) {
        this.originPos = origin;
        this.yawDeg = yaw;
        this.rows = Math.min(numRows, 8);
        this.cols = Math.min(numCols, 20);
        // Lifespan is measured after tickCounter resets at start, yet still includes the delay.
        // For example, lifetime 100 with 3 rows gives 100 + 15 + 9 = 124 calls from row 0 to
        // removal.
        this.lifespan = lifetime + START_DELAY_TICKS + this.rows * TICKS_PER_ROW;
        this.circleMode = circle;
        this.circleRadius = Math.min(radius, 8.0);
        this.placedBlocks = new BlockPos[requiredCapacity(this.rows, this.cols, this.circleMode, this.circleRadius)];
        this.m_6034_(origin.m_123341_() + 0.5, (double) origin.m_123342_(), origin.m_123343_() + 0.5);
        this.circleCenterX = origin.m_123341_() + 0.5;
        this.circleCenterZ = origin.m_123343_() + 0.5;
    }

    /**
     * Sample points per ring are ceil(2*pi*r) clamped to 8..64. Radius 3 gives ceil(18.85) = 19
     * and radius 0 gives 8. The cap of 8.0 in init gives 51, so 64 is reached only by callers
     * passing larger radii.
     */
    public static int circleCircumference(double radius) {
        int c = (int) Math.ceil(2.0 * Math.PI * radius);
        return Math.max(8, Math.min(c, 64));
    }

    /**
     * Sets the size of placedBlocks: points per ring times rows, or rows times cols, never below
     * 1. A ring of radius 3 with 3 rows needs 19*3 = 57 slots; a 3 by 5 wall needs 15.
     */
    public static int requiredCapacity(int rows, int cols, boolean circle, double radius) {
        if (circle) {
            return Math.max(1, circleCircumference(radius) * Math.max(1, rows));
        }
        return Math.max(1, rows * cols);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().f_46443_) return;
        // The pattern binding supplies the ServerLevel needed for sounds, particles and block
        // changes.
        if (!(this.m_9236_() instanceof ServerLevel sl)) return;

        tickCounter++;

        // After the delay the counter resets, so row timing and lifespan both count from the
        // moment row 0 is placed.
        if (!started) {
            if (tickCounter >= START_DELAY_TICKS) {
                started = true;
                tickCounter = 0;
                sl.m_6263_(null, originPos.m_123341_(), originPos.m_123342_(),
                    originPos.m_123343_(), SoundEvents.f_144206_, SoundSource.PLAYERS, 1.2f, 0.7f);
                // Particle spread follows the wall's footprint: half the radius for a ring, or 0.4
                // per column for a line, for example 2.0 for 5 columns.
                sl.m_8767_(ParticleTypes.f_123759_,
                    originPos.m_123341_(), originPos.m_123342_(), originPos.m_123343_(),
                    20, circleMode ? circleRadius * 0.5 : cols * 0.4, 0.2,
                    circleMode ? circleRadius * 0.5 : cols * 0.4, 0.03);
                placeRow(sl, 0);
            }
            return;
        }

        // Row r is placed when the counter equals 3*r, and row 0 is excluded because it was placed
        // at start. With 3 rows, rows 1 and 2 appear at counts 3 and 6.
        int currentRow = tickCounter / TICKS_PER_ROW;
        if (currentRow < rows && tickCounter % TICKS_PER_ROW == 0 && currentRow > 0) {
            placeRow(sl, currentRow);
        }

        if (tickCounter >= lifespan) {
            removeWall(sl);
            this.m_146870_();
        }
    }

    /**
     * Builds one row at origin Y + row. Each position whose state passes m_60795_ gets a random
     * type, is recorded and emits particles, and one sound plays if anything was placed.
     */
    private void placeRow(ServerLevel sl, int row) {
        if (circleMode) {
            placeCircleRow(sl, row);
            return;
        }

        // Yaw 0 gives forward (0, 1) and perpendicular (-1, 0), so the wall runs along X. Yaw 90
        // gives forward (-1, 0) and perpendicular (0, -1), so it runs along Z.
        double yawRad = Math.toRadians(yawDeg);
        double fwdX = -Math.sin(yawRad);
        double fwdZ = Math.cos(yawRad);
        // The wall runs perpendicular to the facing direction
        double perpX = -fwdZ;
        double perpZ = fwdX;

        // Offsets start at -cols/2 to centre the line: 5 columns give -2..2, while 4 give -2..1,
        // one extra block on the negative side.
        int halfCols = cols / 2;
        boolean hasBlocks = false;

        for (int c = 0; c < cols; c++) {
            int offset = c - halfCols;
            // Each axis is rounded separately, so at diagonal yaws neighbours can share a block.
            // At 45 degrees, offsets 1 and 2 both shift X and Z by -1, leaving fewer distinct
            // positions than cols.
            int bx = originPos.m_123341_() + (int) Math.round(perpX * offset);
            int bz = originPos.m_123343_() + (int) Math.round(perpZ * offset);
            int by = originPos.m_123342_() + row;
            BlockPos bp = new BlockPos(bx, by, bz);
            if (sl.m_8055_(bp).m_60795_()) {
                Block woodType = WOOD_BLOCKS[RANDOM.nextInt(WOOD_BLOCKS.length)];
                sl.m_7731_(bp, woodType.m_49966_(), 3);
                // Once the array is full, blocks are still placed but no longer recorded, so
                // removeWall never revisits them.
                if (placedCount < placedBlocks.length) {
                    placedBlocks[placedCount++] = bp;
                }
                hasBlocks = true;
                sl.m_8767_(ParticleTypes.f_123797_,
                    bp.m_123341_() + 0.5, bp.m_123342_() + 0.5, bp.m_123343_() + 0.5,
                    3, 0.2, 0.2, 0.2, 0.02);
            }
        }
        if (hasBlocks) {
            sl.m_6263_(null, originPos.m_123341_(), originPos.m_123342_(),
                originPos.m_123343_(), SoundEvents.f_12635_, SoundSource.PLAYERS,
                1f, 0.6f + RANDOM.nextFloat() * 0.4f);
        }
    }

    /**
     * Places one ring at origin Y + row from circleCircumference evenly spaced angles. Flooring
     * each point to a block can make several points share one block at small radii.
     */
    private void placeCircleRow(ServerLevel sl, int row) {
        int circumference = circleCircumference(circleRadius);
        boolean hasBlocks = false;

        for (int i = 0; i < circumference; i++) {
            // With radius 3 there are 19 points: point 0 lands at x = floor(cx + 3), and point i
            // is i/19 of a turn further round.
            double angle = (i / (double) circumference) * Math.PI * 2;
            int bx = (int) Math.floor(circleCenterX + Math.cos(angle) * circleRadius);
            int bz = (int) Math.floor(circleCenterZ + Math.sin(angle) * circleRadius);
            int by = originPos.m_123342_() + row;
            BlockPos bp = new BlockPos(bx, by, bz);
            if (sl.m_8055_(bp).m_60795_()) {
                Block woodType = WOOD_BLOCKS[RANDOM.nextInt(WOOD_BLOCKS.length)];
                sl.m_7731_(bp, woodType.m_49966_(), 3);
                if (placedCount < placedBlocks.length) {
                    placedBlocks[placedCount++] = bp;
                }
                hasBlocks = true;
                sl.m_8767_(ParticleTypes.f_123797_,
                    bp.m_123341_() + 0.5, bp.m_123342_() + 0.5, bp.m_123343_() + 0.5,
                    3, 0.2, 0.2, 0.2, 0.02);
            }
        }
        if (hasBlocks) {
            sl.m_6263_(null, originPos.m_123341_(), originPos.m_123342_(),
                originPos.m_123343_(), SoundEvents.f_12635_, SoundSource.PLAYERS,
                1f, 0.6f + RANDOM.nextFloat() * 0.4f);
        }
    }

    /**
     * Only recorded positions still holding one of the four WOOD_BLOCKS types go to m_46961_, so
     * anything that replaced a wall block is left alone. The closing sound plays whenever
     * placedBlocks exists.
     */
    private void removeWall(ServerLevel sl) {
        if (placedBlocks == null) return;
        for (int i = 0; i < placedCount && i < placedBlocks.length; i++) {
            BlockPos bp = placedBlocks[i];
            if (bp != null && (sl.m_8055_(bp).m_60734_() == Blocks.f_50011_
                || sl.m_8055_(bp).m_60734_() == Blocks.f_50044_
                || sl.m_8055_(bp).m_60734_() == Blocks.f_49999_
                || sl.m_8055_(bp).m_60734_() == Blocks.f_50010_)) {
                sl.m_46961_(bp, false);
            }
        }
        sl.m_6263_(null, originPos.m_123341_(), originPos.m_123342_(),
            originPos.m_123343_(), SoundEvents.f_12630_, SoundSource.PLAYERS,
            1.2f, 0.8f);
    }

    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6094_() { return false; }
    @Override public boolean m_6783_(double distance) { return false; }
    @Override protected void m_8097_() {}

    @Override public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    /**
     * Restores what m_7380_ writes. The array is rebuilt at the capacity computed from the saved
     * rows, cols, mode and radius, and entries are read only up to the smallest of list size,
     * capacity and saved count.
     */
    @Override protected void m_7378_(CompoundTag tag) {
        ownerUUID = tag.m_128461_("OwnerUUID");
        originPos = new BlockPos(tag.m_128451_("OriginX"), tag.m_128451_("OriginY"), tag.m_128451_("OriginZ"));
        yawDeg = tag.m_128457_("Yaw");
        tickCounter = tag.m_128451_("TickCounter");
        rows = tag.m_128451_("Rows");
        cols = tag.m_128451_("Cols");
        lifespan = tag.m_128451_("Lifespan");
        started = tag.m_128471_("Started");
        circleMode = tag.m_128471_("CircleMode");
        circleRadius = tag.m_128459_("CircleRadius");
        circleCenterX = tag.m_128459_("CircleCenterX");
        circleCenterZ = tag.m_128459_("CircleCenterZ");
        placedCount = tag.m_128451_("PlacedCount");
        int total = requiredCapacity(rows, cols, circleMode, circleRadius);
        placedBlocks = new BlockPos[total];
        placedCount = Math.min(placedCount, total);
        int loaded = 0;
        if (tag.m_128441_("PlacedBlocks")) {
            ListTag list = tag.m_128437_("PlacedBlocks", 10);
            int n = Math.min(Math.min(list.size(), total), placedCount);
            for (int i = 0; i < n; i++) {
                CompoundTag entry = list.m_128728_(i);
                placedBlocks[i] = new BlockPos(
                    entry.m_128451_("X"), entry.m_128451_("Y"), entry.m_128451_("Z"));
                loaded++;
            }
        }
        // The count becomes the number actually read: a saved 15 with 12 list entries yields 12,
        // and a missing list yields 0.
        placedCount = loaded;
    }

    /**
     * Lists only non-null entries among the first placedCount, so the saved count can exceed the
     * list size; loading corrects this.
     */
    @Override protected void m_7380_(CompoundTag tag) {
        tag.m_128359_("OwnerUUID", ownerUUID);
        tag.m_128405_("OriginX", originPos.m_123341_());
        tag.m_128405_("OriginY", originPos.m_123342_());
        tag.m_128405_("OriginZ", originPos.m_123343_());
        tag.m_128350_("Yaw", yawDeg);
        tag.m_128405_("TickCounter", tickCounter);
        tag.m_128405_("Rows", rows);
        tag.m_128405_("Cols", cols);
        tag.m_128405_("Lifespan", lifespan);
        tag.m_128379_("Started", started);
        tag.m_128379_("CircleMode", circleMode);
        tag.m_128347_("CircleRadius", circleRadius);
        tag.m_128347_("CircleCenterX", circleCenterX);
        tag.m_128347_("CircleCenterZ", circleCenterZ);
        tag.m_128405_("PlacedCount", placedCount);
        ListTag list = new ListTag();
        if (placedBlocks != null) {
            for (int i = 0; i < placedCount; i++) {
                if (placedBlocks[i] != null) {
                    CompoundTag entry = new CompoundTag();
                    entry.m_128405_("X", placedBlocks[i].m_123341_());
                    entry.m_128405_("Y", placedBlocks[i].m_123342_());
                    entry.m_128405_("Z", placedBlocks[i].m_123343_());
                    list.add(entry);
                }
            }
        }
        tag.m_128365_("PlacedBlocks", list);
    }
}
