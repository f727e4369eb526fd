// Stand-in for the host mod's MaxkeyProcedure: the character's number of technique slots (the mixins give
// the mod's characters their own counts at HEAD).
package net.mcreator.jujutsukaisen.procedures;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public class MaxkeyProcedure {
    /** No character has no slots; every character has five, and Yuji a sixth once he holds a Sukuna finger. */
    public static double execute(Entity entity) {
        if (!(entity instanceof LivingEntity living)) return 0;
        AttributeInstance cn = living.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
        double character = cn == null ? 0 : cn.m_22135_();
        if (character == 0) return 0;
        AttributeInstance fingers = living.m_21051_(JujutsuKaisenModAttributes.SUKUNAFINGERAMOUNT.get());
        return character == 1 && fingers != null && fingers.m_22135_() > 0.5 ? 6 : 5;
    }
}
