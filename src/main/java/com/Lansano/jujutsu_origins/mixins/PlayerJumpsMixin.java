/*
 * Gives a strong forward jump to players whose CHARACTERNUMBER attribute is 4 and whose
 * Player_Level is at least 50; it runs server-side after the mod's jump handler. An eligible jump
 * first awards the "yuta_strong_jump" advancement. The boost needs the m_6047_ check to pass and a
 * 100-tick cooldown to have expired. Two persistent-data timestamps, a velocity change sent to the
 * client and a particle burst from YutaVisuals follow.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.YutaVisuals;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.protocol.game.ClientboundSetEntityMotionPacket;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingEvent;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Yuta Okkotsu passive: Strong Jump / Rika Dash Ready.
 */
@Mixin(targets = "net.mcreator.jujutsukaisen.procedures.PlayerjumpsProcedure", remap = false)
public class PlayerJumpsMixin {

    private static final long STRONG_JUMP_COOLDOWN = 100L;

    @Inject(method = "onEntityJump",
            at = @At("TAIL"),
            remap = false)
    private static void onYutaJump(LivingEvent.LivingJumpEvent event, CallbackInfo ci) {
        LivingEntity entity = event.getEntity();
        if (entity.m_9236_().m_5776_()) return;

        if (!(entity instanceof Player player)) return;

        AttributeInstance charA = entity.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
        // A null attribute means the entity lacks the character system, so it is skipped.
        if (charA == null || charA.m_22135_() != 4.0) return;

        double playerLevel = player.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsuKaisenModVariables.PlayerVariables()).Player_Level;
        if (playerLevel < 50) return;

        if (entity instanceof ServerPlayer serverPlayer) {
            Advancement adv = serverPlayer.f_8924_.m_129889_()
                    .m_136041_(new ResourceLocation("jujutsu_origins", "yuta_strong_jump"));
            if (adv != null) {
                AdvancementProgress progress = serverPlayer.m_8960_().m_135996_(adv);
                // The advancement is awarded on every eligible jump, even when the boost itself is
                // blocked by the checks below.
                if (!progress.m_8193_()) {
                    for (String criterion : progress.m_8219_()) {
                        serverPlayer.m_8960_().m_135988_(adv, criterion);
                    }
                }
            }
        }

        if (!entity.m_6047_()) return;

        long now = entity.m_9236_().m_46467_();
        // An absent key reads as 0, so the first strong jump passes once the level time reaches
        // 100.
        long last = entity.getPersistentData().m_128454_("yuta_strong_jump_last");
        if (now - last < STRONG_JUMP_COOLDOWN) return;

        // Both keys get the same tick, so the dash-ready mark always matches the last boost.
        entity.getPersistentData().m_128356_("yuta_strong_jump_last", now);
        entity.getPersistentData().m_128356_("yuta_dash_ready_tick", now);

        Vec3 look = entity.m_20154_();
        Vec3 forward = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Looking straight up or down leaves almost no horizontal component, so a fixed -Z
        // direction stands in.
        if (forward.m_82556_() < 0.001) {
            forward = new Vec3(0, 0, -1);
        }
        // Normalizing keeps horizontal speed at 2.5 for any pitch; look (0.6, 0.8, 0) gives
        // velocity (2.5, 1.8, 0).
        forward = forward.m_82541_();

        entity.m_20334_(forward.f_82479_ * 2.5, 1.8, forward.f_82481_ * 2.5);
        entity.f_19812_ = true;

        if (entity instanceof ServerPlayer serverPlayer) {
            // Sends the new velocity straight to the player's client.
            serverPlayer.f_8906_.m_9829_(
                    new ClientboundSetEntityMotionPacket(serverPlayer.m_19879_(), serverPlayer.m_20184_()));
        }

        if (entity.m_9236_() instanceof ServerLevel server) {
            YutaVisuals.spawnStrongJumpBurst(server,
                    entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
        }
    }
}
