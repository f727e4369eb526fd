// Stand-in for the host mod's BlueentityEntity: a plain PathfinderMob with the members the code uses.
package net.mcreator.jujutsukaisen.entity;

import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class BlueentityEntity extends PathfinderMob {
    public static final EntityDataAccessor<Integer> DATA_raddius = SynchedEntityData.m_135353_(BlueentityEntity.class, EntityDataSerializers.f_135028_);

    public BlueentityEntity(EntityType<BlueentityEntity> type, Level world) {
        super(type, world);
    }

    @Override
    protected void m_8097_() {
        super.m_8097_();
        this.f_19804_.m_135372_(DATA_raddius, 0);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 20).m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.f_22281_, 3);
    }
}
