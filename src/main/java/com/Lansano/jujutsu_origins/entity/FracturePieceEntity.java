package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

/**
 * One flying fragment of broken terrain. It runs its own simple block
 * collision instead of vanilla entity physics, goes to sleep once it has
 * nearly stopped moving, and fades out over the last 20 ticks of its
 * lifetime.
 *
 * A global counter caps how many pieces are alive at once; callers check
 * {@link #budgetLeft()} before spawning another one.
 */
public class FracturePieceEntity extends Entity {

    /** Lifetime in ticks. */
    public static final int LIFE = 900;

    /** Global cap on live fracture pieces. */
    private static final int MAX_PIECES = 320;
    /**
     * Static, so one count is shared by every piece on this side. It is raised only in place() and
     * lowered when a counted piece is removed.
     */
    private static int liveCount = 0;
    private boolean counted = false;

    // ---- render data ----
    public float sx = 0.25f, sy = 0.25f, sz = 0.25f;
    // texture drawn on the piece
    private ResourceLocation tex =
            new ResourceLocation("jujutsu_origins",
                    "textures/common/white.png");
    public float rotX = 0f, rotY = 0f, rotZ = 0f;

    // ---- physics state ----
    public float vx = 0f, vy = 0f, vz = 0f;
    public float avX = 0f, avY = 0f, avZ = 0f;
    public int age = 0;
    public float alpha = 1f;

    private boolean asleep = false;

    public FracturePieceEntity(EntityType<? extends FracturePieceEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true; // we run our own collision in tick()
        this.f_19811_ = true;
        this.m_20242_(true);
    }

    public FracturePieceEntity(PlayMessages.SpawnEntity packet, Level world) {
        this(ModEntities.FRACTURE_PIECE.get(), world);
    }

    /** True while the global piece budget still has room. */
    public static boolean budgetLeft() {
        return liveCount < MAX_PIECES;
    }

    static synchronized void countUp() { liveCount++; }

    private static synchronized void countDown() { liveCount = Math.max(0, liveCount - 1); }

    @Override
    public void m_142687_(RemovalReason reason) {
        // Runs for every removal reason. The clamp keeps extra removals from driving the count
        // below 0.
        if (counted) { counted = false; countDown(); }
        super.m_142687_(reason);
    }

    /** Place the piece and hand it its launch state. */
    public void place(double x, double y, double z,
                      float sizeX, float sizeY, float sizeZ,
                      float impulseX, float impulseY, float impulseZ,
                      float spinX, float spinY, float spinZ) {
        // Each size is floored at 0.05 so bound() and the probe boxes never shrink to nothing.
        this.sx = Math.max(0.05f, sizeX);
        this.sy = Math.max(0.05f, sizeY);
        this.sz = Math.max(0.05f, sizeZ);
        this.m_6034_(x, y, z);
        this.vx = impulseX; this.vy = impulseY; this.vz = impulseZ;
        this.avX = spinX; this.avY = spinY; this.avZ = spinZ;
        // Motion is carried in vx/vy/vz, not the entity's own velocity, which stays zero.
        this.m_20256_(Vec3.f_82478_);
        // The first place() call counts this piece toward MAX_PIECES.
        if (!counted) { counted = true; countUp(); }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        this.f_19794_ = true; // collision computed in tick(), not the entity box
        age++;
        // Removal at age 900 triggers the counter decrement in m_142687_.
        if (age >= LIFE) { this.m_146870_(); return; }
        // Alpha falls linearly from 1 to 0 over the last 20 ticks; e.g. age 890 gives (900 - 890)
        // / 20 = 0.5.
        if (age > LIFE - 20) alpha = Math.max(0f, (LIFE - age) / 20f);
        // Sleep is one-way; nothing here clears asleep, so a settled piece stays put until it
        // expires.
        if (asleep) return; // settled pieces cost nothing until they despawn

        // ---- integrate ----
        this.vy -= 0.045f;                    // eased gravity- they hang before falling
        // Gravity comes before drag, so free fall levels off near vy = -0.045 * 0.965 / 0.035,
        // about -1.24 blocks per tick.
        this.vx *= 0.965f; this.vy *= 0.965f; this.vz *= 0.965f;
        this.avX *= 0.975f; this.avY *= 0.975f; this.avZ *= 0.975f;

        // nx/ny/nz are used only when sweep reports no contact.
        float nx = (float) (this.m_20185_() + vx);
        float ny = (float) (this.m_20186_() + vy);
        float nz = (float) (this.m_20189_() + vz);

        // collision: test the target position's sampled block cells at the
        // piece's own extent; no full swept hull at these scales.
        Level lvl = this.m_9236_();
        // Starts at the current position; sweep overwrites it with the resolved position axis by
        // axis.
        float[] moved = new float[]{ (float)this.m_20185_(),
                                     (float)this.m_20186_(),
                                     (float)this.m_20189_() };

        // sweep also rewrites vx/vy/vz and the spin fields, so the settle test below sees
        // post-contact values.
        if (sweep(lvl, vx, vy, vz, moved)) {
            this.m_6034_(moved[0], moved[1], moved[2]);
            // bounce off the surface, then slide-settle
        } else {
            this.m_6034_(nx, ny, nz);
        }

        // spin
        this.rotX += avX; this.rotY += avY; this.rotZ += avZ;

        // settle test: nearly still -> sleep
        if (Math.abs(vx) < 0.004f && Math.abs(vy) < 0.004f && Math.abs(vz) < 0.004f
                && Math.abs(avX) < 0.25f && Math.abs(avY) < 0.25f && Math.abs(avZ) < 0.25f) {
            // Every linear speed must be under 0.004 and every spin under 0.25 at once. Zeroing
            // them then keeps a sleeping piece still.
            this.asleep = true;
            this.vx = vy = vz = avX = avY = avZ = 0f;
        }
    }

    /** Move one axis step at a time, stopping at the first solid voxel,
        damping the velocity on contact. Returns true if it collided. */
    private boolean sweep(Level lvl, float mx, float my, float mz, float[] out) {
        boolean hit = false;
        float cx = (float) this.m_20185_(), cy = (float) this.m_20186_(), cz = (float) this.m_20189_();

        // X
        float tx = cx + mx;
        if (solidAt(lvl, tx, cy, cz)) {
            float dir = Math.signum(mx);
            float edge = (dir > 0) ? edgeOf(tx, cy, cz, 0) : edgeOf(tx, cy, cz, 0) + bound();
            out[0] = (dir > 0) ? edge : edge;
            // A wall keeps 18% of vx, reversed, and spin is derived from the new value; e.g. vx
            // 0.5 becomes -0.09 and adds -1.08 to avY.
            hit = true; vx *= -0.18f; avY += vx * 12f; avZ += vx * 8f; // crash spin off a wall
        } else out[0] = tx;

        // Y
        float ty = out[1] + my;
        if (solidAt(lvl, out[0], ty, out[2])) {
            float dir = Math.signum(my);
            float edge = (dir > 0) ? bottomOf(out[0], ty, out[2]) : topOf(out[0], ty, out[2]);
            out[1] = edge;
            hit = true;
            // A downward hit zeroes vy and keeps 72% of horizontal speed. This repeated loss on
            // the ground is what lets pieces reach the sleep thresholds.
            if (dir < 0) {
                // landed on the ground: stop hard, scatter
                vy = 0; vx *= 0.72f; vz *= 0.72f; avX *= 0.55f; avZ *= 0.55f;
            } else {
                // A ceiling hit flips vy at 15% but caps it at 0; e.g. vy 0.4 becomes -0.06.
                vy = Math.min(0f, vy * -0.15f);
            }
        } else out[1] = ty;

        // Z
        float tz = out[2] + mz;
        if (solidAt(lvl, out[0], out[1], tz)) {
            float dir = Math.signum(mz);
            float edge = (dir > 0) ? edgeOf(out[0], out[1], tz, 2) : edgeOf(out[0], out[1], tz, 2) + bound();
            out[2] = edge;
            hit = true; vz *= -0.18f; avX += vz * 10f; avY += vz * 7f;
        } else out[2] = tz;

        return hit;
    }

    /**
     * Half the largest edge; e.g. all sizes 0.25 give 0.125. Probes use a cube of this half-width
     * whatever the rotation.
     */
    private float bound() {
        return Math.max(sx, Math.max(sy, sz)) * 0.5f;
    }

    /** True when an axis-aligned probe box at (x,y,z) overlaps any solid block. */
    private boolean solidAt(Level lvl, double x, double y, double z) {
        // Only the shape's overall bounds are tested, so a partial block counts as solid wherever
        // its bounds reach. A lookup that throws counts as not solid.
        double b = bound();
        AABB box = new AABB(x - b, y - b, z - b, x + b, y + b, z + b);
        for (BlockPos p : blocksIn(box)) {
            try {
                VoxelShape s =
                        lvl.m_8055_(p).m_60812_(lvl, p);
                if (s.m_83281_()) continue; // no collision -> ignore
                if (s.m_83215_().m_82381_(box)) return true;
            } catch (Exception ignored) {}
        }
        return false;
    }

    /** Top surface of the highest colliding block inside the probe box. */
    private float topOf(double x, double y, double z) {
        // Uses whole-block tops (y + 1) of any non-empty shape, not the shape's real height.
        // Adding b makes the probe's lower face rest there. With no blocks found it returns y.
        double b = bound();
        AABB box = new AABB(x - b, y - b, z - b, x + b, y + b, z + b);
        float best = (float) (y - b);
        for (BlockPos p : blocksIn(box)) {
            var s = safe(p);
            if (s != null && !s.m_83281_()) best = Math.max(best, p.m_123342_() + 1f);
        }
        return best + (float) b;
    }

    /**
     * Mirror of topOf: the lowest block bottom minus b, so the probe's upper face meets it. With
     * no blocks found it returns y.
     */
    private float bottomOf(double x, double y, double z) {
        double b = bound();
        AABB box = new AABB(x - b, y - b, z - b, x + b, y + b, z + b);
        float best = (float) (y + b);
        for (BlockPos p : blocksIn(box)) {
            var s = safe(p);
            if (s != null && !s.m_83281_()) best = Math.min(best, p.m_123342_());
        }
        return best - (float) b;
    }

    /**
     * Largest far face (block index + 1) among non-empty blocks, on X for axis 0 and on Z
     * otherwise. It starts from the probe's own coordinate.
     */
    private float edgeOf(double x, double y, double z, int axis) {
        double b = bound();
        AABB box = new AABB(x - b, y - b, z - b, x + b, y + b, z + b);
        float best = (axis == 0) ? (float) x : (float) z;
        for (BlockPos p : blocksIn(box)) {
            var s = safe(p);
            if (s == null || s.m_83281_()) continue;
            if (axis == 0) best = Math.max(best, p.m_123341_() + 1f);
            else best = Math.max(best, p.m_123343_() + 1f);
        }
        return best;
    }

    /**
     * Null means the lookup threw; callers treat it like an empty shape.
     */
    private VoxelShape safe(BlockPos p) {
        try { return m_9236_().m_8055_(p).m_60812_(m_9236_(), p); }
        catch (Exception e) { return null; }
    }

    /**
     * Every cell the box touches, both ends inclusive; e.g. 0.9..1.1 on each axis gives 2 x 2 x 2
     * = 8 cells, the initial capacity.
     */
    private List<BlockPos> blocksIn(AABB box) {
        List<BlockPos> out = new ArrayList<>(8);
        int x0 = (int) Math.floor(box.f_82288_), y0 = (int) Math.floor(box.f_82289_),
            z0 = (int) Math.floor(box.f_82290_);
        int x1 = (int) Math.floor(box.f_82291_), y1 = (int) Math.floor(box.f_82292_),
            z1 = (int) Math.floor(box.f_82293_);
        for (int x = x0; x <= x1; x++) for (int y = y0; y <= y1; y++)
            for (int z = z0; z <= z1; z++) out.add(new BlockPos(x, y, z));
        return out;
    }

    public boolean isAsleep() { return asleep; }
    public ResourceLocation getTex() { return tex; }
    /**
     * Null keeps the current texture.
     */
    public void setTexture(ResourceLocation t) { if (t != null) this.tex = t; }

    @Override protected void m_8097_() {}
    /**
     * Nothing is written or read, so a reloaded piece comes back with default size, texture, age
     * and motion.
     */
    @Override protected void m_7378_(CompoundTag compound) {}
    @Override protected void m_7380_(CompoundTag compound) {}
    @Override public Packet<ClientGamePacketListener> m_5654_() { return NetworkHooks.getEntitySpawningPacket(this); }
    @Override public boolean m_6087_() { return false; }
    @Override public boolean m_6097_() { return false; }
    @Override public boolean m_5829_() { return false; }

    @Override
    public AABB m_6921_() {
        float b = bound() + 0.1f;
        return new AABB(m_20185_() - b, m_20186_() - b, m_20189_() - b,
                m_20185_() + b, m_20186_() + b, m_20189_() + b);
    }

    @Override public boolean m_6469_(DamageSource source, float amount) {
        return false; // pieces ignore damage
    }
}
