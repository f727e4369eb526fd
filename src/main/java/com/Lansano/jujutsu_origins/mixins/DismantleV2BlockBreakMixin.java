/*
 * Takes over the server-side tick of Dismantle projectiles flagged "dismantle_v2". Each tick it
 * moves the entity by the motion stored in its persistent data and hurts nearby living entities on
 * behalf of the owner named by the stored UUID. It also breaks a small sphere of blocks at the new
 * position and discards the projectile from age 30 on. Once the guards pass, the original
 * procedure is cancelled; otherwise it runs unchanged.
 */
package com.Lansano.jujutsu_origins.mixins;

import java.util.Comparator;
import java.util.List;
import java.util.UUID;

import net.mcreator.jujutsukaisen.entity.DismantleEntityEntity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.procedures.Dismantle_tickProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Cancels original Dismantle_tickProcedure for V2 projectiles and applies
 * projectile-only motion/collision.
 *
 * V2-only: runs only for entities tagged "dismantle_v2" = true.
 */
@Mixin(value = Dismantle_tickProcedure.class, remap = false)
public class DismantleV2BlockBreakMixin {

    /**
     * Fallback damage and hit radius, used when the matching persistent key is missing or not
     * positive.
     */
    private static final double V2_DAMAGE = 60.0;
    private static final double V2_RADIUS = 0.65;

    @Inject(
            method = "execute",
            at = @At("HEAD"),
            remap = false,
            cancellable = true
    )
    private static void jujutsuOrigins$v2Projectile(LevelAccessor world, Entity entity, CallbackInfo ci) {
        // Client calls and unflagged entities return before any cast; returning without
        // ci.cancel() lets the original tick procedure run.
        if (entity == null || world.m_5776_()) return;
        if (!entity.getPersistentData().m_128471_("dismantle_v2")) return;
        if (!(world instanceof ServerLevel serverLevel)) return;
        if (!(entity instanceof DismantleEntityEntity dismantleEntity)) return;

        int age = entity.f_19797_;

        // A missing key reads as 0.0 and so falls back; for example, no dismantle_v2_damage gives
        // 60.
        double damage = entity.getPersistentData().m_128459_("dismantle_v2_damage");
        if (damage <= 0.0) damage = V2_DAMAGE;

        double radius = entity.getPersistentData().m_128459_("dismantle_v2_radius");
        if (radius <= 0.0) radius = V2_RADIUS;

        double mx = entity.getPersistentData().m_128459_("Motion_X");
        double my = entity.getPersistentData().m_128459_("Motion_Y");
        double mz = entity.getPersistentData().m_128459_("Motion_Z");

        Vec3 pos = entity.m_20182_();
        Vec3 next = new Vec3(pos.f_82479_ + mx, pos.f_82480_ + my, pos.f_82481_ + mz);
        // Position is set directly and velocity mirrors the stored motion, so the projectile
        // travels straight at a fixed speed with nothing changing that motion here.
        entity.m_6034_(next.f_82479_, next.f_82480_, next.f_82481_);
        entity.m_20334_(mx, my, mz);

        // Without a resolvable owner the projectile still moves, but it deals no damage, breaks no
        // blocks and is still removed once it has lived 30 ticks.
        Entity owner = resolveOwner(serverLevel, entity.getPersistentData().m_128461_("UUID"));
        if (owner == null) {
            if (age >= 30) {
                entity.m_146870_();
            }
            ci.cancel();
            return;
        }

        Vec3 center = entity.m_20182_();
        // Candidates are living, alive entities in a cube of half-width radius around the new
        // position, sorted nearest first by squared distance.
        List<Entity> hit = serverLevel.m_6249_(
                entity,
                new AABB(center, center).m_82400_(radius),
                candidate -> candidate instanceof LivingEntity && candidate.m_6084_()
        );
        hit.sort(Comparator.comparingDouble(candidate -> candidate.m_20238_(center)));

        for (Entity e : hit) {
            if (e == entity) continue;
            if (e == owner) continue;
            if (e instanceof Player player && player.m_7500_()) continue;
            if (e instanceof LivingEntity living
                    && living.m_21023_(JujutsuKaisenModMobEffects.INFINITY.get())) continue;

            // Each remaining entity is hurt once per tick with the jujutsu_kaisen:dismantle damage
            // type attributed to the owner, then gets the persistent "dismantle" flag.
            DamageSource ds = new DamageSource(
                    serverLevel.m_9598_()
                            .m_175515_(Registries.f_268580_)
                            .m_246971_(ResourceKey.m_135785_(
                                    Registries.f_268580_,
                                    new ResourceLocation("jujutsu_kaisen:dismantle")
                            )),
                    owner,
                    owner
            );
            e.m_6469_(ds, (float) damage);
            e.getPersistentData().m_128379_("dismantle", true);
        }

        // The block sphere is half the hit radius but at least 0.35; with the default 0.65 it is
        // 0.35, r is 1, and only offset (0,0,0) passes d2 <= 0.1225, so one block breaks.
        breakRadius(serverLevel, next, Math.max(0.35, radius * 0.5));

        if (age >= 30) {
            entity.m_146870_();
        }

        ci.cancel();
    }

    /**
     * Returns null for an empty string or one UUID.fromString rejects; otherwise returns what this
     * level finds for that id, which may also be null.
     */
    private static Entity resolveOwner(ServerLevel serverLevel, String uuidStr) {
        if (uuidStr == null || uuidStr.isEmpty()) return null;
        try {
            return serverLevel.m_8791_(UUID.fromString(uuidStr));
        } catch (Exception ignored) {
            return null;
        }
    }

    /**
     * Tests every integer offset in the cube [-r, r] and keeps those whose squared length is
     * within radius squared, so the sphere is measured by whole-block offsets from center.
     */
    private static void breakRadius(ServerLevel serverLevel, Vec3 center, double radius) {
        int r = (int) Math.ceil(radius);
        for (int dx = -r; dx <= r; dx++) {
            for (int dy = -r; dy <= r; dy++) {
                for (int dz = -r; dz <= r; dz++) {
                    double d2 = dx * dx + dy * dy + dz * dz;
                    if (d2 > radius * radius) continue;

                    BlockPos bp = BlockPos.m_274561_(center.f_82479_ + dx, center.f_82480_ + dy, center.f_82481_ + dz);
                    BlockState state = serverLevel.m_8055_(bp);
                    // Air, one specific block type, blocks tagged jujutsu_kaisen:no_break_block
                    // and blocks with negative hardness are kept; the rest are destroyed without
                    // drops.
                    if (state.m_60795_()) continue;
                    if (state.m_60734_() == Blocks.f_50752_) continue;
                    if (state.m_204336_(BlockTags.create(new ResourceLocation("jujutsu_kaisen:no_break_block")))) continue;
                    if (state.m_60800_(serverLevel, bp) < 0.0F) continue;

                    serverLevel.m_46961_(bp, false);
                }
            }
        }
        // One sound plays per call at center, even when no block was broken.
        serverLevel.m_5594_(null, BlockPos.m_274446_(center), SoundEvents.f_12317_, SoundSource.PLAYERS, 0.35F, 1.35F);
    }
}
