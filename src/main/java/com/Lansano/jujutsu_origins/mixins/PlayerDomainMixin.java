/*
 * Runs after the tech-key push procedure, only when world.m_5776_() is false and the entity is a
 * player, and plays one sound per idle phase of Domain_expansion_idle. jkv_dm_flag records that a
 * phase was already handled: it is cleared when the idle flag turns false and set on the first
 * press that finds it true. CHARACTERNUMBER then selects which of seven sounds to play at the
 * given coordinates.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.init.ModSounds;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.procedures.Tecnique_Start_key_PushProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Plays per-character domain opening sounds for players. */
@Mixin(value = Tecnique_Start_key_PushProcedure.class, remap = false)
public class PlayerDomainMixin {

    /**
     * TAIL placement means the idle flag is read as the original procedure has just left it.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void afterKeyPress(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null || world.m_5776_()) return;
        if (!(entity instanceof Player player)) return;

        boolean nowIdle = player.getPersistentData().m_128471_("Domain_expansion_idle");
        // marker remembering that the sound was already played for this idle phase
        boolean prevIdle = player.getPersistentData().m_128471_("jkv_dm_flag");

        if (!nowIdle) {
            // Domain no longer idle → reset the tracker so we re-play next time
            if (prevIdle) player.getPersistentData().m_128379_("jkv_dm_flag", false);
            return;
        }

        // Already played for this idle phase → don't re-play
        if (nowIdle == prevIdle) return;

        // The marker is set before the character and level checks, so a null CHARACTERNUMBER or a
        // non-ServerLevel world still marks the phase as handled, and no sound plays until the
        // phase ends. Sequence: idle true with flag false plays; the next press with both true
        // skips; idle false clears the flag.
        player.getPersistentData().m_128379_("jkv_dm_flag", true);

        AttributeInstance cnA = player.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
        if (cnA == null) return;
        double cn = cnA.m_22135_();

        if (!(world instanceof ServerLevel sl)) return;
        BlockPos pos = BlockPos.m_274561_(x, y, z);
        if (cn == 5D) {
            sl.m_5594_(null, pos, ModSounds.GOJO_DOMAIN.get(), SoundSource.PLAYERS, 2, 1);
        } else if (cn == 7D) {
            sl.m_5594_(null, pos, ModSounds.JOGO_DOMAIN.get(), SoundSource.PLAYERS, 2, 1);
        } else if (cn == 8D) {
            sl.m_5594_(null, pos, ModSounds.HANAMI_DOMAIN.get(), SoundSource.PLAYERS, 2, 1);
        } else if (cn == 9D) {
            sl.m_5594_(null, pos, ModSounds.MAHITO_DOMAIN.get(), SoundSource.PLAYERS, 2, 1);
        } else if (cn == 11D || cn == 100D) {
            sl.m_5594_(null, pos, ModSounds.SUKUNA_DOMAIN.get(), SoundSource.PLAYERS, 2, 1);
        } else if (cn == 12D) {
            sl.m_5594_(null, pos, ModSounds.MEGUMI_DOMAIN.get(), SoundSource.PLAYERS, 2, 1);
        } else if (cn == 17D) {
            sl.m_5594_(null, pos, ModSounds.DAGON_DOMAIN.get(), SoundSource.PLAYERS, 2, 1);
        }
    }
}
