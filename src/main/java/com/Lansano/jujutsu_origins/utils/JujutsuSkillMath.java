/*
 * Turns an entity's attribute value into melee and gun damage, and applies area effects: damage
 * plus knockback to living entities in a box around a point, and removal of blocks inside a
 * sphere. The three gun getters all funnel into gunDamage, each with its own weapon multiplier.
 * destroyBlocks can share a set of removed positions across calls, so overlapping blasts skip
 * blocks already cleared.
 */
package com.Lansano.jujutsu_origins.utils;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public final class JujutsuSkillMath {
    public static final double GUN_POWER = 1.25;
    public static final float GUN_DAMAGE_CAP = 300.0F;
    public static final double WEAPON_PISTOL = 0.80;
    public static final double WEAPON_PISTOL_CE = 0.95;
    public static final double WEAPON_RIFLE = 0.90;
    public static final double WEAPON_SNIPER = 1.00;

    private JujutsuSkillMath() {
    }

    public static float getTaijutsuDamage(LivingEntity player, float baseDamage) {
        double baseDmg = player.m_21133_(Attributes.f_22281_);
        // The multiplier is attribute / 9 + 1: an attribute of 9 doubles the damage, so a base of
        // 4 becomes 8, while an attribute of 0 leaves the base unchanged.
        double multiplier = ((baseDmg / 3.0) / 3.0) + 1.0;
        return (float) (baseDamage * multiplier);
    }

    public static double physicalDamage(LivingEntity shooter) {
        if (shooter == null) return 1.0;
        try {
            // Negative attribute values are floored at 0, while a null shooter or a failed read
            // gives 1.0 instead.
            return Math.max(0.0, shooter.m_21133_(Attributes.f_22281_));
        } catch (Exception ignored) {
            return 1.0;
        }
    }

    private static float gunDamage(LivingEntity shooter, int extraPower, double multiplier) {
        // Raw damage is attribute * 1.25 * weapon multiplier plus 1.5 per point of non-negative
        // extraPower, then clamped to 1..300; for example, attribute 8 with the sniper's 1.00 and
        // extraPower 2 gives 10 + 3 = 13.
        double raw = physicalDamage(shooter) * GUN_POWER * multiplier + Math.max(0, extraPower) * 1.5;
        return (float) Math.max(1.0, Math.min(GUN_DAMAGE_CAP, raw));
    }

    public static float getBulletDamage(LivingEntity shooter, boolean cursed, int extraPower) {
        return gunDamage(shooter, extraPower, cursed ? WEAPON_PISTOL_CE : WEAPON_PISTOL);
    }

    public static float getRifleDamage(LivingEntity shooter, int extraPower) {
        return gunDamage(shooter, extraPower, WEAPON_RIFLE);
    }

    public static float getSniperDamage(LivingEntity shooter, int extraPower) {
        return gunDamage(shooter, extraPower, WEAPON_SNIPER);
    }

    public static void dealDamageAroundPoint(Level level, LivingEntity owner, double x, double y, double z,
                                             float damage, double knockback, double radius) {
        // The search area is an axis-aligned cube of half-width radius, so entities in its
        // corners, farther than radius from the point, are hit too.
        AABB box = new AABB(x - radius, y - radius, z - radius, x + radius, y + radius, z + radius);
        for (LivingEntity victim : level.m_45976_(LivingEntity.class, box)) {
            // The owner, dead entities and creative-mode players are skipped.
            if (victim == owner || !victim.m_6084_()) continue;
            if (victim instanceof Player player && player.m_7500_()) continue;
            victim.m_6469_(level.m_269111_().m_269425_(), damage);
            if (knockback > 0) {
                // Knockback replaces the victim's velocity with a unit vector pointing from the
                // blast point to the victim, scaled by half the knockback value.
                Vec3 dir = victim.m_20182_().m_82546_(new Vec3(x, y, z)).m_82541_();
                victim.m_20256_(dir.m_82490_(knockback * 0.5));
                victim.f_19864_ = true;
            }
        }
    }

    public static void destroyBlocks(ServerLevel level, double cx, double cy, double cz, int radius, float maxHardness) {
        destroyBlocks(level, cx, cy, cz, radius, maxHardness, new HashSet<BlockPos>());
    }

    public static void destroyBlocks(ServerLevel level, double cx, double cy, double cz, int radius, float maxHardness, Set<BlockPos> destroyed) {
        // Nothing is removed while the checked game rule is off.
        if (!level.m_46469_().m_46207_(GameRules.f_46132_)) return;
        int radiusSq = radius * radius;
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dy = -radius; dy <= radius; dy++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    // Keeps only offsets inside the sphere: with radius 2, offset (2,0,0) gives 4
                    // and is kept, while (1,1,2) gives 6 and is skipped.
                    if (dx * dx + dy * dy + dz * dz > radiusSq) continue;
                    BlockPos pos = BlockPos.m_274561_(cx + dx, cy + dy, cz + dz);
                    // Positions already in the destroyed set are skipped, so callers passing the
                    // same set across several calls never process a block twice.
                    if (destroyed.contains(pos)) continue;
                    BlockState state = level.m_8055_(pos);
                    if (state.m_60795_() || DaburaLightUtil.isProtectedBlock(level, pos, state)) continue;
                    float hardness = state.m_60800_(level, pos);
                    // A negative hardness, or one above maxHardness, leaves the block in place.
                    if (hardness < 0.0F || hardness > maxHardness) continue;
                    // Emits level event 2001 carrying the old block state, then sets the position
                    // to air with flags 3 and records it in the set.
                    level.m_46796_(2001, pos, Block.m_49956_(state));
                    level.m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
                    destroyed.add(pos);
                }
            }
        }
    }
}
