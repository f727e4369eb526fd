/*
 * Enlarges domains in the domain expansion tick procedure through three hooks that share static
 * fields. The HEAD hook resets the fields and records the caster's domain_size, and for a Mob
 * caster the npc_domain_size of the nearest player. Later in the same call, the STORE hook
 * replaces a stored size and the ModifyArg hook widens one bounding-box inflate. The HEAD hook
 * must run first on each call, since the other two read only what it left behind.
 */
package com.Lansano.jujutsu_origins.mixins;

import java.util.Comparator;
import java.util.List;

import net.mcreator.jujutsukaisen.procedures.DomainexpansiontickupdateProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyArg;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = DomainexpansiontickupdateProcedure.class, remap = false)
public class DomainRadiusMixin {

    /**
     * A value of at least 5 counts as an override; anything lower, including the 0.0 a missing key
     * yields, leaves the original value untouched.
     */
    @Unique private static double jjko_customDomainSize = 0.0;
    @Unique private static double jjko_npcDomainSize    = 0.0;
    @Unique private static boolean jjko_isNpc           = false;

    @Inject(
        method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
        at = @At("HEAD"),
        remap = false
    )
    private static void jjko_captureDomainSize(
            LevelAccessor world, double x, double y, double z, Entity entity, CallbackInfo ci) {
        jjko_customDomainSize = 0.0;
        jjko_npcDomainSize    = 0.0;
        jjko_isNpc            = false;
        if (entity != null) {
            jjko_customDomainSize = entity.getPersistentData().m_128459_("domain_size");
            if (entity instanceof Mob) {
                jjko_isNpc = true;
                Level level = (world instanceof Level) ? (Level) world : null;
                if (level != null) {
                    // Searches for players inside the caster's box grown 64 blocks each way and
                    // picks the closest by squared distance; with none found the NPC size stays 0.
                    List<Player> players = level.m_45976_(
                        Player.class, entity.m_20191_().m_82400_(64.0));
                    if (!players.isEmpty()) {
                        Player nearest = players.stream()
                            .min(Comparator.comparingDouble(p -> p.m_20280_(entity)))
                            .orElse(null);
                        if (nearest != null) {
                            jjko_npcDomainSize = nearest.getPersistentData().m_128459_("npc_domain_size");
                        }
                    }
                }
            }
        }
    }

    @ModifyVariable(
        method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
        at = @At(value = "STORE"),
        index = 67,
        remap = false
    )
    private static double jjko_onStoreDomainSize(
            double original, LevelAccessor world, double x, double y, double z, Entity entity) {
        // A stored zero passes through unchanged; otherwise a Mob caster's nearest-player size
        // wins, then the caster's own size, so a stored 21 with domain_size 30 becomes 30.
        if (original == 0.0) return original;
        if (jjko_isNpc && jjko_npcDomainSize >= 5.0) return jjko_npcDomainSize;
        if (jjko_customDomainSize >= 5.0)            return jjko_customDomainSize;
        return original;
    }

    @ModifyArg(
        method = "execute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;)V",
        at = @At(
            value = "INVOKE",
            target = "Lnet/minecraft/world/phys/AABB;m_82400_(D)Lnet/minecraft/world/phys/AABB;",
            ordinal = 1
        ),
        index = 0,
        remap = false
    )
    private static double jjko_scaleContainmentAABB(double original) {
        // Only the second inflate call is changed and only ever grown: original 21 with override
        // 30 gives 30, while override 12 leaves 21.
        double override = jjko_isNpc ? jjko_npcDomainSize : jjko_customDomainSize;
        if (override >= 5.0) return Math.max(original, override);
        return original;
    }
}
