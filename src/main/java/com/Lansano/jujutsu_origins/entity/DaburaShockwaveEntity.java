/*
 * Draws an expanding, fading shockwave whose only state is a synced maximum size and lifetime. The
 * burst helper clamps both and adds the wave at rest. The server then despawns it once f_19797_
 * reaches LIFE. progress, currentSize and alpha derive the renderer's radius and opacity from
 * f_19797_ and LIFE on whichever side calls them. Every read of the synced data falls back to a
 * fixed value if it throws.
 */
package com.Lansano.jujutsu_origins.entity;

import com.Lansano.jujutsu_origins.init.ModEntities;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.network.PlayMessages;

public class DaburaShockwaveEntity extends Entity {
   /**
    * MAXSIZE is the final radius and LIFE is the lifetime in ticks; the static block at the end
    * assigns both.
    */
   public static final EntityDataAccessor<Float> MAXSIZE;
   public static final EntityDataAccessor<Integer> LIFE;

   public DaburaShockwaveEntity(EntityType<? extends DaburaShockwaveEntity> type, Level level) {
      super(type, level);
      // Motion is also zeroed in spawn and on every update, so the wave stays where it was placed.
      this.f_19794_ = true;
      this.f_19811_ = true;
      this.m_20242_(true);
   }

   public DaburaShockwaveEntity(PlayMessages.SpawnEntity packet, Level world) {
      this(ModEntities.DABURA_SHOCKWAVE.get(), world);
   }

   /** Server helper: spawn a bursting wave of {@code halfExtent} radius (at least 1) lasting
    *  {@code lifeTicks} (at least 8), centred at the given position. */
   public static DaburaShockwaveEntity burst(net.minecraft.server.level.ServerLevel sl,
                                             double x, double y, double z, float halfExtent, int lifeTicks) {
      DaburaShockwaveEntity wave = new DaburaShockwaveEntity(ModEntities.DABURA_SHOCKWAVE.get(), sl);
      wave.m_6034_(x, y, z);
      wave.m_20256_(Vec3.f_82478_);
      // Example: halfExtent 0.3 and lifeTicks 3 become 1 and 8.
      wave.f_19804_.m_135381_(MAXSIZE, Math.max(1.0F, halfExtent));
      wave.f_19804_.m_135381_(LIFE, Math.max(8, lifeTicks));
      sl.m_7967_(wave);
      return wave;
   }

   /** Linear 0→1 progress along the wave's lifetime. */
   public float progress() {
      try {
         // Example: f_19797_ 10 with LIFE 20 gives 0.5. LIFE is floored at 1 to avoid dividing by
         // zero, and a failed read reports 1, the finished state.
         int life = Math.max(1, this.f_19804_.m_135370_(LIFE));
         return Math.max(0.0F, Math.min(1.0F, (float)this.f_19797_ / (float)life));
      } catch (Exception e) {
         return 1.0F;
      }
   }

   /** Current visual radius — eases from a point out to MAXSIZE. */
   public float currentSize() {
      float max = 6.0F;
      try {
         // Falls back to 6 if the read throws; a stored value below 0.5 is raised to 0.5.
         max = Math.max(0.5F, this.f_19804_.m_135370_(MAXSIZE));
      } catch (Exception e) {
      }

      float t = this.progress();
      // Ease-out: at progress 0.5 the radius is already 0.75 of max, for example 4.5 of 6.
      float eased = 1.0F - (1.0F - t) * (1.0F - t);
      return max * eased;
   }

   /** Alpha for the renderer — steady for the first half of life, then fades out. */
   public float alpha() {
      float t = this.progress();
      if (t < 0.5F) {
         return 0.55F;
      } else {
         // Example: progress 0.75 gives tail 0.5 and alpha 0.275; at progress 1 alpha is 0.
         float tail = (t - 0.5F) * 2.0F;
         return Math.max(0.0F, 0.55F * (1.0F - tail));
      }
   }

   public void m_8119_() {
      super.m_8119_();
      // No gravity and zero motion are re-applied every update on both sides.
      this.m_20242_(true);
      this.m_20256_(Vec3.f_82478_);
      if (!this.m_9236_().m_5776_()) {
         // Default used if reading LIFE throws.
         int life = 20;

         try {
            life = Math.max(1, this.f_19804_.m_135370_(LIFE));
         } catch (Exception e) {
         }

         // Despawns on the server once f_19797_ reaches LIFE; clients only keep the wave still.
         if (this.f_19797_ >= life) {
            this.m_146870_();
            return;
         }
      }

   }

   protected void m_8097_() {
      // Defaults match the fallbacks in currentSize and m_8119_.
      this.f_19804_.m_135372_(MAXSIZE, 6.0F);
      this.f_19804_.m_135372_(LIFE, 20);
   }

   /**
    * Nothing is saved or loaded, so size and lifetime are not written to the tag.
    */
   protected void m_7378_(CompoundTag compound) {
   }

   protected void m_7380_(CompoundTag compound) {
   }

   public Packet<ClientGamePacketListener> m_5654_() {
      return NetworkHooks.getEntitySpawningPacket(this);
   }

   public AABB m_6921_() {
      // The bounds are a cube of half-size MAXSIZE, floored at 2, with 16 used only if the read
      // throws.
      float s = 16.0F;

      try {
         s = Math.max(2.0F, this.f_19804_.m_135370_(MAXSIZE));
      } catch (Exception e) {
      }

      return new AABB(this.m_20185_() - (double)s, this.m_20186_() - (double)s, this.m_20189_() - (double)s, this.m_20185_() + (double)s, this.m_20186_() + (double)s, this.m_20189_() + (double)s);
   }

   public boolean m_6097_() {
      return false;
   }

   public boolean m_6087_() {
      return false;
   }

   /**
    * m_6469_ returns false for every source and amount.
    */
   public boolean m_6469_(DamageSource source, float amount) {
      return false;
   }

   static {
      // Float serializer for MAXSIZE, integer serializer for LIFE, matching the field types.
      MAXSIZE = SynchedEntityData.m_135353_(DaburaShockwaveEntity.class, EntityDataSerializers.f_135029_);
      LIFE = SynchedEntityData.m_135353_(DaburaShockwaveEntity.class, EntityDataSerializers.f_135028_);
   }
}
