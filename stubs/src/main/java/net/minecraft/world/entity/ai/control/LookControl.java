// Stand-in for Minecraft's LookControl: only the members this mod calls.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

// Turns the head (and pitch) to the wanted spot on the next tick, at once.
public class LookControl {
    protected final Mob mob;
    private double wantedX, wantedY, wantedZ;
    private boolean lookAtCooldown;

    public LookControl(Mob mob) {
        this.mob = mob;
    }

    public void m_24946_(double x, double y, double z) {
        this.wantedX = x;
        this.wantedY = y;
        this.wantedZ = z;
        this.lookAtCooldown = true;
    }

    public void m_24960_(Entity entity, float yMaxRotSpeed, float xMaxRotAngle) {
        this.m_24946_(entity.m_20185_(), entity.m_20188_(), entity.m_20189_());
    }

    public void tick() {
        if (!lookAtCooldown) return;
        lookAtCooldown = false;
        double dx = wantedX - mob.m_20185_();
        double dy = wantedY - mob.m_20188_();
        double dz = wantedZ - mob.m_20189_();
        double horizontal = Math.sqrt(dx * dx + dz * dz);
        if (horizontal > 1.0E-5) mob.m_5616_((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0f);
        mob.m_146926_((float) -Math.toDegrees(Math.atan2(dy, horizontal)));
    }
}
