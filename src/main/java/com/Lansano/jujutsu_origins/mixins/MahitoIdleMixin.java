/*
 * Runs before TechniquemahitochargeProcedure.execute and plays the MAHITO_TRANSFIGURATION sound at
 * the entity's block position when its current technique name mentions Idle Transfiguration or
 * Modified human. It only adds the sound and never cancels, so the original procedure always runs
 * afterwards.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.init.ModSounds;

import java.util.Optional;

import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.TechniquemahitochargeProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = TechniquemahitochargeProcedure.class, remap = false)
public class MahitoIdleMixin {

    @SuppressWarnings("UnresolvedMixinReference")
    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void onMahitoCharge(LevelAccessor world, Entity entity, CallbackInfo ci) {
        if (entity == null) return;
        // Returns when world.m_5776_() is true, the same guard the other mixins here mark as
        // server only, so the sound is started from one side.
        if (world.m_5776_()) return;

        if (entity instanceof LivingEntity living) {
            // Starting from an empty string means a living entity without the capability fails
            // both contains checks below and gets no sound.
            String techName = "";
            Optional<JujutsuKaisenModVariables.PlayerVariables> opt =
                    living.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
            if (opt.isPresent()) {
                techName = opt.get().Technique_Name;
            }

            // These are case-sensitive substring matches, so a name with formatting codes around
            // these words still counts.
            boolean isIdle = techName.contains("Idle Transfiguration") || techName.contains("Modified human");

            if (isIdle) {
                // Only a ServerLevel can play the sound here; any other LevelAccessor skips it
                // silently. The call uses the NEUTRAL category at volume 2.0 and pitch 1.0.
                if (world instanceof ServerLevel sl) {
                    sl.m_5594_(
                            null,
                            BlockPos.m_274561_(living.m_20185_(), living.m_20186_(), living.m_20189_()),
                           ModSounds.MAHITO_TRANSFIGURATION.get(),
                            SoundSource.NEUTRAL, 2.0f, 1.0f
                    );
                }
            }
        }
    }
}
