/*
 * Plays a sound when a non-player character entity switches to one of certain techniques. It runs
 * at the start of each listed technique procedure and reads the entity's TECHNIQUENUMBER
 * attribute. It compares that value with the last one saved under "jkv_tech" in the entity's
 * persistent data, then picks a sound from the entity's class simple name and the technique
 * number. The saved value stops an unchanged technique from replaying its sound on every call.
 */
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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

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
public class CharacterTechniqueMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void onTechnique(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        // Skips null entities and any call where world.m_5776_() is true. Players and entities
        // without the TECHNIQUENUMBER attribute are skipped below.
        if (entity == null || world.m_5776_()) return;


        if (!(entity instanceof LivingEntity living)) return;


        if (entity instanceof Player) return;


        AttributeInstance tnA = living.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
        if (tnA == null) return;
        double tn = tnA.m_22135_();


        // Both values are truncated to int before comparing, so 32.0 and 32.4 count as the same
        // technique and the method returns at once.
        int now = (int) tn;
        int prev = (int) entity.getPersistentData().m_128459_("jkv_tech");
        if (now == prev) return;


        // A zero technique number resets the saved value, so the next non-zero technique counts as
        // new and can play its sound again.
        if (tn == 0.0) {
            entity.getPersistentData().m_128347_("jkv_tech", 0.0);
            return;
        }


        // Matching uses contains on the simple class name, tested in this order. The first
        // matching branch wins even when its technique number maps to no sound.
        String cls = entity.getClass().getSimpleName();
        SoundEvent s = null;

        if (cls.contains("ChosoEntity")) {
            if      (tn == 31.0) s = ModSounds.CHOSO_CONVERGENCE.get();
            else if (tn == 32.0) s = ModSounds.CHOSO_PIERCING_BLOOD.get();
            else if (tn == 33.0) s = ModSounds.CHOSO_SLICING_EXORCISM.get();
            else if (tn == 34.0) s = ModSounds.CHOSO_BLOOD_METEORITE.get();
            else if (tn == 36.0) s = ModSounds.CHOSO_SUPERNOVA.get();
        } else if (cls.contains("JogoEntity")) {
            if (tn == 138.0) s = ModSounds.JOGO_METEOR.get();
        } else if (cls.contains("MahitoEntity")) {
            if      (tn == 15.0) s = ModSounds.MAHITO_BODY_REPEL_SINGLE.get();
            else if (tn == 16.0) s = ModSounds.MAHITO_BODY_REPEL_MULTI.get();

            // For Mahito's two repel techniques, the transfiguration sound plays here first and
            // the technique's own sound plays below, so both sound at x, y, z.
            if (s != null && world instanceof ServerLevel sl) {
                sl.m_5594_(null, BlockPos.m_274561_(x, y, z),
                    ModSounds.MAHITO_TRANSFIGURATION.get(),
                    SoundSource.NEUTRAL, 2.0f, 1.0f);
            }
        } else if (cls.contains("FushiguroMegumi")) {
            if      (tn == 40.0) s = ModSounds.MEGUMI_DOGS.get();
            else if (tn == 41.0) s = ModSounds.MEGUMI_NUE.get();
            else if (tn == 42.0) s = ModSounds.MEGUMI_TOAD.get();
            else if (tn == 44.0) s = ModSounds.MEGUMI_SERPENT.get();
            else if (tn == 45.0) s = ModSounds.MEGUMI_RABBIT.get();
            else if (tn == 46.0) s = ModSounds.MEGUMI_ELEPHANT.get();
        } else if (cls.contains("DagonEntity")) {
            // All four numbers from 120 to 123 share one sound, but switching between them still
            // changes the int value and plays it again.
            if (tn >= 120.0 && tn <= 123.0) s = ModSounds.DAGON_DEATH_SWARM.get();
        } else if (cls.contains("Okkotsuyuta1")) {
            if (tn == 100.0) s = ModSounds.YUTA_RIKA.get();
        } else if (cls.contains("Sukuna")) {
            if      (tn == 25.0) s = ModSounds.SUKUNA_CLEAVE.get();
            else if (tn == 26.0) s = ModSounds.SUKUNA_DISMANTLE.get();
            else if (tn == 27.0) s = ModSounds.SUKUNA_FUGA.get();
        }

        // When no sound matches, "jkv_tech" is not updated and keeps its previous value. For
        // example, a ChosoEntity moving from 31 to 35 still has 31 stored.
        if (s == null) return;

        if (world instanceof ServerLevel sl) {
            sl.m_5594_(null, BlockPos.m_274561_(x, y, z), s, SoundSource.NEUTRAL, 2.0f, 1.0f);
        }


        // The value is saved only after a sound was chosen. For example, a ChosoEntity with 0
        // saved that switches to 32 plays the piercing-blood sound and stores 32; later calls at
        // 32 then return at the int comparison.
        entity.getPersistentData().m_128347_("jkv_tech", tn);
    }
}
