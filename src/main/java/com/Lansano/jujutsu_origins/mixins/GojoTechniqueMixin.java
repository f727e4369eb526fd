package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.init.ModSounds;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.procedures.GojotechniqueProcedure;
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

/**
 * This is a second HEAD injection into the same method as GojoRedCastMixin, and neither one
 * cancels.
 */
@Mixin(value = GojotechniqueProcedure.class, remap = false)
public class GojoTechniqueMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void onExecute(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null || world.m_5776_()) return;

        if (!(entity instanceof LivingEntity living)) return;
        // Players are skipped; only non-player entities get the sound here.
        if (entity instanceof Player) return;

        // PASS 1: Read current Technique Number from Attributes
        AttributeInstance tnA = living.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
        if (tnA == null) return;

        double tn = tnA.m_22135_();
        // Both the current and the stored value are compared as ints, so 1.0 and 1.9 count as the
        // same technique.
        int now = (int) tn;

        // Read the memory slot from persistent data
        int prev = (int) entity.getPersistentData().m_128459_("jkv_tech");

        // Prevent repeat triggers
        if (now == prev) return;

        // If the technique was turned off (0.0) reset the memory and stop without a sound
        if (tn == 0) {
            // Resetting the memory to 0 lets the next switch to 1 or 2 play its sound again.
            entity.getPersistentData().m_128347_("jkv_tech", 0.0);
            return;
        }

        // SOUND SELECTION PASS: Choose based on Technique Number
        SoundEvent s = null;
        if (tn == 1) { // Red
            s = ModSounds.GOJO_RED.get();
        } else if (tn == 2) { // Purple
            s = ModSounds.GOJO_PURPLE.get();
        }
        // For numbers other than 1 and 2 the memory is not updated. Example: 1 -> 3 -> 1 plays
        // nothing on the return to 1, because the memory still holds 1.
        if (s == null) return;

        // Play the sound to everyone nearby
        if (world instanceof ServerLevel sl) {
            sl.m_5594_(null, BlockPos.m_274561_(x, y, z), s, SoundSource.NEUTRAL, 2.0F, 1.0F);
        }

        // PASS 4: Update the Memory after playing sound
        entity.getPersistentData().m_128347_("jkv_tech", tn);
    }
}
