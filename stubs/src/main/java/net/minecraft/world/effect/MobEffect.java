// Stand-in for Minecraft's MobEffect: only the members this mod calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeMap;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffectCategory category() {
        return category;
    }

    public int color() {
        return color;
    }

    // Called on each tick for which m_6584_ answers true.
    public void m_6742_(LivingEntity entity, int amplifier) {
    }

    public boolean m_6584_(int duration, int amplifier) {
        return false;
    }

    // Called when the effect is added to an entity.
    public void m_6385_(LivingEntity entity, AttributeMap attributes, int amplifier) {
    }

    // Called when the effect is removed from an entity.
    public void m_6386_(LivingEntity entity, AttributeMap attributes, int amplifier) {
    }
}
