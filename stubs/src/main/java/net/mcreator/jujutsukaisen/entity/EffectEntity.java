// Stand-in for what the host mod's effect, mark and technique-object entities share: a plain PathfinderMob that
// goes two seconds after it appears.
package net.mcreator.jujutsukaisen.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;

public abstract class EffectEntity extends PathfinderMob {
    private static final int LIFETIME = 40;

    protected EffectEntity(EntityType<? extends PathfinderMob> type, Level world) {
        super(type, world);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.f_19797_ >= LIFETIME) this.m_146870_();
    }
}
