package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.init.ModSounds;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.procedures.ChosoTechniqueProcedure;
import net.mcreator.jujutsukaisen.procedures.DagonTechniqueProcedure;
import net.mcreator.jujutsukaisen.procedures.EsoTechniqueProcedure;
import net.mcreator.jujutsukaisen.procedures.HanamiTechniqueProcedure;
import net.mcreator.jujutsukaisen.procedures.JogoTechniqueProcedure;
import net.mcreator.jujutsukaisen.procedures.MahitotechniqueProcedure;
import net.mcreator.jujutsukaisen.procedures.MegumitechniqueProcedure;
import net.mcreator.jujutsukaisen.procedures.NanamitechniqueProcedure;
import net.mcreator.jujutsukaisen.procedures.NaobitoTechniqueProcedure;
import net.mcreator.jujutsukaisen.procedures.SukunatechniqueProcedure;
import net.mcreator.jujutsukaisen.procedures.TodoTechniqueProcedure;
import net.mcreator.jujutsukaisen.procedures.TojiTechniqueProcedure;
import net.mcreator.jujutsukaisen.procedures.YagaTechniqueProcedure;
import net.mcreator.jujutsukaisen.procedures.YujiTechniqueProcedure;
import net.mcreator.jujutsukaisen.procedures.YutaTechniqueProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * At the HEAD of every listed technique procedure: if the technique number just changed
 * (a new, different technique was engaged), play its sound loud, server-side, so everyone
 * nearby hears it. Sounds are all registered in ModSounds.
 */
@Mixin(value = {
    ChosoTechniqueProcedure.class,
    JogoTechniqueProcedure.class,
    MahitotechniqueProcedure.class,
    HanamiTechniqueProcedure.class,
    DagonTechniqueProcedure.class,
    YutaTechniqueProcedure.class,
    NanamitechniqueProcedure.class,
    TojiTechniqueProcedure.class,
    TodoTechniqueProcedure.class,
    YujiTechniqueProcedure.class,
    MegumitechniqueProcedure.class,
    NaobitoTechniqueProcedure.class,
    YagaTechniqueProcedure.class,
    EsoTechniqueProcedure.class,
    SukunatechniqueProcedure.class
}, remap = false)
public class PlayerTechniqueMixin {

    // Runs before the procedure body on every call. The int stored under "jkv_ptn" is what stops a
    // held technique from replaying its sound.
    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void onPlayerTechnique(LevelAccessor world, double x, double y, double z,
                                           Entity entity, CallbackInfo ci) {
        if (entity == null || world.m_5776_()) return;
        if (!(entity instanceof Player player)) return;

        AttributeInstance tnA = player.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
        if (tnA == null) return;
        double tn = tnA.m_22135_();

        // Only on change. Compare as ints against the last played technique number.
        int now = (int) tn;
        int prev = player.getPersistentData().m_128451_("jkv_ptn");
        // The same number as last time exits here, including 0 right after a reset.
        if (now == prev) return;

        // Technique turned off -> stay silent, but reset so the next engage of any
        // technique (including the same number again) plays.
        if (tn <= 0) {
            player.getPersistentData().m_128405_("jkv_ptn", 0);
            return;
        }

        SoundEvent sound = getSoundForTechnique(tn);
        if (sound == null) { // unmapped -> reset tracker so the next mapped engage plays
            player.getPersistentData().m_128405_("jkv_ptn", 0);
            return;
        }

        if (world instanceof ServerLevel serverLevel) {
            // The sound is placed at the block containing (x, y, z).
            serverLevel.m_5594_(null, BlockPos.m_274561_(x, y, z), sound, SoundSource.PLAYERS, 2f, 1f);

            // Mahito's single/multi body repel also gets the Transfiguration sound layered on.
            if (tn >= 15 && tn <= 16) {
                // Both sounds start in the same call, so 15 and 16 each play two sounds.
                serverLevel.m_5594_(null, BlockPos.m_274561_(x, y, z),
                    ModSounds.MAHITO_TRANSFIGURATION.get(), SoundSource.PLAYERS, 2f, 1f);
            }
        }
        // This is also reached when world is not a ServerLevel and nothing played. The tracker
        // never holds an unmapped or non-positive number.
        player.getPersistentData().m_128405_("jkv_ptn", now);
    }

    // Matches exact values, and unlisted numbers return null. The ranges do not overlap, so the
    // order of the checks never changes the result.
    private static SoundEvent getSoundForTechnique(double tn) {
        // ───────── Gojo ─────────
        if (tn == 1) return ModSounds.GOJO_RED.get();
        if (tn == 2) return ModSounds.GOJO_PURPLE.get();

        // 12–14 -> Toji, all use one attack sound
        if (tn >= 12 && tn <= 14) return ModSounds.TOJI_ATTACK.get();

        // 15–16 -> Mahito's Body Repel (single/multi)
        if (tn >= 15 && tn <= 16) {
            // A fractional value such as 15.5 matches neither case and falls through to the final
            // null.
            if (tn == 15) return ModSounds.MAHITO_BODY_REPEL_SINGLE.get();
            if (tn == 16) return ModSounds.MAHITO_BODY_REPEL_MULTI.get();
        }

        // ───────── Sukuna ─────────
        if (tn == 25) return ModSounds.SUKUNA_CLEAVE.get();
        if (tn == 26) return ModSounds.SUKUNA_DISMANTLE.get();
        if (tn == 27) return ModSounds.SUKUNA_FUGA.get();

        // ───────── Kugisaki ─────────
        if (tn == 50) return ModSounds.KUGISAKI_HAIRPIN.get();
        if (tn == 51) return ModSounds.KUGISAKI_RESONANCE.get();

        // ───────── Choso techniques ─────────
        if (tn >= 31 && tn <= 36) {
            // 35 leaves this block and ends at the final null. 43 does the same in the Megumi
            // block.
            if (tn == 31) return ModSounds.CHOSO_CONVERGENCE.get();
            if (tn == 32) return ModSounds.CHOSO_PIERCING_BLOOD.get();
            if (tn == 33) return ModSounds.CHOSO_SLICING_EXORCISM.get();
            if (tn == 34) return ModSounds.CHOSO_BLOOD_METEORITE.get();
            // 35 has no sound
            if (tn == 36) return ModSounds.CHOSO_SUPERNOVA.get();
        }

        // ───────── Megumi techniques ─────────
        // 43 has no sound
        if (tn >= 40 && tn <= 46) {
            if (tn == 40) return ModSounds.MEGUMI_DOGS.get();
            if (tn == 41) return ModSounds.MEGUMI_NUE.get();
            if (tn == 42) return ModSounds.MEGUMI_TOAD.get();
            if (tn == 44) return ModSounds.MEGUMI_SERPENT.get();
            if (tn == 45) return ModSounds.MEGUMI_RABBIT.get();
            if (tn == 46) return ModSounds.MEGUMI_ELEPHANT.get();
        }

        // ───────── Yuta ─────────
        if (tn == 100) return ModSounds.YUTA_RIKA.get();

        // 85–89 and 20: no sound here.
        if (tn >= 85 && tn <= 89) return null;

        // Returning null here has the same effect as reaching the end: no sound, and the tracker
        // is reset to 0.
        if (tn == 20) return null;

        // ───────── Dagon techniques ─────────
        if (tn >= 120 && tn <= 123) return ModSounds.DAGON_DEATH_SWARM.get();

        // ───────── Jogo ─────────
        if (tn == 138) return ModSounds.JOGO_METEOR.get();

        return null;
    }
}
