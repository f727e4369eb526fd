// Stand-in for Minecraft's Projectile: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void m_5602_(Entity owner) {
        this.owner = owner;
    }

    public Entity m_19749_() {
        return owner;
    }

    // Sets the motion along (x, y, z) at the velocity, spread by the inaccuracy, and faces it.
    public void m_6686_(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 dir = new Vec3(x, y, z).m_82541_();
        dir = dir.m_82520_(this.f_19796_.m_188500_() * 0.0075 * inaccuracy - 0.00375 * inaccuracy,
                this.f_19796_.m_188500_() * 0.0075 * inaccuracy - 0.00375 * inaccuracy,
                this.f_19796_.m_188500_() * 0.0075 * inaccuracy - 0.00375 * inaccuracy).m_82490_(velocity);
        this.m_20256_(dir);
        double horizontal = Math.sqrt(dir.f_82479_ * dir.f_82479_ + dir.f_82481_ * dir.f_82481_);
        this.m_146922_((float) Math.toDegrees(Math.atan2(dir.f_82479_, dir.f_82481_)));
        this.m_146926_((float) Math.toDegrees(Math.atan2(dir.f_82480_, horizontal)));
        this.f_19859_ = this.m_146908_();
        this.f_19860_ = this.m_146909_();
    }

    // Shoots along the shooter's rotation and adds the shooter's own motion.
    public void m_37251_(Entity shooter, float xRot, float yRot, float zRot, float velocity, float inaccuracy) {
        float x = -(float) Math.sin(Math.toRadians(yRot)) * (float) Math.cos(Math.toRadians(xRot));
        float y = -(float) Math.sin(Math.toRadians(xRot + zRot));
        float z = (float) Math.cos(Math.toRadians(yRot)) * (float) Math.cos(Math.toRadians(xRot));
        this.m_6686_(x, y, z, velocity, inaccuracy);
        Vec3 shooterMotion = shooter.m_20184_();
        this.m_20256_(this.m_20184_().m_82520_(shooterMotion.f_82479_,
                shooter.m_20096_() ? 0.0 : shooterMotion.f_82480_, shooterMotion.f_82481_));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        if (owner != null) tag.m_128362_("Owner", owner.m_20148_());
    }

    /**
     * Nothing is read back, so the Owner written on save is lost after loading; Minecraft reads
     * the Owner UUID and finds the entity by it.
     */
    @Override
    protected void m_7378_(CompoundTag tag) {
    }
}
