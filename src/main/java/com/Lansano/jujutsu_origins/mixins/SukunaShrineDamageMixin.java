/*
 * Gives a standalone Sukuna shrine owner a CHARACTERNUMBER of 11 for the duration of each
 * Malevolent Shrine tick, then restores 100. Both hooks resolve the owner from the UUID string in
 * the shrine entity's persistent data through the server level, so they act only when the owner is
 * loaded and alive. The attribute's base value is the state they share, and the HEAD hook must run
 * before the RETURN hook of the same call.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.StandaloneSukunaUtil;

import java.util.UUID;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.procedures.Malevolent_Shrine_TickProcedure;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Around each Malevolent Shrine tick, the shrine owner's CHARACTERNUMBER is
 * switched from 100 to 11 at the head of the call (standalone Sukuna only),
 * and switched back from 11 to 100 on return.
 */
@Mixin(value = Malevolent_Shrine_TickProcedure.class, remap = false)
public class SukunaShrineDamageMixin {

    @Inject(method = "execute", at = @At("HEAD"), remap = false)
    private static void jujutsuOrigins$shrineSwapIn(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null || !(world instanceof ServerLevel sl)) return;
        try {
            String uuid = entity.getPersistentData().m_128461_("UUID");
            if (uuid == null || uuid.isEmpty()) return;
            // UUID.fromString throws on a malformed string; the catch below turns that into a
            // no-op, leaving the attribute unchanged.
            Entity owner = sl.m_8791_(UUID.fromString(uuid));
            if (!(owner instanceof LivingEntity le) || !le.m_6084_()) return;
            // Only swap for a standalone Sukuna owner.
            if (!StandaloneSukunaUtil.isStandalone(owner)) return;
            AttributeInstance cn = le.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
            // Compares within 0.01 because the attribute is a double; only an owner at 100 is
            // switched, so an owner already at 11 or any other value is untouched.
            if (cn != null && Math.abs(cn.m_22135_() - 100.0) < 0.01) {
                cn.m_22100_(11.0);
            }
        } catch (Exception ignored) { }
    }

    /**
     * Runs on each normal return of execute to undo the HEAD swap; if the owner died or unloaded
     * during the tick, the alive check skips the restore.
     */
    @Inject(method = "execute", at = @At("RETURN"), remap = false)
    private static void jujutsuOrigins$shrineSwapOut(LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        if (entity == null || !(world instanceof ServerLevel sl)) return;
        try {
            String uuid = entity.getPersistentData().m_128461_("UUID");
            if (uuid == null || uuid.isEmpty()) return;
            Entity owner = sl.m_8791_(UUID.fromString(uuid));
            if (!(owner instanceof LivingEntity le) || !le.m_6084_()) return;
            CompoundTag data = le.getPersistentData();
            AttributeInstance cn = le.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
            // Restore only a standalone Sukuna currently at character 11.
            if (cn != null && Math.abs(cn.m_22135_() - 11.0) < 0.01
                    && data.m_128471_("jujutsu_origins:sukuna_standalone")) {
                // The restore keys on the persisted standalone flag rather than
                // StandaloneSukunaUtil, so an owner at 11 whose flag is unset keeps 11.
                cn.m_22100_(100.0);
            }
        } catch (Exception ignored) { }
    }
}
