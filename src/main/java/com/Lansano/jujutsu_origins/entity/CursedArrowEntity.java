/*
 * Arrow subclass that replaces the inherited entity-hit handling with damage of a custom type,
 * looked up by key and credited to the owner when there is one. The position constructor places it
 * at given coordinates. The owner constructor starts it at the owner's x and z, 0.1 below the
 * height given by m_20188_, and records the owner.
 */
package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.Arrow;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

/** Arrow that inherits vanilla arrow behavior but deals its entity hit as
 * jujutsu_kaisen:slash_1 damage. */
public class CursedArrowEntity extends Arrow {
    public CursedArrowEntity(EntityType<? extends CursedArrowEntity> type, Level level) {
        super(type, level);
    }

    public CursedArrowEntity(Level level, double x, double y, double z) {
        this(ModEntities.CURSED_ARROW.get(), level);
        m_6034_(x, y, z);
    }

    public CursedArrowEntity(Level level, LivingEntity owner) {
        this(level, owner.m_20185_(), owner.m_20188_() - 0.1, owner.m_20189_());
        m_5602_(owner);
    }

    @Override
    protected void m_5790_(EntityHitResult result) {
        Entity target = result.m_82443_();
        float speed = (float) this.m_20184_().m_82553_();
        // Damage is speed times the value from m_36789_, clamped to [0, Integer.MAX_VALUE] and
        // rounded up. For example, speed 3.0 with value 2.0 gives 6, and speed 0.1 with value 2.0
        // gives 1.
        int damage = Mth.m_14165_(Mth.m_14008_((double) speed * this.m_36789_(), 0.0D, Integer.MAX_VALUE));
        if (damage > 0) {
            Level level = target.m_9236_();
            // If the damage-type registry or the slash_1 key is absent, no damage is dealt and
            // nothing is reported.
            level.m_9598_().m_6632_(Registries.f_268580_).flatMap(registry -> registry
                    .m_203636_(ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("jujutsu_kaisen:slash_1")))).ifPresent(type -> {
                Entity owner = this.m_19749_();
                DamageSource source = new DamageSource(type, owner != null ? owner : this);
                // The effect removal and the sound happen only when the hurt call returns true.
                if (target.m_6469_(source, damage)) {
                    if (target instanceof LivingEntity living) living.m_21195_(MobEffects.f_19597_);
                    this.m_5496_(SoundEvents.f_11685_, 1.0F, 1.2F / (this.f_19796_.m_188501_() * 0.2F + 0.9F));
                }
            });
        }
        // This runs whether or not damage landed, removing the arrow whenever m_36796_ is zero or
        // less.
        if (this.m_36796_() <= 0) this.m_146870_();
    }
}
