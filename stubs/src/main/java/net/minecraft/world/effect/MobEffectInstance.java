// Stand-in for Minecraft's MobEffectInstance: only the members this mod calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.LivingEntity;

public class MobEffectInstance {
    // A duration of -1 never runs out.
    private static final int INFINITE = -1;

    private final MobEffect effect;
    private int duration;
    private int amplifier;
    private boolean ambient;
    private boolean visible;
    private boolean showIcon;

    public MobEffectInstance(MobEffect effect, int duration) {
        this(effect, duration, 0);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier) {
        this(effect, duration, amplifier, false, true);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible) {
        this(effect, duration, amplifier, ambient, visible, visible);
    }

    public MobEffectInstance(MobEffect effect, int duration, int amplifier, boolean ambient, boolean visible,
            boolean showIcon) {
        this.effect = effect;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.visible = visible;
        this.showIcon = showIcon;
    }

    public MobEffect m_19544_() {
        return effect;
    }

    public int m_19557_() {
        return duration;
    }

    public int m_19564_() {
        return amplifier;
    }

    public boolean m_19572_() {
        return visible;
    }

    public boolean ambientFlag() {
        return ambient;
    }

    public boolean iconShown() {
        return showIcon;
    }

    // Merges a newly added instance of the same effect: a higher amplifier replaces, the same one extends.
    public boolean update(MobEffectInstance other) {
        // A weaker, longer instance is dropped here; the game keeps it as a hidden effect that
        // resumes when this one ends.
        boolean changed = false;
        if (other.amplifier > amplifier) {
            amplifier = other.amplifier;
            duration = other.duration;
            changed = true;
        } else if (other.amplifier == amplifier && longer(other.duration, duration)) {
            duration = other.duration;
            changed = true;
        }
        // Ambient follows any difference here; the game copies it only on a change or when the new
        // instance alone is not ambient.
        if (changed || other.ambient != ambient) {
            ambient = other.ambient;
            changed = true;
        }
        if (other.visible != visible) {
            visible = other.visible;
            changed = true;
        }
        if (other.showIcon != showIcon) {
            showIcon = other.showIcon;
            changed = true;
        }
        return changed;
    }

    private static boolean longer(int a, int b) {
        if (b == INFINITE) return false;
        return a == INFINITE || a > b;
    }

    // One living tick: the effect's tick when it asks for one, then the countdown. False once it has run out.
    public boolean tick(LivingEntity entity) {
        if (duration == INFINITE || duration > 0) {
            if (effect.m_6584_(duration, amplifier)) effect.m_6742_(entity, amplifier);
            if (duration != INFINITE) duration--;
        }
        return duration == INFINITE || duration > 0;
    }

    @Override
    public String toString() {
        return "MobEffectInstance{" + effect + " x" + (amplifier + 1) + ", " + duration + " ticks}";
    }
}
