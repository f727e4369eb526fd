/*
 * Invulnerable, motionless Mob with no gravity or AI. It counts its own server ticks in a saved
 * age and removes itself after 600 of them, unless the persistent "mini_blue" flag halts the
 * count.
 */
package com.Lansano.jujutsu_origins.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

public class BlueOrbEntity extends Mob {

    private int age = 0;

    public BlueOrbEntity(EntityType<? extends BlueOrbEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);
        this.m_21557_(true);
        this.f_19794_ = true;
        this.m_20331_(true);
    }

    /**
     * 999 health, zero movement speed and full knockback resistance keep the orb in place.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 999.0)
                .m_22268_(Attributes.f_22279_, 0)
                .m_22268_(Attributes.f_22278_, 1.0);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override public boolean m_20068_() { return true; } // 重力無効
    @Override public boolean m_6469_(DamageSource source, float amount) { return false; } // ダメージ無敵

    @Override
    public void m_7380_(CompoundTag nbt) {
        super.m_7380_(nbt);
        // The age is saved so a reloaded orb keeps the time it has left.
        nbt.m_128405_("BlueOrbAge", age);
    }

    @Override
    public void m_7378_(CompoundTag nbt) {
        super.m_7378_(nbt);
        age = nbt.m_128451_("BlueOrbAge");
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        if (this.m_9236_().m_5776_()) return;
        // While "mini_blue" is set the age does not advance, so this path never removes the orb.
        if (this.getPersistentData().m_128471_("mini_blue")) return;

        age++;
        if (age > 600) {
            // Removal happens on the 601st counted tick, when age first exceeds 600.
            this.m_146870_(); // 600 tick 後に消滅
        }
    }
}
