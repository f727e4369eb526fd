/*
 * Keeps some blood projectiles in the level when the convergence tick procedure would remove them,
 * but only for a Yuji player whose stage is above 0. The redirect replaces one removal call in
 * Convergence_TickProcedure.execute. shouldProtect makes the decision, and resolveOwner finds the
 * owner from the orb's "UUID" persistent string. recountConvergence then sets the owner's
 * CONVERGENCE attribute from the number of matching convergence orbs nearby. Any exception while
 * deciding falls back to the original removal.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.CursedWombUtil;
import com.Lansano.jujutsu_origins.utils.YujiBloodDebug;

import net.mcreator.jujutsukaisen.entity.BloodMeteoriteEntity;
import net.mcreator.jujutsukaisen.entity.ConvergenceEntityEntity;
import net.mcreator.jujutsukaisen.entity.PiercingbloodentityEntity;
import net.mcreator.jujutsukaisen.entity.SlicingExorcismEntity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.procedures.Convergence_TickProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Redirect;

/**
 * Intercepts the {@code Entity.discard()} call inside
 * {@code Convergence_TickProcedure.execute} and skips it for Yuji's blood
 * projectiles ({@code ConvergenceEntityEntity}, {@code SlicingExorcismEntity},
 * {@code PiercingbloodentityEntity}, {@code BloodMeteoriteEntity}) when they are
 * on a {@link ServerLevel} and their owner resolves to a {@link ServerPlayer}
 * who is Yuji with a stage above 0. Every other case discards as usual.
 */
@Mixin(value = Convergence_TickProcedure.class, remap = false)
public class YujiBloodEntityPersistMixin {

    @Redirect(
        method = "execute",
        at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/Entity;m_146870_()V"),
        remap = false
    )
    private static void jujutsuOrigins$keepYujiBloodEntities(Entity orb) {
        // The try guards only the decision. When it throws, or when shouldProtect returns false,
        // control reaches the original call at the end and the orb is removed as before.
        try {
            if (shouldProtect(orb)) {
                // Log only during the first few ticks of each kept orb.
                if (orb.f_19797_ <= 3) {
                    // The owner is resolved a second time here, only for the debug snapshot; a
                    // null owner is passed on as is.
                    Entity dbgOwner = resolveOwner(orb);
                    YujiBloodDebug.log("ORB-KEEP " + orb.getClass().getSimpleName()
                            + " age=" + orb.f_19797_ + " " + YujiBloodDebug.snapshot(dbgOwner));
                }
                // Keep the owner's CONVERGENCE attribute in line with the convergence orbs still alive.
                if (orb instanceof ConvergenceEntityEntity) {
                    recountConvergence(orb);
                }
                // Returning skips the removal, so the orb stays in the level for this tick and the
                // same check runs again on later ticks.
                return;
            }
        } catch (Exception ignored) {
        }
        orb.m_146870_();
    }

    /**
     * Returns null when the orb is not on a server level, when its "UUID" string is empty, or when
     * the string is not a valid UUID (fromString throws and is caught). Otherwise it returns the
     * level's lookup result, which is null if no such entity is loaded.
     */
    private static net.minecraft.world.entity.Entity resolveOwner(Entity orb) {
        try {
            if (!(orb.m_9236_() instanceof ServerLevel serverLevel)) return null;
            String uuid = orb.getPersistentData().m_128461_("UUID");
            if (uuid == null || uuid.isEmpty()) return null;
            return serverLevel.m_8791_(java.util.UUID.fromString(uuid));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Each failed check returns false, so the orb is removed. Convergence orbs return before the
     * technique number check and need to pass only the release flag and stun checks.
     */
    private static boolean shouldProtect(Entity orb) {
        boolean bloodKind = orb instanceof ConvergenceEntityEntity
            || orb instanceof SlicingExorcismEntity
            || orb instanceof PiercingbloodentityEntity
            || orb instanceof BloodMeteoriteEntity;
        if (!bloodKind) return false;
        if (!(orb.m_9236_() instanceof ServerLevel)) return false;
        Entity owner = resolveOwner(orb);
        if (!(owner instanceof ServerPlayer player)) return false;
        if (!CursedWombUtil.isYuji(player)) return false;
        if (CursedWombUtil.getYujiStage(player) <= 0) return false;
        if (orb instanceof ConvergenceEntityEntity) {
            try {
                // If reading the flag or the stun effect throws, the catch falls through to true
                // and the orb is still kept.
                if (player.getPersistentData().m_128471_("release_convergence")) return false;
                net.minecraft.world.effect.MobEffect stun = JujutsuKaisenModMobEffects.STUN.get();
                if (player.m_21023_(stun)) return false;
            } catch (Exception ignored) {
            }
            return true;
        }
        AttributeInstance techNum = player.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
        // A missing TECHNIQUENUMBER attribute, or a value of 0, lets every non-convergence blood
        // orb be removed.
        if (techNum == null || techNum.m_22135_() == 0) return false;
        // SlicingExorcism is only kept for its first 20 ticks.
        if (orb instanceof SlicingExorcismEntity && orb.f_19797_ >= 20) return false;
        // BloodMeteorite is kept until its age reaches BloodMeteorite_power (10 when unset).
        if (orb instanceof BloodMeteoriteEntity) {
            double power = 10.0;
            try {
                if (orb.getPersistentData().m_128441_("BloodMeteorite_power"))
                    power = orb.getPersistentData().m_128459_("BloodMeteorite_power");
            } catch (Exception ignored) {
            }
            // Example: with BloodMeteorite_power stored as 15, the orb is kept while f_19797_ is 0
            // through 14 and removed from 15 on; a failed read keeps the default of 10.
            if (orb.f_19797_ >= power) return false;
        }
        return true;
    }

    /**
     * Counts convergence orbs whose "UUID" tag equals this orb's, inside a search box around the
     * owner sized by 50, and stores that count capped at 5. The kept orb is still in the level, so
     * it counts itself when in range: 7 matching orbs give 5, and 2 give 2. Any failure, such as
     * an empty or invalid UUID, leaves the attribute unchanged.
     */
    private static void recountConvergence(Entity orb) {
        try {
            if (!(orb.m_9236_() instanceof ServerLevel world)) return;
            String uuid = orb.getPersistentData().m_128461_("UUID");
            net.minecraft.world.entity.Entity owner = world.m_8791_(java.util.UUID.fromString(uuid));
            if (!(owner instanceof net.minecraft.world.entity.LivingEntity living)) return;
            java.util.List<ConvergenceEntityEntity> list = world.m_6443_(ConvergenceEntityEntity.class,
                living.m_20191_().m_82400_(50),
                e -> (uuid).equals(e.getPersistentData().m_128461_("UUID")));
            double count = list.size();
            var conv = living.m_21051_(JujutsuKaisenModAttributes.CONVERGENCE.get());
            if (conv != null) conv.m_22100_(Math.min(5, count));
        } catch (Exception ignored) {
        }
    }

}
