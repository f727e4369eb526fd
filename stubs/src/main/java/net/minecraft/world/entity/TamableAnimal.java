// Stand-in for Minecraft's TamableAnimal: only the members this mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Records the taming player's UUID and writes it to, and reads it back from, the saved tag under
 * "Owner".
 */
public abstract class TamableAnimal extends Animal {
    private UUID ownerUUID;

    protected TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public void m_21828_(Player player) {
        this.ownerUUID = player.m_20148_();
    }

    public UUID ownerUUID() {
        return ownerUUID;
    }

    // The owner, when it is a player in this entity's level.
    public LivingEntity m_269323_() {
        if (ownerUUID == null || this.m_9236_() == null) return null;
        return this.m_9236_().m_46003_(ownerUUID);
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        if (ownerUUID != null) tag.m_128362_("Owner", ownerUUID);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        if (tag.m_128403_("Owner")) this.ownerUUID = tag.m_128342_("Owner");
    }
}
