// Stand-in for Minecraft's MoveControl: only the members this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.phys.Vec3;

// Each tick with a wanted spot, the mob steps toward it by movement speed times the modifier and faces it.
public class MoveControl {
    protected final Mob mob;
    protected double wantedX, wantedY, wantedZ;
    protected double speedModifier;
    protected boolean hasWanted;

    public MoveControl(Mob mob) {
        this.mob = mob;
    }

    public void m_6849_(double x, double y, double z, double speed) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.speedModifier = speed;
        this.hasWanted = true;
    }

    public void tick() {
        if (!hasWanted) return;
        hasWanted = false;
        double dx = wantedX - mob.m_20185_();
        double dy = verticalMovement() ? wantedY - mob.m_20186_() : 0;
        double dz = wantedZ - mob.m_20189_();
        double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);
        if (dist < 1.0E-4) return;
        double step = Math.min(dist, speedModifier * mob.m_21133_(speedAttribute()));
        // This stub moves the mob itself, where Minecraft only sets the mob's speed and forward
        // input for its own travel and turns it at most 90 degrees a tick.
        mob.m_6478_(MoverType.SELF, new Vec3(dx / dist * step, dy / dist * step, dz / dist * step));
        if (dx * dx + dz * dz > 1.0E-4) {
            float yRot = (float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f;
            mob.m_146922_(yRot);
            mob.m_5618_(yRot);
        }
    }

    protected boolean verticalMovement() {
        return false;
    }

    protected Attribute speedAttribute() {
        return Attributes.f_22279_;
    }
}
