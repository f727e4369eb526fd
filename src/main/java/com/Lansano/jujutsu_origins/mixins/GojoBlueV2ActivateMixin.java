/*
 * Handles the release of Gojo's Blue when Technique_Number is 8, cutting in at the start of
 * TechniquegojoactivateProcedure.execute. It reads and clears the capability's charge_blue flag,
 * which GojoBlueV2ChargeMixin sets, and syncs each change. When the side, player, Gojo or
 * capability checks fail, it returns early and the original procedure runs. Every path past the
 * slot check cancels the original. In teleport mode it hands off to
 * BlueV2TeleportLogic.beginShatter. Otherwise it spawns either a six-orb swarm or one BLUEENTITY,
 * broadcasts the reversal_red_1 animation, then applies the cooldown and clears the charge.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.utils.BlueV2TeleportLogic;
import com.Lansano.jujutsu_origins.utils.GojoBlueV2Util;

import java.util.Optional;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.mcreator.jujutsukaisen.entity.BlueentityEntity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.SetupAnimationsProcedure;
import net.mcreator.jujutsukaisen.procedures.TechniquegojoactivateProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Mixin sur TechniquegojoactivateProcedure.
 *
 * Comportement Blue v2 (Gojo, technique 8, Blue chargé) :
 *
 *   [MODE TÉLÉPORT]
 *     Tente BlueV2TeleportLogic.beginShatter ; en cas d'échec, cooldown court + reset de la charge.
 *
 *   [MODE NORMAL]
 *     Accroupi   → essaim de 6 mini-orbes Blue autour du joueur.
 *     Sinon      → orbe Blue classique devant le joueur.
 *     Puis animation, cooldown et reset de la charge.
 */
@Mixin(value = TechniquegojoactivateProcedure.class, remap = false)
public class GojoBlueV2ActivateMixin {

    /**
     * Injected at HEAD with cancellable set, so ci.cancel() skips the whole original body. A plain
     * return leaves the original procedure to run unchanged.
     */
    @Inject(method = "execute",
            at = @At("HEAD"),
            remap = false,
            cancellable = true)
    private static void jujutsuOrigins$blueV2Activate(
            LevelAccessor world, double x, double y, double z, Entity entity,
            CallbackInfo ci) {

        if (world.m_5776_()) return;
        if (!(world instanceof ServerLevel sl)) return;
        if (!(entity instanceof Player player)) return;

        if (!GojoBlueV2Util.isGojo(player)) return;

        Optional<JujutsuKaisenModVariables.PlayerVariables> cap =
                player.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
        if (cap.isEmpty()) return;
        // The match on 8.0 is exact, so any other slot, including a fractional one, falls through
        // to the original procedure.
        if (cap.get().Technique_Number != 8.0) return;

        // With no prior charge the activation is swallowed: nothing spawns and no cooldown is set.
        // Release only works after the charge mixin has set charge_blue.
        if (!cap.get().charge_blue) {
            ci.cancel();
            return;
        }

        // The lock gate is skipped when m_7500_ holds and applies only to ServerPlayer instances.
        // charge_blue stays set, so the charge is kept for a later attempt.
        if (!player.m_7500_() && player instanceof ServerPlayer spGate
                && !GojoBlueV2Util.canUseBlueV2Strict(spGate)) {
            player.m_5661_(Component.m_237115_("msg.jujutsu_origins.blue_v2_locked"), true);
            ci.cancel();
            return;
        }

        // An active CURSED_TECHNIQUECOOLTIME blocks the release unless m_7500_ holds. The charge
        // is not cleared, so the player can release once the effect ends.
        if (!player.m_7500_() && player.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get())) {
            player.m_5661_(Component.m_237115_("announce.cooltime"), true);
            ci.cancel();
            return;
        }

        // ── Position regard ───────────────────────────────────────────────
        Vec3 look = player.m_20154_().m_82541_();

        // ── Mode TÉLÉPORT — tentative de beginShatter ────────────────────
        if (GojoBlueV2Util.isTeleportMode(player)) {
            // started stays false for a Player that is not a ServerPlayer, so such players always
            // take the failure branch.
            boolean started = false;
            if (player instanceof ServerPlayer sp) {
                started = BlueV2TeleportLogic.beginShatter(sl, sp);
            }
            // Si beginShatter échoue, aucune orbe n'est créée : on applique
            // uniquement un cooldown court + reset de la charge + sync.
            if (!started) {
                // The failure cooldown is 40 ticks, against 200 for a normal release, and it is
                // skipped when m_7500_ holds.
                if (!player.m_7500_()) {
                    player.m_7292_(new MobEffectInstance(
                            JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(),
                            40,  // ~2 s (failed)
                            0));
                }
                // Removes the two effects the charge mixin applied. When beginShatter succeeds,
                // none of this cleanup runs here, and charge_blue and the effects stay as
                // beginShatter left them.
                player.m_21195_(MobEffects.f_19597_);
                player.m_21195_(JujutsuKaisenModMobEffects.ORIGINOF_CURSED_ENERGY.get());
                cap.get().charge_blue = false;
                cap.get().syncPlayerVariables(player);
            }
            // The advancement is granted whether or not beginShatter started.
            if (player instanceof ServerPlayer sp2) {
                GojoBlueV2Util.grantBlueV2Advancement(sp2);
            }
            ci.cancel();
            return;
        }

        // ── Mode NORMAL — essaim (accroupi) ou orbe Blue classique ───────

        double sx = player.m_20185_() + look.f_82479_ * 0.5;
        // The spawn point sits half a block along the look vector, raised by m_20192_ scaled by
        // 0.7. For example, with m_20192_ at 1.62 and a level gaze, sy = y + 1.134.
        double sy = player.m_20186_() + player.m_20192_() * 0.7 + look.f_82480_ * 0.5;
        double sz = player.m_20189_() + look.f_82481_ * 0.5;

        // m_6047_ chooses between the swarm and the single classic orb.
        if (player.m_6047_()) {
            // ── Blue minion swarm ─────────────────────────────────────
            for (int i = 0; i < 6; i++) {
                // All six orbs spawn at the same block, 0.7 above the player's feet. Their spread
                // comes only from the mini_* NBT values written below.
                Entity mini = ModEntities.BLUE_ORB.get().m_262451_(sl, null, null,
                        BlockPos.m_274561_(player.m_20185_(), player.m_20186_() + 0.7, player.m_20189_()),
                        MobSpawnType.MOB_SUMMONED, false, false);
                // A null spawn is skipped with no retry, so fewer than six orbs can appear.
                if (mini != null) {
                    CompoundTag nbt = mini.getPersistentData();
                    // UUID and mini_owner both hold the player's UUID string.
                    nbt.m_128359_("UUID", player.m_20149_());
                    nbt.m_128379_("mini_blue", true);
                    nbt.m_128359_("mini_owner", player.m_20149_());
                    nbt.m_128405_("mini_index", i);
                    nbt.m_128405_("mini_phase", 0);
                    nbt.m_128405_("mini_tick", 0);
                    // The angles are evenly spaced at i/6 of a full turn plus up to 0.5 rad of
                    // jitter. For i = 2 that is about 2.094 to 2.594 rad.
                    nbt.m_128347_("mini_angle", ((double) i / 6) * Math.PI * 2 + Math.random() * 0.5);
                    // Random ranges: radius 2.2 to 3.2, height 0 to 0.6, rise 0.02 to 0.04, speed
                    // 0.12 to 0.18, and a random boolean direction.
                    nbt.m_128347_("mini_radius", 2.2 + Math.random() * 1.0);
                    nbt.m_128347_("mini_height", Math.random() * 0.6);
                    nbt.m_128347_("mini_rise", 0.02 + Math.random() * 0.02);
                    nbt.m_128347_("mini_speed", 0.12 + Math.random() * 0.06);
                    nbt.m_128379_("mini_dir", Math.random() > 0.5);

                    // These flags are set before m_7967_, so they are already in place when the
                    // orb enters the level.
                    mini.m_20242_(true);
                    if (mini instanceof Mob mob) mob.m_21557_(true);
                    mini.f_19794_ = true;
                    mini.m_20331_(true);

                    sl.m_7967_(mini);
                }
            }
            // The sound plays once for the whole swarm, at the player's block, with pitch 1.4.
            sl.m_5594_(null, BlockPos.m_274561_(player.m_20185_(), player.m_20186_(), player.m_20189_()),
                    SoundEvents.f_11736_, SoundSource.PLAYERS, 1.0f, 1.4f);
        } else {
            // ── Classic Blue orb spawn ────────────────────────────────
            Entity blueOrb = JujutsuKaisenModEntities.BLUEENTITY.get().m_262451_(
                    sl, null, null, BlockPos.m_274561_(sx, sy, sz), MobSpawnType.MOB_SUMMONED, false, false);
            // A null orb is skipped silently, but the cooldown and the charge reset below still
            // apply.
            if (blueOrb != null) {
                blueOrb.getPersistentData().m_128359_("UUID", player.m_20149_());
                blueOrb.getPersistentData().m_128379_("merge_candidate", true);
                blueOrb.getPersistentData().m_128379_("bluev2_phase0", true);
                blueOrb.getPersistentData().m_128405_("bluev2_tick", 0);
                // The stored direction is the normalized look vector taken before spawning.
                blueOrb.getPersistentData().m_128347_("bluev2_dir_x", look.f_82479_);
                blueOrb.getPersistentData().m_128347_("bluev2_dir_y", look.f_82480_);
                blueOrb.getPersistentData().m_128347_("bluev2_dir_z", look.f_82481_);
                // Clears the player's own Blue2 flag in persistent data, separate from the
                // capability's charge_blue.
                player.getPersistentData().m_128379_("Blue2", false);
                // Copies the player's two rotation angles onto the orb.
                blueOrb.m_146922_(player.m_146908_());
                blueOrb.m_146926_(player.m_146909_());
                // Force radius to 2
                if (blueOrb instanceof BlueentityEntity blue) {
                    // DATA_raddius is set to 2 before the orb is added to the level.
                    blue.m_20088_().m_135381_(BlueentityEntity.DATA_raddius, 2);
                }
                sl.m_7967_(blueOrb);
            }
        }

        // ── Animation (envoyée à toutes les connexions actives) ──────────
        try {
            // Sends to every connection on the server, not only nearby players, keeping those that
            // pass the m_129537_ and m_129536_ checks. Any exception is swallowed so that the
            // cooldown and reset below always run.
            for (Connection connection : sl.m_7654_().m_129919_().m_184193_()) {
                if (!connection.m_129537_() && connection.m_129536_()) {
                    JujutsuKaisenMod.PACKET_HANDLER.sendTo(
                            new SetupAnimationsProcedure.JujutsuKaisenModAnimationMessage(
                                    Component.m_237113_("reversal_red_1"), player.m_19879_(), true),
                            connection, NetworkDirection.PLAY_TO_CLIENT);
                }
            }
        } catch (Exception ignored) {}

        // ── CT + charge_blue = false ──────────────────────────────────────
        if (!player.m_7500_()) {
            // A 200-tick cooldown, 10 seconds at 20 ticks per second. It is skipped when m_7500_
            // holds, but the charge is still cleared.
            player.m_7292_(new MobEffectInstance(
                    JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(),
                    200, 0));
        }
        player.m_21195_(MobEffects.f_19597_);
        player.m_21195_(JujutsuKaisenModMobEffects.ORIGINOF_CURSED_ENERGY.get());
        // Clearing charge_blue and syncing ends the charge cycle, so the next activation needs a
        // new charge.
        cap.get().charge_blue = false;
        cap.get().syncPlayerVariables(player);
        if (player instanceof ServerPlayer sp) {
            GojoBlueV2Util.grantBlueV2Advancement(sp);
        }
        ci.cancel();
    }
}
