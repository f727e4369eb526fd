/*
 * Plays a domain-expansion voice line once each time a non-player character's domain value changes
 * to a new positive whole number. It runs on every living-entity tick on the server side. It keeps
 * the last value it acted on under "jkv_dm" in the entity's persistent data, and compares against
 * that value to decide when to play.
 */
package com.Lansano.jujutsu_origins.handler;

import com.Lansano.jujutsu_origins.init.ModSounds;

import net.mcreator.jujutsukaisen.entity.DagonEntity;
import net.mcreator.jujutsukaisen.entity.GojoSatoru2Entity;
import net.mcreator.jujutsukaisen.entity.Gojosatoru1Entity;
import net.mcreator.jujutsukaisen.entity.HanamiEntity;
import net.mcreator.jujutsukaisen.entity.JogoEntity;
import net.mcreator.jujutsukaisen.entity.MahitoEntity;
import net.mcreator.jujutsukaisen.entity.Sukuna1Entity;
import net.mcreator.jujutsukaisen.entity.Sukuna2Entity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsu_origins")
public class NPCVoiceHandler {

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        LivingEntity entity = event.getEntity();
        Level level = entity.m_9236_();
        if (level.m_5776_()) return;

        // Entities without the domain attribute are dropped here, so the type checks below only
        // run for entities that carry it.
        AttributeInstance domainAttr = entity.m_21051_(JujutsuKaisenModAttributes.DOMAINEXPANSION.get());
        if (domainAttr == null) return;

        double dom = domainAttr.m_22135_();
        int now = (int) dom;
        // Both sides are truncated to int, so only a change in the whole part counts: a stored 1.7
        // and a current 1.2 both give 1 and play nothing, while going from 1.7 to 2.0 plays. A
        // missing key reads as 0.
        int prev = (int) entity.getPersistentData().m_128459_("jkv_dm");
        if (now == prev) return;

        // A value at or below zero clears the stored value without a sound, so the next rise above
        // zero plays again. A value of -0.5 truncates to 0 and has already returned above when the
        // stored value is 0.
        if (dom <= 0.0) {
            entity.getPersistentData().m_128347_("jkv_dm", 0.0);
            return;
        }

        // The Sukuna and Gojo checks each accept two entity classes; any other class leaves this
        // null.
        SoundEvent sound = null;

        if (entity instanceof Sukuna1Entity || entity instanceof Sukuna2Entity)
            sound = ModSounds.SUKUNA_DOMAIN.get();
        else if (entity instanceof Gojosatoru1Entity || entity instanceof GojoSatoru2Entity)
            sound = ModSounds.GOJO_DOMAIN.get();
        else if (entity instanceof MahitoEntity)
            sound = ModSounds.MAHITO_DOMAIN.get();
        else if (entity instanceof JogoEntity)
            sound = ModSounds.JOGO_DOMAIN.get();
        else if (entity instanceof HanamiEntity)
            sound = ModSounds.HANAMI_DOMAIN.get();
        else if (entity instanceof DagonEntity)
            sound = ModSounds.DAGON_DOMAIN.get();

        // Returning before the store below means that, for entities with no matching sound, the
        // stored value is never updated and the comparison repeats on later ticks.
        if (sound == null) return;

        if (level instanceof ServerLevel serverLevel) {
            // The null first argument plays the sound for all nearby players, at the entity's
            // block position, at volume 2 and pitch 1.
            serverLevel.m_5594_(
                    null,
                    BlockPos.m_274561_(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()),
                    sound,
                    SoundSource.NEUTRAL,
                    2.0F,
                    1.0F
            );
        }

        // The raw double is stored rather than the truncated int, but the check above truncates it
        // again when it is read back.
        entity.getPersistentData().m_128347_("jkv_dm", dom);
    }
}
