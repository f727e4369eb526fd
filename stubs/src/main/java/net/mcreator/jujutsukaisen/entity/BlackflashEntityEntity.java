// Stand-in for the host mod's BlackflashEntityEntity: an effect entity (see EffectEntity) with the members the code uses.
package net.mcreator.jujutsukaisen.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class BlackflashEntityEntity extends EffectEntity {
    public BlackflashEntityEntity(EntityType<BlackflashEntityEntity> type, Level world) {
        super(type, world);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 20).m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.f_22281_, 3);
    }
}
