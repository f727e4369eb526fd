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
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;

public class RedOrbEntity extends Mob {

    // Ticks spent idle; the orb despawns once this passes IDLE_LIFETIME
    // (not counted while the orb is flagged "spinning_merge")
    private int age = 0;
    private static final int IDLE_LIFETIME = 200; // 10 seconds

    public RedOrbEntity(EntityType<? extends RedOrbEntity> type, Level level) {
        super(type, level);
        this.m_20242_(true);           // floats in place
        this.m_21557_(true);
        this.f_19794_ = true;          // passes through blocks while floating
        this.m_20331_(true);           // cannot be killed for any reason
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.m_21552_()
                .m_22268_(Attributes.f_22276_, 999.0D)
                .m_22268_(Attributes.f_22279_, 0.0D)
                .m_22268_(Attributes.f_22278_, 1.0D);
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return NetworkHooks.getEntitySpawningPacket(this);
    }

    @Override
    public boolean m_20068_() { return true; }

    // Cannot be harmed by any source — absolute invulnerability
    @Override
    public boolean m_6469_(DamageSource source, float amount) { return false; }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        // Age is saved under "RedOrbAge" and read back, so the idle countdown resumes after a
        // reload instead of restarting.
        tag.m_128405_("RedOrbAge", this.age);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.age = tag.m_128451_("RedOrbAge");
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Everything below runs on the server only, so age counts server ticks.
        if (this.m_9236_().m_5776_()) return;

        // While the orb is flagged as spinning, its motion is managed elsewhere —
        // do not fight the speed/pos updates every tick
        if (this.getPersistentData().m_128471_("spinning_merge")) return;

        // Normal idle mode: keep it weightless and still so falling doesn't affect it
        try { this.m_20242_(true); } catch (Exception ignored) {}
        // Failures from these calls are swallowed so the rest of the idle upkeep and the age count
        // still run.
        try { this.m_20256_(Vec3.f_82478_); } catch (Exception ignored) {}
        this.f_19789_ = 0;
        this.f_19812_ = false;

        // This sits after the spinning_merge return, so time spent spinning never counts toward
        // IDLE_LIFETIME. The comparison is strict, so removal happens once age reaches 201.
        this.age++;
        if (this.age > IDLE_LIFETIME) {
            this.m_146870_();
        }
    }
}
