// Stand-in for the host mod's RikaInperfectEntity: a plain TamableAnimal with the members the code uses.
package net.mcreator.jujutsukaisen.entity;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class RikaInperfectEntity extends TamableAnimal {
    private String animation = "empty";

    public RikaInperfectEntity(EntityType<RikaInperfectEntity> type, Level world) {
        super(type, world);
    }

    public void setAnimation(String animation) {
        this.animation = animation;
    }

    public String getSyncedAnimation() {
        return animation;
    }

    @Override
    public AgeableMob m_142606_(ServerLevel level, AgeableMob other) {
        return null;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_().m_22268_(Attributes.f_22276_, 20).m_22268_(Attributes.f_22279_, 0.3).m_22268_(Attributes.f_22281_, 3);
    }
}
