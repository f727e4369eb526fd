// Stand-in for Minecraft's PathNavigation: only the members this mod calls.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;

// No path finding: the mob is steered in a straight line to the spot (or the entity) through its move control.
public abstract class PathNavigation {
    protected final Mob mob;
    protected final Level level;
    private Entity targetEntity;
    private double targetX, targetY, targetZ;
    private double speedModifier;
    private boolean active;

    protected PathNavigation(Mob mob, Level level) {
        this.mob = mob;
        this.level = level;
    }

    /**
     * Always true here; Minecraft returns false when it finds no path.
     */
    public boolean m_26519_(double x, double y, double z, double speed) {
        this.targetEntity = null;
        this.targetX = x;
        this.targetY = y;
        this.targetZ = z;
        this.speedModifier = speed;
        this.active = true;
        return true;
    }

    public boolean m_5624_(Entity entity, double speed) {
        if (entity == null) return false;
        this.m_26519_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), speed);
        this.targetEntity = entity;
        return true;
    }

    public void m_26573_() {
        this.active = false;
        this.targetEntity = null;
    }

    public boolean isDone() {
        return !active;
    }

    public void setSpeedModifier(double speed) {
        this.speedModifier = speed;
    }

    public void tick() {
        if (!active) return;
        // Unlike Minecraft, whose path ends where the entity stood, this follows the entity's
        // current place each tick and stops once it is removed.
        if (targetEntity != null) {
            if (targetEntity.m_213877_()) {
                this.m_26573_();
                return;
            }
            targetX = targetEntity.m_20185_();
            targetY = targetEntity.m_20186_();
            targetZ = targetEntity.m_20189_();
        }
        double dx = targetX - mob.m_20185_();
        double dz = targetZ - mob.m_20189_();
        double dy = canFly() ? targetY - mob.m_20186_() : 0;
        double reach = Math.max(0.5, mob.m_20205_() / 2.0);
        if (dx * dx + dy * dy + dz * dz < reach * reach) {
            this.m_26573_();
            return;
        }
        mob.m_21566_().m_6849_(targetX, targetY, targetZ, speedModifier);
    }

    protected boolean canFly() {
        return false;
    }
}
