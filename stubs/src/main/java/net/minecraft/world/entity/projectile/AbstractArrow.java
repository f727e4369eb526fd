// Stand-in for Minecraft's AbstractArrow: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class AbstractArrow extends Projectile {
    public boolean f_36703_;
    private double baseDamage = 2.0;
    private boolean critArrow;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, LivingEntity shooter, Level level) {
        this(type, level);
        this.m_6034_(shooter.m_20185_(), shooter.m_20188_() - 0.1, shooter.m_20189_());
        this.m_5602_(shooter);
    }

    public void m_36781_(double damage) {
        this.baseDamage = damage;
    }

    public double m_36789_() {
        return baseDamage;
    }

    public void m_36762_(boolean crit) {
        this.critArrow = crit;
    }

    public boolean critArrow() {
        return critArrow;
    }

    // Nothing pierces here.
    public byte m_36796_() {
        return 0;
    }

    protected ItemStack m_7941_() {
        return ItemStack.f_41583_;
    }

    // In flight: hits the first entity on the way, else the first block, then moves on with drag and gravity.
    @Override
    public void m_8119_() {
        super.m_8119_();
        // Once in the ground the arrow does nothing more here, so it neither falls when its block
        // goes nor despawns; Minecraft keeps ticking it and removes it after a while.
        if (f_36703_ || this.m_9236_() == null) return;
        Vec3 from = this.m_20182_();
        Vec3 motion = this.m_20184_();
        Vec3 to = from.m_82549_(motion);
        HitResult hit = null;
        if (!this.m_9236_().f_46443_) {
            BlockHitResult blockHit = this.m_9236_().m_45547_(
                    new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (blockHit != null && blockHit.m_6662_() != HitResult.Type.MISS) to = blockHit.m_82450_();
            EntityHitResult entityHit = ProjectileUtil.m_37287_(this, from, to,
                    this.m_20191_().m_82369_(motion).m_82400_(1.0),
                    e -> e != this && e != this.m_19749_() && e.m_6087_() && !e.m_5833_(),
                    from.m_82557_(to));
            hit = entityHit != null ? entityHit : blockHit;
        }
        if (hit instanceof EntityHitResult entityHit) {
            this.m_5790_(entityHit);
        } else if (hit instanceof BlockHitResult blockHit && blockHit.m_6662_() != HitResult.Type.MISS) {
            this.m_8060_(blockHit);
        }
        if (this.m_213877_() || f_36703_) return;
        this.m_6478_(MoverType.SELF, motion);
        Vec3 slowed = motion.m_82490_(0.99);
        // Drag is always 0.99 here; Minecraft slows an arrow in water by its water inertia
        // instead.
        this.m_20256_(this.m_20068_() ? slowed : slowed.m_82520_(0, -0.05, 0));
    }

    // Deals ceil(speed x base damage) as arrow damage from the owner, then the arrow is gone.
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        int damage = (int) Math.ceil(Math.max(this.m_20184_().m_82553_() * baseDamage, 0.0));
        if (critArrow) damage += this.f_19796_.m_188503_(damage / 2 + 2);
        Entity owner = this.m_19749_();
        // A hit only deals damage and removes the arrow; Minecraft also passes on fire, applies
        // knockback, counts arrows stuck in a living target and runs post-hurt effects.
        if (target.m_6469_(this.m_269291_().arrow(this, owner == null ? this : owner), damage)) {
            if (this.m_9236_() != null && !this.m_9236_().f_46443_) this.m_146870_();
        } else {
            this.m_20256_(this.m_20184_().m_82490_(-0.1));
        }
    }

    // The arrow sticks where it hit.
    protected void m_8060_(BlockHitResult result) {
        Vec3 at = result.m_82450_();
        this.m_6034_(at.f_82479_, at.f_82480_, at.f_82481_);
        this.m_20256_(Vec3.f_82478_);
        this.f_36703_ = true;
        this.critArrow = false;
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128347_("damage", baseDamage);
        tag.m_128379_("inGround", f_36703_);
        tag.m_128379_("crit", critArrow);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128441_("damage")) this.baseDamage = tag.m_128459_("damage");
        this.f_36703_ = tag.m_128471_("inGround");
        this.critArrow = tag.m_128471_("crit");
    }
}
