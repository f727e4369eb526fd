// Stand-in for Minecraft's Entity: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.arguments.EntityAnchorArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.AttachCapabilitiesEvent;

public abstract class Entity implements ICapabilityProvider {
    /**
     * Only two reasons here; the game also has unload and dimension-change reasons, and some of
     * those keep the entity saved.
     */
    public enum RemovalReason { KILLED, DISCARDED }

    private static int nextId = 1;

    private final EntityType<?> type;
    private Level level;
    private int id = nextId++;
    private UUID uuid = UUID.randomUUID();
    private double x, y, z;
    private Vec3 deltaMovement = Vec3.f_82478_;
    private float yRot, xRot;
    private AABB bb = new AABB(0, 0, 0, 0, 0, 0);
    private EntityDimensions dimensions;
    private final Set<String> tags = new HashSet<>();
    private CompoundTag persistentData;
    private Component customName;
    private boolean customNameVisible;
    private boolean noGravity, invulnerable, invisible, silent, sprinting, shiftKeyDown, onGround;
    private int remainingFireTicks;
    private float maxUpStep = 0.6f;
    private RemovalReason removalReason;
    private DamageSources damageSources;
    private final List<ICapabilityProvider> capabilityProviders = new ArrayList<>();

    public final RandomSource f_19796_ = RandomSource.m_216327_();
    protected final SynchedEntityData f_19804_;
    public int f_19797_;
    public int f_19802_;
    public float f_19789_;
    public boolean f_19794_;
    public boolean f_19811_;
    public boolean f_19812_;
    public boolean f_19864_;
    public boolean f_19862_;
    public boolean f_19863_;
    public float f_19859_;
    public float f_19860_;
    public float f_19787_;
    public float f_19867_;
    public double f_19854_;
    public double f_19855_;
    public double f_19856_;

    public Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
        this.dimensions = type == null ? new EntityDimensions(0.6f, 1.8f) : type.dimensions();
        this.f_19804_ = new SynchedEntityData(this);
        this.m_8097_();
        this.m_6034_(0, 0, 0);
        AttachCapabilitiesEvent<Entity> event = new AttachCapabilitiesEvent<>(Entity.class, this);
        MinecraftForge.EVENT_BUS.post(event);
        capabilityProviders.addAll(event.getCapabilities().values());
    }

    // ---- overridable hooks ----

    protected void m_8097_() {
    }

    protected void m_7378_(CompoundTag tag) {
    }

    protected void m_7380_(CompoundTag tag) {
    }

    public Packet<ClientGamePacketListener> m_5654_() {
        return null;
    }

    public void m_8119_() {
        this.m_6075_();
    }

    // Keeps the previous position and rotation and counts the tick.
    public void m_6075_() {
        this.f_19854_ = this.m_20185_();
        this.f_19855_ = this.m_20186_();
        this.f_19856_ = this.m_20189_();
        this.f_19859_ = this.yRot;
        this.f_19860_ = this.xRot;
        this.f_19867_ = this.f_19787_;
        // Burning only counts down here. No fire damage is dealt, and fire immunity does not speed
        // it up as it does in the game's base tick.
        if (this.remainingFireTicks > 0) this.remainingFireTicks--;
        this.f_19797_++;
    }

    // shouldBeSaved: a removed entity is not written with its chunk
    public boolean m_142391_() {
        return this.removalReason == null;
    }

    public boolean m_6469_(DamageSource source, float amount) {
        if (this.m_20147_()) return false;
        this.f_19864_ = true;
        return false;
    }

    // interact: what the entity does when a player right-clicks it; nothing by default
    public InteractionResult m_6096_(Player player, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    // interactAt: the same, at the point on the entity that was clicked
    public InteractionResult m_7111_(Player player, Vec3 at, InteractionHand hand) {
        return InteractionResult.PASS;
    }

    public boolean m_6087_() {
        return false;
    }

    public boolean m_6094_() {
        return false;
    }

    public boolean m_5829_() {
        return false;
    }

    public boolean m_6097_() {
        return true;
    }

    public AABB m_6921_() {
        return this.m_20191_();
    }

    public boolean m_6783_(double distanceSqr) {
        // A fixed 64-block range, where the game scales the range by the bounding box size and the
        // view scale.
        return distanceSqr < 64 * 64;
    }

    public EntityDimensions m_6972_(Pose pose) {
        return this.dimensions;
    }

    public void m_6210_() {
        this.dimensions = this.m_6972_(Pose.STANDING);
        this.m_6034_(x, y, z);
    }

    // ---- level, identity ----

    public Level m_9236_() {
        return level;
    }

    // Used when an entity moves to another level.
    protected void changeLevel(Level level) {
        this.level = level;
    }

    public MinecraftServer m_20194_() {
        return level == null ? null : level.m_7654_();
    }

    public EntityType<?> m_6095_() {
        return type;
    }

    public int m_19879_() {
        return id;
    }

    public void m_20234_(int id) {
        this.id = id;
    }

    public UUID m_20148_() {
        return uuid;
    }

    // Lets the launcher give a client-side copy the server entity's UUID.
    public void assignUUID(UUID uuid) {
        this.uuid = uuid;
    }

    public String m_20149_() {
        return uuid.toString();
    }

    public Component m_7755_() {
        return customName != null ? customName : Component.m_237115_(type == null ? "entity" : type.m_20675_());
    }

    public Component m_5446_() {
        return this.m_7755_();
    }

    public Component m_7770_() {
        return customName;
    }

    public boolean m_8077_() {
        return customName != null;
    }

    public void m_6593_(Component name) {
        this.customName = name;
    }

    public void m_20340_(boolean visible) {
        this.customNameVisible = visible;
    }

    public void m_213846_(Component message) {
    }

    public boolean m_20310_(int level) {
        return false;
    }

    public DamageSources m_269291_() {
        if (level != null) return level.m_269111_();
        if (damageSources == null) damageSources = new DamageSources();
        return damageSources;
    }

    // ---- Forge extras ----

    public CompoundTag getPersistentData() {
        if (persistentData == null) persistentData = new CompoundTag();
        return persistentData;
    }

    @Override
    public <T> LazyOptional<T> getCapability(Capability<T> cap, Direction side) {
        for (ICapabilityProvider provider : capabilityProviders) {
            LazyOptional<T> found = provider.getCapability(cap, side);
            if (found.isPresent()) return found;
        }
        return LazyOptional.empty();
    }

    // ---- tags ----

    public Set<String> m_19880_() {
        return tags;
    }

    public boolean m_20049_(String tag) {
        // There is no cap on the number of tags; the game refuses a new tag once 1024 are held.
        return tags.add(tag);
    }

    // ---- position and motion ----

    public double m_20185_() {
        return x;
    }

    public double m_20186_() {
        return y;
    }

    public double m_20189_() {
        return z;
    }

    public double m_20227_(double scale) {
        return y + this.m_20206_() * scale;
    }

    public double m_20188_() {
        return y + this.m_20192_();
    }

    public float m_20192_() {
        return this.m_20206_() * 0.85f;
    }

    public int m_146903_() {
        return (int) Math.floor(x);
    }

    public int m_146907_() {
        return (int) Math.floor(z);
    }

    public Vec3 m_20182_() {
        return new Vec3(x, y, z);
    }

    public Vec3 m_146892_() {
        return new Vec3(x, this.m_20188_(), z);
    }

    public BlockPos m_20183_() {
        return BlockPos.m_274561_(x, y, z);
    }

    public void m_6034_(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        float w = this.m_20205_() / 2f;
        this.bb = new AABB(x - w, y, z - w, x + w, y + this.m_20206_(), z + w);
    }

    public void m_6021_(double x, double y, double z) {
        this.m_6034_(x, y, z);
    }

    // moveTo(x, y, z): keeps the rotation
    public void m_6027_(double x, double y, double z) {
        this.m_7678_(x, y, z, this.m_146908_(), this.m_146909_());
    }

    /**
     * Only the previous rotation is reset, not the previous position fields f_19854_, f_19855_ and
     * f_19856_; the game's moveTo resets both.
     */
    public void m_7678_(double x, double y, double z, float yRot, float xRot) {
        this.m_6034_(x, y, z);
        this.m_146922_(yRot);
        this.m_146926_(xRot);
        this.f_19859_ = this.yRot;
        this.f_19860_ = this.xRot;
    }

    // move: the box slides against the collision shapes of the blocks in its way, up or down first, then along x and
    // z (with noPhysics it passes through). A blocked axis sets the collision flags and stops the motion along it;
    // stopped going down, the entity is on the ground.
    public void m_6478_(MoverType type, Vec3 movement) {
        // There is no step-up over ledges (the height set by m_274367_ is never read), no fall
        // damage and no entity collision shapes. Also, x is always resolved before z, where the
        // game resolves the larger of the two first.
        double dx = movement.f_82479_, dy = movement.f_82480_, dz = movement.f_82481_;
        if (!this.f_19794_ && level != null) {
            List<AABB> blocks = level.collisionBoxes(bb.m_82369_(movement));
            dy = clip(blocks, bb, 1, dy);
            dx = clip(blocks, new AABB(bb.f_82288_, bb.f_82289_ + dy, bb.f_82290_, bb.f_82291_, bb.f_82292_ + dy, bb.f_82293_), 0, dx);
            dz = clip(blocks, new AABB(bb.f_82288_ + dx, bb.f_82289_ + dy, bb.f_82290_, bb.f_82291_ + dx, bb.f_82292_ + dy, bb.f_82293_), 2, dz);
            this.f_19862_ = dx != movement.f_82479_ || dz != movement.f_82481_;
            this.f_19863_ = dy != movement.f_82480_;
            this.onGround = this.f_19863_ && movement.f_82480_ < 0;
            Vec3 m = deltaMovement;
            this.deltaMovement = new Vec3(dx != movement.f_82479_ ? 0 : m.f_82479_, f_19863_ ? 0 : m.f_82480_, dz != movement.f_82481_ ? 0 : m.f_82481_);
        }
        this.m_6034_(x + dx, y + dy, z + dz);
        // The game adds 0.6 times this horizontal distance, not the full distance.
        this.f_19787_ += (float) Math.sqrt(dx * dx + dz * dz);
    }

    // How far the box can go along the axis (0 x, 1 y, 2 z) before it meets one of the blocks beside it on that axis.
    private static double clip(List<AABB> blocks, AABB box, int axis, double d) {
        double[] b = {box.f_82288_, box.f_82289_, box.f_82290_, box.f_82291_, box.f_82292_, box.f_82293_};
        for (AABB block : blocks) {
            double[] s = {block.f_82288_, block.f_82289_, block.f_82290_, block.f_82291_, block.f_82292_, block.f_82293_};
            boolean beside = true;
            for (int a = 0; a < 3; a++) {
                if (a != axis && (s[a + 3] <= b[a] + 1.0E-7 || s[a] >= b[a + 3] - 1.0E-7)) beside = false;
            }
            if (beside && d > 0 && s[axis] >= b[axis + 3] - 1.0E-7) d = Math.min(d, Math.max(0, s[axis] - b[axis + 3]));
            if (beside && d < 0 && s[axis + 3] <= b[axis] + 1.0E-7) d = Math.max(d, Math.min(0, s[axis + 3] - b[axis]));
        }
        return d;
    }

    public Vec3 m_20184_() {
        return deltaMovement;
    }

    public void m_20256_(Vec3 motion) {
        this.deltaMovement = motion;
    }

    public void m_20334_(double x, double y, double z) {
        this.deltaMovement = new Vec3(x, y, z);
    }

    public AABB m_20191_() {
        return bb;
    }

    public void m_20011_(AABB box) {
        this.bb = box;
    }

    public float m_20205_() {
        return dimensions.width;
    }

    public float m_20206_() {
        return dimensions.height;
    }

    public double m_20238_(Vec3 v) {
        double dx = x - v.f_82479_, dy = y - v.f_82480_, dz = z - v.f_82481_;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20275_(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    public double m_20280_(Entity other) {
        return this.m_20238_(other.m_20182_());
    }

    public float m_20270_(Entity other) {
        return (float) Math.sqrt(this.m_20280_(other));
    }

    // ---- rotation ----

    public float m_146908_() {
        return yRot;
    }

    public float m_146909_() {
        return xRot;
    }

    public void m_146922_(float yRot) {
        if (Float.isFinite(yRot)) this.yRot = yRot;
    }

    public void m_146926_(float xRot) {
        if (Float.isFinite(xRot)) this.xRot = xRot;
    }

    public float m_6080_() {
        return 0f;
    }

    public void m_5616_(float yHeadRot) {
    }

    public void m_5618_(float yBodyRot) {
    }

    public Vec3 m_20154_() {
        return Vec3.m_82498_(xRot, yRot);
    }

    public void m_7618_(EntityAnchorArgument.Anchor anchor, Vec3 target) {
        Vec3 from = anchor == EntityAnchorArgument.Anchor.EYES ? this.m_146892_() : this.m_20182_();
        double dx = target.f_82479_ - from.f_82479_;
        double dy = target.f_82480_ - from.f_82480_;
        double dz = target.f_82481_ - from.f_82481_;
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        this.m_146926_((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
        // Neither angle is wrapped to -180..180 as in the game: a target at dx = -1, dz = -1 gives
        // a yaw of -135 - 90 = -225, where the game gives 135.
        this.m_146922_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f);
        this.m_5616_(this.yRot);
        this.f_19860_ = this.xRot;
        this.f_19859_ = this.yRot;
    }

    // ---- flags ----

    public boolean m_20068_() {
        return noGravity;
    }

    public void m_20242_(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean m_20147_() {
        return invulnerable;
    }

    public void m_20331_(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean m_20145_() {
        return invisible;
    }

    public void m_6842_(boolean invisible) {
        this.invisible = invisible;
    }

    public void m_20225_(boolean silent) {
        this.silent = silent;
    }

    public boolean m_20142_() {
        return sprinting;
    }

    public void m_6858_(boolean sprinting) {
        this.sprinting = sprinting;
    }

    public boolean m_6144_() {
        return shiftKeyDown;
    }

    // Set by the launcher from the player's input.
    public void markShiftKeyDown(boolean down) {
        this.shiftKeyDown = down;
    }

    public boolean m_6047_() {
        return shiftKeyDown;
    }

    public boolean m_20096_() {
        return onGround;
    }

    // setOnGround
    public void m_6853_(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean m_5833_() {
        return false;
    }

    public boolean m_20077_() {
        // Always false, so nothing here is ever in lava; the game checks the fluid the entity is
        // in.
        return false;
    }

    public void m_20254_(int seconds) {
        this.remainingFireTicks = Math.max(this.remainingFireTicks, seconds * 20);
    }

    public boolean m_6060_() {
        // Fire immunity is not checked here, unlike the game, where a fire-immune entity never
        // counts as burning.
        return remainingFireTicks > 0;
    }

    public boolean m_7307_(Entity other) {
        return false;
    }

    public boolean m_5825_() {
        return type != null && type.fireImmune();
    }

    public boolean m_6072_() {
        return true;
    }

    public void m_274367_(float maxUpStep) {
        this.maxUpStep = maxUpStep;
    }

    // Pushes both entities apart a little, as touching entities do.
    public void m_7334_(Entity other) {
        // Pushes even when either entity has noPhysics (f_19794_), which the game skips, and never
        // sets the impulse flag f_19812_.
        double dx = other.x - this.x;
        double dz = other.z - this.z;
        double max = Math.max(Math.abs(dx), Math.abs(dz));
        if (max < 0.01) return;
        double dist = Math.sqrt(max);
        dx = dx / dist * Math.min(1.0, 1.0 / dist) * 0.05;
        dz = dz / dist * Math.min(1.0, 1.0 / dist) * 0.05;
        if (this.m_6094_()) this.m_20256_(this.deltaMovement.m_82520_(-dx, 0, -dz));
        if (other.m_6094_()) other.m_20256_(other.deltaMovement.m_82520_(dx, 0, dz));
    }

    // ---- riding ----

    // Nothing in this stand-in starts riding, so an entity is never a passenger.
    public boolean m_20159_() {
        return false;
    }

    public void m_8127_() {
    }

    // ---- life ----

    public boolean m_6084_() {
        return removalReason == null;
    }

    public boolean m_213877_() {
        return removalReason != null;
    }

    public void m_142687_(RemovalReason reason) {
        if (this.removalReason == null) this.removalReason = reason;
        if (level != null) level.removeEntity(this);
    }

    public void m_146870_() {
        this.m_142687_(RemovalReason.DISCARDED);
    }

    public void m_6074_() {
        this.m_142687_(RemovalReason.KILLED);
    }

    // ---- data, sound, drops ----

    public SynchedEntityData m_20088_() {
        return f_19804_;
    }

    /**
     * Plays nothing, whereas the game plays the sound unless the entity is silent.
     */
    public void m_5496_(SoundEvent sound, float volume, float pitch) {
    }

    public ItemEntity m_19983_(ItemStack stack) {
        if (stack.m_41619_() || level == null || level.f_46443_) return null;
        // No default pickup delay is set and Forge's drop capture is not consulted; the game does
        // both.
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.m_7967_(item);
        return item;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "['" + this.m_7755_().getString() + "'/" + id
                + ", x=" + String.format("%.2f", x) + ", y=" + String.format("%.2f", y) + ", z=" + String.format("%.2f", z) + "]";
    }
}
