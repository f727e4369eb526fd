// Stand-in for Minecraft's Arrow: only the members this mod calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

public class Arrow extends AbstractArrow {
    public Arrow(EntityType<? extends Arrow> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        super.m_5790_(result);
    }
}
