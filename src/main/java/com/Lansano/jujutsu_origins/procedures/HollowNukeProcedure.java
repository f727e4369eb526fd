/*
 * Advances a stationary, expanding blast entity by one tick, keeping its counters in the entity's
 * persistent data. A growth fraction taken from the tick counter sets the scale attribute, the
 * damage radius and the damage power, all of which reach full value at GROW_TICKS. Living entities
 * in a cube around the entity take damage from a registry-looked-up type, reduced by distance. A
 * destroy radius kept between ticks advances by up to 2.5 blocks, so each call removes only the
 * newest spherical shells. The counter increments at the end, and the entity is discarded once it
 * reaches MAX_TICKS.
 */
package com.Lansano.jujutsu_origins.procedures;

import java.util.List;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Growing blast entity.
 *
 * Each tick the entity is held in place, scaled up over the first GROW_TICKS, damages living
 * entities in range with distance falloff and carves out blocks in expanding shells. It is
 * discarded once MAX_TICKS have passed.
 */
public class HollowNukeProcedure {

    /**
     * The entity is discarded on the call that reads tick 120, which is the 121st call.
     */
    public static final int    MAX_TICKS  = 120;
    public static final double MAX_SCALE  = 14.0;   // fully grown
    /**
     * Damage radius at full growth; block removal stops at 26 regardless.
     */
    public static final double MAX_RADIUS = 40.0;
    public static final int    GROW_TICKS = 10;     // ticks to reach full size

    public static void tick(LevelAccessor world, Entity entity) {
        if (!(world instanceof ServerLevel sl)) return;
        if (entity == null || !entity.m_6084_()) return;

        CompoundTag data = entity.getPersistentData();
        int tick = data.m_128451_("hollow_nuke_tick");
        // Zero or negative stored values fall back to MAX_SCALE and to 400 damage.
        double maxScale = data.m_128459_("hollow_nuke_scale");
        if (maxScale <= 0) maxScale = MAX_SCALE;
        double baseDamage = data.m_128459_("damage_amount");
        if (baseDamage <= 0) baseDamage = 400.0;

        entity.f_19797_ = 0;
        if (entity instanceof LivingEntity bare) bare.f_20919_ = 0;

        double ox = entity.m_20185_(), oy = entity.m_20186_(), oz = entity.m_20189_();

        // Grow over the first GROW_TICKS, then hold at full size.
        double grow = Math.min(1.0, tick / (double) GROW_TICKS);
        // With the default scale of 14: tick 0 gives scale 0.5 and radius 3, tick 5 gives 7.25 and
        // 21.5, and tick 10 onward gives 14 and 40. The 0.5 floor also holds if a stored scale
        // below 0.5 would otherwise shrink it.
        double scale = Math.max(0.5, 0.5 + (maxScale - 0.5) * grow);
        double radius = 3.0 + (MAX_RADIUS - 3.0) * grow;

        if (entity instanceof LivingEntity le) {
            // Scale is applied only when the entity has the SCALL attribute.
            if (le.m_21204_().m_22171_(JujutsuKaisenModAttributes.SCALL.get()))
                le.m_21051_(JujutsuKaisenModAttributes.SCALL.get()).m_22100_(scale);
            // Pin the entity in place every tick.
            le.m_20256_(Vec3.f_82478_);
            le.m_20242_(true); // no gravity
        }
        entity.m_20256_(Vec3.f_82478_);
        entity.m_20242_(true);

        // 3. Continuous damage. Power ramps from 0.5 -> 2.0 with the grow phase.
        double power = 0.5 + grow * 1.5;
        // With the default damage, this is 200 at tick 0 and 800 from tick 10.
        double damage = baseDamage * power;
        AABB area = new AABB(ox - radius, oy - radius, oz - radius,
                             ox + radius, oy + radius, oz + radius);
        // Targets are entities inside the cube, excluding the entity itself, dead or non-living
        // entities, and types tagged jujutsu_kaisen:object_entity.
        List<Entity> targets = sl.m_6443_(Entity.class, area,
                t -> t != entity && t.m_6084_() && t instanceof LivingEntity
                        && !t.m_6095_().m_204039_(TagKey.m_203882_(
                        Registries.f_256939_,
                        new ResourceLocation("jujutsu_kaisen:object_entity"))));
        for (Entity e : targets) {
            // Distance is floored at 1, and falloff drops by 0.75 across the radius but never
            // below 0.15. At radius 40, a target 20 away takes 62.5%, and targets in the cube's
            // corners beyond the radius still take 15%.
            double dist = Math.max(1.0, Math.sqrt(e.m_20275_(ox, oy, oz)));
            double falloff = 1.0 - (dist / radius) * 0.75;
            float dmg = (float) (damage * Math.max(0.15, falloff));
            if (dmg <= 0) continue;
            // Uses the purpledamage_1 damage type with the entity as its source; if the registry
            // lookup yields nothing, the target is not hit.
            world.m_9598_().m_6632_(Registries.f_268580_)
                    .flatMap(r -> r.m_203636_(ResourceKey.m_135785_(Registries.f_268580_,
                            new ResourceLocation("jujutsu_kaisen:purpledamage_1"))))
                    .ifPresent(ref -> e.m_6469_(new DamageSource(ref, entity, entity), dmg));
        }

        // 4. Block destruction: walk a growing shell (capped at radius 26) and remove
        //    non-air blocks not tagged no_break_block.
        double prevRadius = data.m_128459_("hollow_nuke_destroy_radius");
        // The shell frontier starts at 3 and advances at most 2.5 per tick, never past the current
        // damage radius.
        if (prevRadius <= 0) prevRadius = 3.0;
        double newRadius = Math.min(radius, prevRadius + 2.5);
        data.m_128347_("hollow_nuke_destroy_radius", newRadius);
        int rPrev = (int) Math.floor(prevRadius);
        int rNew = (int) Math.ceil(newRadius);
        // At tick 0 nothing is walked, since the radius is still 3. At tick 1 the radius is 6.7
        // and the frontier moves from 3 to 5.5, clearing shells 4 to 6. At tick 2 the frontier
        // moves from 5.5 to 8 and walks shells 6 to 8.
        if (rNew > rPrev) {
            int bx0 = (int) Math.floor(ox), by0 = (int) Math.floor(oy), bz0 = (int) Math.floor(oz);
            int rMax = Math.min(rNew, 26);
            int budget = 4000; // keep one tick bounded
            int destroyed = 0;
            // Each pass keeps only blocks whose squared distance lies in ((r-1)^2, r^2], a
            // one-block-thick shell; the whole call stops after 4000 removals.
            for (int r = Math.max(2, rPrev + 1); r <= rMax && destroyed < budget; r++) {
                int r2 = r * r;
                int rPrev2 = (r - 1) * (r - 1);
                for (int bx = -r; bx <= r && destroyed < budget; bx++)
                    for (int by = -r; by <= r && destroyed < budget; by++) {
                        int py = by0 + by;
                        // Layers at or below one block above the level's minimum height are
                        // skipped.
                        if (py <= sl.m_141937_() + 1) continue;
                        for (int bz = -r; bz <= r && destroyed < budget; bz++) {
                            int d2 = bx * bx + by * by + bz * bz;
                            if (d2 > r2 || d2 <= rPrev2) continue;
                            BlockPos pos = new BlockPos(bx0 + bx, py, bz0 + bz);
                            BlockState bs = sl.m_8055_(pos);
                            // Air and blocks tagged jujutsu_kaisen:no_break_block are left in
                            // place.
                            if (bs.m_60795_()) continue;
                            if (bs.m_60734_().m_49966_().m_204336_(
                                    BlockTags.create(new ResourceLocation(
                                            "jujutsu_kaisen:no_break_block")))) continue;
                            sl.m_46961_(pos, false);
                            destroyed++;
                        }
                    }
            }
        }

        // The counter advances before the lifetime check, which still uses the value read at the
        // start of the call.
        data.m_128405_("hollow_nuke_tick", tick + 1);

        // 5. Discard after the lifetime elapses.
        if (tick >= MAX_TICKS) entity.m_146870_();
    }
}
