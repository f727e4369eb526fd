/*
 * Takes over DomainexpansionhitattackProcedure.execute when the caster is a
 * Cursedspiritgradespecial1Entity and world.m_5776_() is false. It then damages and debuffs every
 * qualifying living entity in a box around the curse, plays particles and a sound at the given
 * coordinates, and cancels the original. For any other entity the method returns without
 * cancelling, and the original procedure runs unchanged. The same happens on the m_5776_ side.
 */
package com.Lansano.jujutsu_origins.mixins;

import java.util.List;

import net.mcreator.jujutsukaisen.entity.Cursedspiritgradespecial1Entity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.procedures.DomainexpansionhitattackProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Reemplaza DomainexpansionhitattackProcedure.execute para
 * {@code Cursedspiritgradespecial1Entity}: daño según TECHINQUECHARGE en un
 * radio de 22 bloques, más wither, slowness y mining fatigue.
 */
@Mixin(value = DomainexpansionhitattackProcedure.class, remap = false)
public class SpecialGradeCurseDomainAttackMixin {

    @Inject(method = "execute", at = @At("HEAD"), cancellable = true, remap = false)
    private static void onCurseDomainAttack(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null || world.m_5776_()) return;
        if (!(entity instanceof Cursedspiritgradespecial1Entity curse)) return;

        // This return, and the one for a world that is not a Level, leave ci uncancelled, so the
        // original attack still runs in those cases.
        if (!(entity instanceof LivingEntity living)) return;
        AttributeInstance attr = living.m_21051_(JujutsuKaisenModAttributes.TECHINQUECHARGE.get());
        // If the attribute is missing, the charge falls back to 10.
        double charge = attr != null ? attr.m_22135_() : 10.0;
        // Damage is half the charge plus 5. For example, charge 10 gives 10, and charge 40 gives
        // 25.
        double damage = charge * 0.5 + 5.0;

        if (!(world instanceof Level level)) return;
        // The curse's bounding box is grown by 22 in every direction. The area is therefore a box
        // measured from the box edges, not a sphere around the centre.
        AABB aabb = curse.m_20191_().m_82400_(22.0);
        // The filter leaves out the curse itself and keeps only targets for which m_6084_ is true.
        List<LivingEntity> targets = level.m_6443_(LivingEntity.class, aabb, e -> e != curse && e.m_6084_());
        for (LivingEntity target : targets) {
            // Players for whom m_7500_ or m_5833_ is true take neither damage nor effects.
            if (target instanceof Player p && (p.m_7500_() || p.m_5833_())) continue;
            target.m_6469_(curse.m_269291_().m_269333_(curse), (float) damage);
            target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 100, 1));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19615_, 60, 0));
            target.m_7292_(new MobEffectInstance(MobEffects.f_19599_, 200, 2));
        }

        if (world instanceof ServerLevel sl) {
            BlockPos pos = BlockPos.m_274561_(x, y, z);
            // Both particle bursts are centred one block above the given y. They use 20 and 12
            // particles with the spreads shown.
            sl.m_8767_(ParticleTypes.f_123777_, x, y + 1, z, 20, 3.0, 2.0, 3.0, 0.02);
            sl.m_8767_(ParticleTypes.f_123757_, x, y + 1, z, 12, 2.5, 1.5, 2.5, 0.01);
            sl.m_5594_(null, pos, ForgeRegistries.SOUND_EVENTS.getValue(
                    new ResourceLocation("block.fire.extinguish")),
                    SoundSource.HOSTILE, 0.6f, 0.5f);
        }

        // The cancel is reached only after the full replacement has run, so the original hit is
        // skipped only for this curse.
        ci.cancel();
    }
}
