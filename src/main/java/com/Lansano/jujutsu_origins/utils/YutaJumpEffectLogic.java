/*
 * Adds 0.35 to the upward velocity of a crouching Yuta player (character attribute exactly 4.0,
 * level 20 or more) on each server-side call that passes the checks. The particle and sound burst
 * is limited separately, to once per 100 ticks, by a game-time stamp kept in the player's
 * persistent data. That burst layers several particle waves at the feet and ends with one sound.
 */
package com.Lansano.jujutsu_origins.utils;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;

/** Yuta shift-jump boost: enhanced jump height + pink particles + teleport trail. */
public final class YutaJumpEffectLogic {


    private YutaJumpEffectLogic() {}

    /* ═══════════════════ CONFIG ═══════════════════ */

    private static final long JUMP_COOLDOWN_TICKS = 100;

    /* ═══════════════════ JUMP EVENT ═══════════════════ */

    /**
     * Only triggers when shift+jump and player is Yuta (level 20+).
     */
    public static void onJump(LivingEntity entity) {
        if (entity.m_9236_().m_5776_()) return; // server only

        if (!(entity instanceof Player player)) return;
        if (!entity.m_6047_()) return; // must be crouching
        if(player.getPersistentData().m_128471_("ability_disabled_yuta_jump_boost"))return;

        // Yuta check
        AttributeInstance charA = entity.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
        // Only an exact 4.0 counts as Yuta; a missing attribute also stops here.
        if (charA == null || charA.m_22135_() != 4.0) return;
        JujutsuKaisenModVariables.PlayerVariables playerVars = player
                .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsuKaisenModVariables.PlayerVariables());
        double playerLevel=playerVars.Player_Level;
        if(playerLevel<20)return;
        // Enhanced jump — modify Y velocity
        entity.m_20334_(
                entity.m_20184_().f_82479_,
                entity.m_20184_().f_82480_ + 0.35,
                entity.m_20184_().f_82481_
        );
        entity.f_19812_ = true;

        // Cooldown
        long worldTime = entity.m_9236_().m_46467_();
        // The velocity boost above runs before this check, so it applies on every qualifying jump;
        // only the effects below are rate-limited.
        long lastUsed = entity.getPersistentData().m_128454_("yuta_jump_effect_last");
        // Allows effects at most once per 100 ticks. The stamp is written only when they actually
        // run, so blocked jumps do not extend the wait.
        if (worldTime - lastUsed < JUMP_COOLDOWN_TICKS) return;
        entity.getPersistentData().m_128356_("yuta_jump_effect_last", worldTime);

        // The ServerLevel binding is needed for the particle and sound calls below.
        if (!(entity.m_9236_() instanceof ServerLevel serverWorld)) return;

        double x = entity.m_20185_();
        double y = entity.m_20186_();
        double z = entity.m_20189_();

        var pinkParticle = JujutsuKaisenModParticleTypes.CURSEDENERGYPINK.get();

        // ── Burst at feet ──
        serverWorld.m_8767_(ParticleTypes.f_123747_, x, y + 0.1, z, 1, 0, 0, 0, 0);

        // ── Pink particles launch upward from feet ──
        for (int i = 0; i < 24; i++) {
            // Each particle gets a random direction around the feet, a horizontal spread of 0.2 to
            // 1.0 and an upward value of 0.4 to 1.6.
            double angle = Math.random() * Math.PI * 2;
            double spread = 0.2 + Math.random() * 0.8;
            double vx = Math.cos(angle) * spread;
            double vy = 0.4 + Math.random() * 1.2;
            double vz = Math.sin(angle) * spread;
            serverWorld.m_8767_(pinkParticle, x, y + 0.1, z, 0, vx, vy, vz, 0.2);
        }

        // ── Swept circle — teleport trail — 20 particles ──
        for (int i = 0; i < 20; i++) {
            // The 20 particles sit 18 degrees apart, start 0.3 out and move 0.4 outward, forming
            // an expanding ring.
            double angle = 2 * Math.PI * i / 20;
            double vx = Math.cos(angle) * 0.4;
            double vz = Math.sin(angle) * 0.4;
            serverWorld.m_8767_(pinkParticle,
                    x + Math.cos(angle) * 0.3, y + 0.1, z + Math.sin(angle) * 0.3,
                    0, vx, 0.02, vz, 1);
        }

        // ── Outward and upward burst ──
        for (int i = 0; i < 10; i++) {
            double angle = Math.random() * Math.PI * 2;
            double speed = 0.3 + Math.random() * 0.5;
            double vx = Math.cos(angle) * speed;
            double vz = Math.sin(angle) * speed;
            serverWorld.m_8767_(ParticleTypes.f_123815_,
                    x + Math.cos(angle) * 0.3, y + 0.2, z + Math.sin(angle) * 0.3,
                    0, vx, 0.3 + Math.random() * 0.3, vz, 1);
        }

        // ── Puffs rising from feet ──
        for (int i = 0; i < 8; i++) {
            // Start points are random within 0.5 of the feet; each drifts slightly sideways and
            // rises at 0.15.
            double angle = Math.random() * Math.PI * 2;
            double dist = Math.random() * 0.5;
            serverWorld.m_8767_(ParticleTypes.f_123777_,
                    x + Math.cos(angle) * dist, y + 0.1, z + Math.sin(angle) * dist,
                    1, (Math.random() - 0.5) * 0.1, 0.15, (Math.random() - 0.5) * 0.1, 0);
        }

        // ── Sound ──
        serverWorld.m_6263_(null, x, y, z,
                SoundEvents.f_11913_, SoundSource.PLAYERS, 0.6f, 1.5f);
    }
}
