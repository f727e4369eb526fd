/*
 * On the client, this cancels particle spawns from three ClientLevel methods. It does so only when
 * SixEyesOutlineHelper.isLocalSixEyesUser() holds and the particle falls in a zone around and
 * above an outlined living entity other than the local player. All three injections route through
 * shouldSuppress: the two void methods are cancelled, and the method that returns a Particle is
 * made to return null. Only the types listed in isSuppressedType are blocked. Any other type seen
 * in the zone is logged once by its registry name. The logging state is held in static fields
 * shared by every ClientLevel instance.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.SixEyesOutlineHelper;
import com.mojang.logging.LogUtils;

import java.util.HashSet;
import java.util.Set;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.registries.ForgeRegistries;

import org.slf4j.Logger;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(ClientLevel.class)
public class SixEyesParticleSuppressMixin {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Holds the registry names already reported, so each unsuppressed type found in a zone is
     * logged at most once per run.
     */
    private static final Set<String> LOGGED_TYPES = new HashSet<>();
    /**
     * Set on the first shouldSuppress call, so the activation message is logged only once.
     */
    private static boolean applyLogged = false;

    @Inject(method = "m_6493_(Lnet/minecraft/core/particles/ParticleOptions;ZDDDDDD)V",
            at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void jujutsuOrigins$suppressSixEyesHeadParticles(
            ParticleOptions particle,
            boolean force,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed,
            CallbackInfo ci
    ) {
        if (shouldSuppress(particle, x, y, z)) ci.cancel();
    }

    @Inject(method = "m_7106_(Lnet/minecraft/core/particles/ParticleOptions;DDDDDD)V",
            at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void jujutsuOrigins$suppressSixEyesHeadParticlesPlain(
            ParticleOptions particle,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed,
            CallbackInfo ci
    ) {
        if (shouldSuppress(particle, x, y, z)) ci.cancel();
    }

    /**
     * Setting the return value cancels the call and hands null back as the Particle in place of a
     * created one.
     */
    @Inject(method = "m_109795_(Lnet/minecraft/core/particles/ParticleOptions;ZDDDDDD)Lnet/minecraft/client/particle/Particle;",
            at = @At("HEAD"), cancellable = true, remap = false, require = 0)
    private void jujutsuOrigins$suppressSixEyesHeadParticlesInternal(
            ParticleOptions particle,
            boolean force,
            double x,
            double y,
            double z,
            double xSpeed,
            double ySpeed,
            double zSpeed,
            CallbackInfoReturnable<Particle> cir
    ) {
        if (shouldSuppress(particle, x, y, z)) cir.setReturnValue(null);
    }

    /**
     * Returns true only when a host entity is found and the type matches isSuppressedType. Every
     * early exit and every caught exception returns false, which lets the particle spawn.
     */
    private static boolean shouldSuppress(ParticleOptions particle, double x, double y, double z) {
        if (!applyLogged) {
            applyLogged = true;
            LOGGER.info("[SixEyes] Particle suppressor active");
        }

        Minecraft mc = Minecraft.m_91087_();
        // Until both the player and the level exist there is nothing to test against, so particles
        // pass.
        if (mc.f_91074_ == null || mc.f_91073_ == null) return false;
        if (!SixEyesOutlineHelper.isLocalSixEyesUser()) return false;

        LivingEntity host = null;
        // Scans every entity in the client level. The first living entity whose zone contains the
        // point becomes the host, and the loop stops there.
        for (Entity entity : mc.f_91073_.m_104735_()) {
            if (!(entity instanceof LivingEntity living)) continue;
            if (living == mc.f_91074_ || !SixEyesOutlineHelper.shouldOutline(living)) continue;

            // The horizontal reach is half the entity's m_20205_ plus one block of margin. For
            // example, a value of 0.6 gives w = 1.3, so x and z must each lie within 1.3 of the
            // entity's coordinates.
            double w = living.m_20205_() / 2.0 + 1.0;
            if (Math.abs(x - living.m_20185_()) > w) continue;
            if (Math.abs(z - living.m_20189_()) > w) continue;

            // The vertical window runs from 0.5 below m_20186_ to 2.5 above m_20186_ plus
            // m_20206_, with both ends excluded. For example, with m_20186_ = 64 and m_20206_ =
            // 1.8, the window is 63.5 < y < 68.3.
            double top = living.m_20186_() + living.m_20206_() + 2.5;
            if (y > living.m_20186_() - 0.5 && y < top) { host = living; break; }
        }

        if (host == null) return false;

        ParticleType<?> type;
        // If the particle's type cannot be read, the particle is allowed through.
        try { type = particle.m_6012_(); }
        catch (Exception exception) { return false; }
        if (isSuppressedType(type)) return true;

        String name;
        // The registry key is preferred. If the lookup throws, the type's class name is used
        // instead. A null key becomes the text "null" through String.valueOf.
        try { name = String.valueOf(ForgeRegistries.PARTICLE_TYPES.getKey(type)); }
        catch (Exception exception) { name = type.getClass().getName(); }
        // Set.add returns false for a name it already holds, which stops repeat log lines.
        if (LOGGED_TYPES.add(name))
            LOGGER.info("[SixEyes] Unsuppressed particle in outline head zone: {} near {}",
                    name, host.m_6095_().m_20675_());
        return false;
    }

    /**
     * Four vanilla types are compared by identity first. The mod's CURSEDENERGYBLUE is checked
     * last, inside a try, so a failed lookup counts as not suppressed.
     */
    private static boolean isSuppressedType(ParticleType<?> type) {
        if (type == ParticleTypes.f_123745_
                || type == ParticleTypes.f_123746_
                || type == ParticleTypes.f_123810_
                || type == ParticleTypes.f_175827_) return true;
        try { return type == JujutsuKaisenModParticleTypes.CURSEDENERGYBLUE.get(); }
        catch (Exception exception) { return false; }
    }
}
