package com.Lansano.jujutsu_origins.utils;

import com.Lansano.jujutsu_origins.entity.DaburaSigilEntity;
import com.Lansano.jujutsu_origins.procedures.DaburaMaliciousLightProcedure;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Shared helpers for Dabura's light skills: damage, particles, sounds,
 * muzzle geometry, targeting, sigil tracking and area effects.
 */
public final class DaburaLightUtil {
	private DaburaLightUtil() {}

	/** One beam victim plus how far along the beam they were struck (for ordering). */
	private static final class BeamHit {
		final LivingEntity target;
		final double distance;

		BeamHit(LivingEntity target, double distance) {
			this.target = target;
			this.distance = distance;
		}
	}

	/* ── damage ───────────────────────────────────────────────────────── */

	/** Build the light damage source (jujutsu_kaisen:curseddamage_1), falling
	 *  back to a mob attack or generic damage if that DamageType isn't registered. */
	public static DamageSource lightDamage(ServerLevel sl, Entity attacker) {
		// The fallback chain is the custom light type, then a mob attack for a living attacker,
		// then generic damage, then null.
		try {
			Holder.Reference<DamageType> holder = sl.m_9598_()
					.m_6632_(Registries.f_268580_)
					.flatMap(r -> r.m_203636_(
							ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("jujutsu_kaisen", "curseddamage_1"))))
					.orElse(null);
			if (holder != null)
				return new DamageSource(holder, attacker);
		} catch (Exception ignored) {
		}
		try {
			if (attacker instanceof LivingEntity le)
				return sl.m_269111_().m_269333_(le);
		} catch (Exception ignored) {
		}
		try {
			return sl.m_269111_().m_269425_();
		} catch (Exception ignored) {
			return null;
		}
	}

	/** Light hit on a victim: clears i-frames and the attack cooldown, then
	 *  applies the light damage and registers the hit for a living attacker. */
	public static void hit(ServerLevel sl, LivingEntity target, Entity attacker, float damage) {
		if (target == null || !target.m_6084_())
			return;
		if (target instanceof Player p && (p.m_7500_() || p.m_5833_()))
			return;
		try {
			// The timer is zeroed before damage so that back-to-back light hits are not swallowed
			// by the previous hit's i-frames.
			target.f_19802_ = 0;
		} catch (Exception ignored) {
		}
		try {
			target.getPersistentData().m_128379_("attack_cool", true);
			target.getPersistentData().m_128347_("attack_cool_time", 0.0D);
		} catch (Exception ignored) {
		}
		DamageSource src = lightDamage(sl, attacker);
		// Without a damage source, neither damage nor the beam-hit registration happens.
		if (src != null) {
			try {
				target.m_6469_(src, damage);
			} catch (Exception ignored) {
			}
			// The hit is registered even if applying the damage threw, as long as a source existed
			// and the attacker is living.
			try {
				if (attacker instanceof LivingEntity liver)
					DaburaMaliciousLightProcedure.registerBeamHit(liver, target);
			} catch (Exception ignored) {
			}
		}
	}

	/* ── particles ────────────────────────────────────────────────────── */

	/** Light motes around a point. */
	public static void lightMotes(ServerLevel sl, double x, double y, double z, int count, double spread) {
		try {
			sl.m_8767_(ParticleTypes.f_123810_, x, y, z, count, spread, spread, spread, 0.02D);
		} catch (Exception ignored) {
		}
	}

	/** Heavier light sparks for impacts / cores. */
	public static void sparkBurst(ServerLevel sl, double x, double y, double z, int count, double spread) {
		try {
			sl.m_8767_(ParticleTypes.f_175830_, x, y, z, count, spread, spread, spread, 0.05D);
		} catch (Exception ignored) {
		}
	}

	/** Dark wisps scattered in a ring around a point. */
	public static void darkMotes(ServerLevel sl, double x, double y, double z, int count, double radius) {
		try {
			for (int i = 0; i < count; i++) {
				// Each wisp lands 0.35 to 1.0 times the radius out, and up to 0.6 times the radius
				// above or below. Radius 2 gives 0.7 to 2 blocks out and ±1.2 vertically.
				double a = Math.random() * Math.PI * 2.0D;
				double r = radius * (0.35D + Math.random() * 0.65D);
				double yOff = (Math.random() - 0.5D) * radius * 1.2D;
				sl.m_8767_(ParticleTypes.f_123762_, x + Math.cos(a) * r, y + yOff, z + Math.sin(a) * r,
						1, 0, 0, 0, 0.0D);
			}
		} catch (Exception ignored) {
		}
	}

	/* ── sounds ───────────────────────────────────────────────────────── */

	/** Positional one-shot at an explicit world point. */
	public static void play(ServerLevel sl, double x, double y, double z, SoundEvent ev, float volume, float pitch) {
		try {
			// With no player excluded, the sound reaches every nearby listener, the caster
			// included.
			sl.m_6263_(null, x, y, z, ev, SoundSource.NEUTRAL, volume, pitch);
		} catch (Exception ignored) {
		}
	}

	public static void playCharge(ServerLevel sl, double x, double y, double z) {
		play(sl, x, y, z, SoundEvents.f_11736_, 1.1f, 1.4f);
	}

	public static void playSolidify(ServerLevel sl, double x, double y, double z) {
		play(sl, x, y, z, SoundEvents.f_144245_, 1.3f, 0.9f);
		play(sl, x, y, z, SoundEvents.f_11986_, 0.8f, 1.3f);
	}

	public static void playReversal(ServerLevel sl, double x, double y, double z) {
		play(sl, x, y, z, SoundEvents.f_11852_, 1.2f, 0.55f);
		play(sl, x, y, z, SoundEvents.f_11983_, 0.55f, 1.0f);
	}

	public static void playDash(ServerLevel sl, double x, double y, double z) {
		play(sl, x, y, z, SoundEvents.f_11886_, 1.2f, 1.4f);
		play(sl, x, y, z, SoundEvents.f_215771_, 0.9f, 1.5f);
	}

	public static void playLaunch(ServerLevel sl, double x, double y, double z) {
		play(sl, x, y, z, SoundEvents.f_11886_, 1.0f, 1.5f);
		play(sl, x, y, z, SoundEvents.f_11852_, 0.7f, 1.2f);
	}

	public static void playNeedle(ServerLevel sl, double x, double y, double z) {
		play(sl, x, y, z, SoundEvents.f_144245_, 0.55f, 1.7f);
		play(sl, x, y, z, SoundEvents.f_11736_, 0.3f, 1.9f);
	}

	public static void playSlam(ServerLevel sl, double x, double y, double z) {
		play(sl, x, y, z, SoundEvents.f_11913_, 1.6f, 0.7f);
		play(sl, x, y, z, SoundEvents.f_215771_, 1.2f, 0.6f);
		play(sl, x, y, z, SoundEvents.f_11738_, 1.0f, 1.2f);
	}

	public static void playBeam(ServerLevel sl, double x, double y, double z, float volume, float pitch) {
		play(sl, x, y, z, SoundEvents.f_215771_, volume, pitch);
	}

	public static void playStrain(ServerLevel sl, double x, double y, double z) {
		play(sl, x, y, z, SoundEvents.f_12323_, 0.9f, 0.7f);
	}

	/* ── geometry ─────────────────────────────────────────────────────── */

	/** Horizontal unit vector perpendicular to the caster's facing. */
	public static Vec3 sideVector(LivingEntity le) {
		try {
			Vec3 look = le.m_20154_();
			// This is the look vector turned 90 degrees about Y, pointing to the caster's right.
			// Facing +Z (0,0,1) it gives (-1,0,0). Looking straight up or down it has no length,
			// hence the +X fallback.
			Vec3 side = new Vec3(-look.f_82481_, 0.0D, look.f_82479_);
			if (side.m_82556_() < 1.0E-6D)
				return new Vec3(1.0D, 0.0D, 0.0D);
			return side.m_82541_();
		} catch (Exception ignored) {
			return new Vec3(1.0D, 0.0D, 0.0D);
		}
	}

	/** Hand muzzle: ahead of the eye, offset toward the chosen hand and slightly down. */
	public static Vec3 handMuzzle(LivingEntity le, boolean left) {
		try {
			Vec3 eye = le.m_146892_();
			Vec3 look = le.m_20154_().m_82541_();
			// Because sideVector points right, the left hand negates it.
			Vec3 side = sideVector(le).m_82490_(left ? -0.38D : 0.38D);
			return eye.m_82549_(look.m_82490_(0.48D)).m_82549_(side).m_82520_(0.0D, -0.28D, 0.0D);
		} catch (Exception ignored) {
			// If the eye or look cannot be read, the position falls back to a fixed 1.35 above the
			// feet.
			return le.m_20182_().m_82520_(0.0D, 1.35D, 0.0D);
		}
	}

	/** Foot anchor: just above the feet, offset toward the chosen side. */
	public static Vec3 footMuzzle(LivingEntity le, boolean left) {
		try {
			Vec3 side = sideVector(le).m_82490_(left ? -0.24D : 0.24D);
			// Only the horizontal parts of the side offset are used; the height is a fixed 0.14
			// above the feet.
			return le.m_20182_().m_82520_(side.f_82479_, 0.14D, side.f_82481_);
		} catch (Exception ignored) {
			return le.m_20182_().m_82520_(0.0D, 0.14D, 0.0D);
		}
	}

	/** Palm position: centred ahead of the eye, slightly down. */
	public static Vec3 palms(LivingEntity le) {
		try {
			Vec3 eye = le.m_146892_();
			Vec3 look = le.m_20154_().m_82541_();
			return eye.m_82549_(look.m_82490_(0.58D)).m_82520_(0.0D, -0.28D, 0.0D);
		} catch (Exception ignored) {
			return le.m_20182_().m_82520_(0.0D, 1.35D, 0.0D);
		}
	}

	/** Whether a candidate is a valid victim: alive, not the caster, not an
	 *  ally, not a creative/spectator player. */
	public static boolean isValidVictim(LivingEntity caster, LivingEntity target) {
		if (target == null || !target.m_6084_() || target == caster)
			return false;
		if (caster != null && target.m_7307_(caster))
			return false;
		if (target instanceof Player p && (p.m_7500_() || p.m_5833_()))
			return false;
		return true;
	}

	/** Lock assist: best valid victim inside both max range and aim cone, or null. */
	public static LivingEntity lockTarget(LevelAccessor world, LivingEntity caster, double range, double coneDeg) {
		if (world == null || caster == null || !caster.m_6084_())
			return null;
		try {
			// The vertical span is a fixed 3 below to 5 above the feet whatever the range. The
			// true 3D range is enforced by the distance check below.
			AABB box = new AABB(
					caster.m_20185_() - range, caster.m_20186_() - 3.0D, caster.m_20189_() - range,
					caster.m_20185_() + range, caster.m_20186_() + 5.0D, caster.m_20189_() + range);
			List<LivingEntity> found = world.m_6443_(LivingEntity.class, box,
					le -> isValidVictim(caster, le));
			Vec3 eye = caster.m_146892_();
			Vec3 look = caster.m_20154_().m_82541_();
			// The cone half-angle is clamped to 1..80 degrees before taking the cosine, so 25
			// degrees gives a limit of about 0.906 on the dot product.
			double limit = Math.cos(Math.toRadians(Math.max(1.0D, Math.min(80.0D, coneDeg))));
			LivingEntity best = null;
			double bestScore = Double.MAX_VALUE;
			for (LivingEntity target : found) {
				Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
				Vec3 to = center.m_82546_(eye);
				double dist = to.m_82553_();
				// Targets closer than 0.6 to the eye are skipped, because the direction to them is
				// unreliable at that distance.
				if (dist < 0.6D || dist > range)
					continue;
				double dot = to.m_82541_().m_82526_(look);
				if (dot < limit)
					continue;
				// The factor runs from 0.65 (dead centre, dot 1) up to 1.65 - limit at the cone
				// edge. A target 10 blocks away on the axis scores 6.5, while one 6 blocks away at
				// dot 0.8 scores 5.1 and wins.
				double score = dist * (1.65D - dot); // cone centre first, then nearness
				if (score < bestScore) {
					bestScore = score;
					best = target;
				}
			}
			return best;
		} catch (Exception ignored) {
			return null;
		}
	}

	/** Resolve a tagged entity id into an entity of the level. */
	public static Entity resolveEntityId(LevelAccessor world, int id) {
		try {
			// Accessors that are not a Level cannot look up ids and yield null.
			if (!(world instanceof Level level))
				return null;
			return level.m_6815_(id);
		} catch (Exception ignored) {
			return null;
		}
	}

	/** Visible beam terminus: block ray-cast first, else the full-range point. */
	public static Vec3 beamEndpoint(LivingEntity caster, Vec3 muzzle, Vec3 dir, double range) {
		try {
			Vec3 n = dir.m_82541_();
			Level level = caster.m_9236_();
			BlockHitResult hit = level.m_45547_(new ClipContext(
					muzzle, muzzle.m_82549_(n.m_82490_(range)),
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
			if (hit != null && hit.m_6662_() != HitResult.Type.MISS)
				return hit.m_82450_();
			return muzzle.m_82549_(n.m_82490_(range));
		} catch (Exception ignored) {
			return muzzle.m_82549_(dir.m_82541_().m_82490_(range));
		}
	}

	/** Resolve all living victims along a damage beam, ordered from nearest to farthest. */
	public static List<LivingEntity> beamTargets(LevelAccessor world, LivingEntity caster,
												 Vec3 muzzle, Vec3 dir, double length, double radius) {
		List<LivingEntity> out = new ArrayList<>();
		// A non-positive length yields an empty list.
		if (world == null || length <= 0.0D)
			return out;
		try {
			Vec3 n = dir.m_82541_();
			Vec3 end = muzzle.m_82549_(n.m_82490_(length));
			AABB box = new AABB(muzzle, end).m_82400_(radius + 0.6D);
			List<LivingEntity> found = world.m_6443_(LivingEntity.class, box,
					le -> isValidVictim(caster, le));
			List<BeamHit> hits = new ArrayList<>();
			for (LivingEntity target : found) {
				Vec3 center = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.55D, 0.0D);
				Vec3 to = center.m_82546_(muzzle);
				// Clamping the projection to 0..length makes the hit zone a capsule. Bodies behind
				// the muzzle are measured from the muzzle, and bodies past the end are measured
				// from the end. Everything behind ties at distance 0 for ordering.
				double along = Math.max(0.0D, Math.min(length, to.m_82526_(n)));
				double miss = to.m_82546_(n.m_82490_(along)).m_82553_();
				// A body's reach is 0.3 plus half its width. A width of 0.6 gives 0.6, so with a
				// beam radius of 0.5 the centre must lie within 1.1 of the beam line.
				double body = 0.3D + target.m_20205_() * 0.5D;
				if (miss <= radius + body)
					hits.add(new BeamHit(target, along));
			}
			// The sort is stable, so equal distances keep the order the entity query returned.
			hits.sort((a, b) -> Double.compare(a.distance, b.distance));
			for (BeamHit hit : hits)
				out.add(hit.target);
		} catch (Exception ignored) {
		}
		return out;
	}

	/* ── persistent sigil tracking ────────────────────────────────────── */

	/**
	 * Spawn OR update a {@link DaburaSigilEntity} tracked on the caster's
	 * PersistentData under {@code tag}, snapping it to {@code anchor}. Returns the
	 * live sigil's position, or {@code anchor} when a new one was spawned.
	 */
	public static Vec3 syncSigil(ServerLevel sl, LivingEntity owner, String tag, Vec3 anchor,
								 float progress, int style, float radius) {
		try {
			double id = owner.getPersistentData().m_128459_(tag);
			// An id of 0 or below means nothing is tracked, since discardSigil writes 0. The
			// instanceof check stops a recycled id from adopting some other entity.
			Entity found = id > 0 ? sl.m_6815_((int) id) : null;
			if (found instanceof DaburaSigilEntity sigil && sigil.m_6084_()) {
				sigil.snapTo(anchor);
				sigil.setProgress(progress);
				sigil.setStyle(style);
				sigil.setRadius(radius);
				return sigil.m_20182_();
			}
			DaburaSigilEntity newSigil = DaburaSigilEntity.spawn(sl, owner, anchor, radius, style);
			newSigil.setProgress(progress);
			// The int entity id is stored as a double and cast back on read; every int is exact in
			// a double.
			owner.getPersistentData().m_128347_(tag, (double) newSigil.m_19879_());
			// A freshly spawned sigil reports the anchor rather than its own position.
			return anchor;
		} catch (Exception ignored) {
			return anchor;
		}
	}

	/** The tracked sigil's live centre, or {@code fallback} if none. */
	public static Vec3 sigilCenter(ServerLevel sl, LivingEntity owner, String tag, Vec3 fallback) {
		try {
			double id = owner.getPersistentData().m_128459_(tag);
			Entity found = id > 0 ? sl.m_6815_((int) id) : null;
			if (found instanceof DaburaSigilEntity sigil && sigil.m_6084_())
				return sigil.m_20182_();
		} catch (Exception ignored) {
		}
		return fallback;
	}

	/** Charge progress 0..1 from the skill_windup counter scaled over 33 ticks. */
	public static float chargeProgress(LivingEntity le) {
		try {
			double w = le.getPersistentData().m_128459_("skill_windup");
			// 33 ticks of windup is full charge, so a counter of 16.5 gives 0.5. Negative or
			// overshooting counters are clamped to 0..1.
			return (float) Math.max(0.0D, Math.min(1.0D, w / 33.0D));
		} catch (Exception ignored) {
			return 0.0f;
		}
	}

	/** Windup tick through the shared SkillAnim helper. */
	public static double windupTick(ServerLevel sl, LivingEntity le) {
		return SkillAnim.windupTick(sl, le, false);
	}

	/** Remove the currently-tracked sigil for {@code tag} (dismiss skills). */
	public static void discardSigil(Entity owner, String tag) {
		try {
			if (owner == null)
				return;
			double id = owner.getPersistentData().m_128459_(tag);
			if (id <= 0)
				return;
			if (owner.m_9236_() instanceof ServerLevel sl) {
				Entity found = sl.m_6815_((int) id);
				if (found instanceof DaburaSigilEntity sigil)
					sigil.m_146870_();
			}
			// The tag is cleared even when the entity is gone or the level is not a server level,
			// so the next sync spawns a fresh sigil.
			owner.getPersistentData().m_128347_(tag, 0.0D);
		} catch (Exception ignored) {
		}
	}

	/* ── palm/foot charge sigils ──────────────────────────────────────── */

	/** Charge sigils at the caster's two hand muzzles, tracked under {@code tag}_L / {@code tag}_R. */
	public static void syncHandSigils(ServerLevel sl, LivingEntity owner, String tag,
									  float progress, int style, float radius) {
		try {
			syncSigil(sl, owner, tag + "_L", handMuzzle(owner, true), progress, style, radius);
			syncSigil(sl, owner, tag + "_R", handMuzzle(owner, false), progress, style, radius);
		} catch (Exception ignored) {
		}
	}

	/** Dismiss both hand sigils (and any bare-tag sigil) under {@code tag}. */
	public static void discardHandSigils(Entity owner, String tag) {
		discardSigil(owner, tag + "_L");
		discardSigil(owner, tag + "_R");
		// The bare tag is cleared too, so a sigil tracked by syncSigil directly under the same tag
		// is also dismissed.
		discardSigil(owner, tag);
	}

	/* ── domain-reactive strokes ──────────────────────────────────────── */

	/** Whether {@code le} is alive and has {@code dabura_domain_open} set.
	 *  Any failure reads as closed. */
	public static boolean domainOpen(LivingEntity le) {
		try {
			if (le == null || !le.m_6084_())
				return false;
			return le.getPersistentData().m_128471_("dabura_domain_open");
		} catch (Exception ignored) {
			return false;
		}
	}

	/** Whether destructive effects may touch the terrain: the mobGriefing gamerule. */
	public static boolean canGrief(ServerLevel sl) {
		try {
			if (sl == null)
				return false;
			return sl.m_46469_().m_46207_(GameRules.f_46132_);
		} catch (Exception ignored) {
			return true;
		}
	}

	/** Whether {@code caster} may destroy terrain: players always may, others
	 *  follow {@link #canGrief}. */
	public static boolean griefAllowed(ServerLevel sl, LivingEntity caster) {
		try {
			// Players bypass the mobGriefing gamerule entirely.
			if (caster instanceof Player)
				return true;
		} catch (Exception ignored) {
		}
		return canGrief(sl);
	}

	/** Blocks in the {@code jujutsu_kaisen:domain_block} tag, which light strokes refuse to destroy. */
	public static final TagKey<Block> DOMAIN_BLOCK_TAG = TagKey.m_203882_(
			Registries.f_256747_, new ResourceLocation("jujutsu_kaisen", "domain_block"));

	public static boolean isDomainBlock(BlockState state) {
		try {
			// Air is never a domain block.
			if (state == null || state.m_60795_())
				return false;
			return state.m_204336_(DOMAIN_BLOCK_TAG);
		} catch (Exception ignored) {
			return false;
		}
	}

	/** Whether this block must NOT be destroyed by any effect source. */
	public static boolean isProtectedBlock(LevelAccessor level, BlockPos pos, BlockState state) {
		try {
			BlockState s = state;
			if (s == null && level != null && pos != null)
				s = level.m_8055_(pos);
			if (isDomainBlock(s))
				return true;
			// s can only still be null here when level or pos is null, and this short-circuit
			// returns before s is dereferenced.
			if (level == null || pos == null || s.m_60795_())
				return false;
			BlockEntity be = level.m_7702_(pos);
			if (be == null)
				return false;
			CompoundTag tag = be.getPersistentData();
			// Domain block entities are recognised by their persistent markers.
			return tag.m_128441_("souce_block")
					|| tag.m_128441_("UUID")
					|| tag.m_128441_("domain_size");
		} catch (Exception ignored) {
			return false;
		}
	}

	/** Topmost solid surface at (x, z) at or below {@code fromY} (+1 to stand on
	 *  it), searching 24 blocks down. Falls back to {@code fromY} when nothing is found. */
	public static double groundBelow(LevelAccessor world, double x, double z, double fromY) {
		try {
			for (int dy = 0; dy < 24; dy++) {
				// Fractional coordinates are floored into block positions. From 70.4 the scan
				// checks y = 70 down to 47 (24 blocks) and returns one above the first solid
				// block.
				BlockPos pos = BlockPos.m_274561_(x, fromY - dy, z);
				BlockState state = world.m_8055_(pos);
				if (!state.m_60795_() && state.m_60804_(world, pos)) {
					return pos.m_123342_() + 1.0D;
				}
			}
			return fromY;
		} catch (Exception ignored) {
			return fromY;
		}
	}

	/**
	 * Where the caster is "aiming": the lock-assist entity if one exists, else the
	 * first solid block along the gaze, else the ground below a point ahead.
	 */
	public static Vec3 aimGroundPoint(LivingEntity caster, double range) {
		try {
			LivingEntity target = lockTarget(caster.m_9236_(), caster, range, 25.0D);
			if (target != null) {
				// The search starts one block above the target's feet, so the block the target
				// stands in is included.
				double y = groundBelow(caster.m_9236_(), target.m_20185_(), target.m_20189_(), target.m_20186_() + 1.0D);
				return new Vec3(target.m_20185_(), y, target.m_20189_());
			}
			Vec3 eye = caster.m_146892_();
			Vec3 look = caster.m_20154_().m_82541_();
			BlockHitResult hit = caster.m_9236_().m_45547_(new ClipContext(
					eye, eye.m_82549_(look.m_82490_(range)),
					ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
			if (hit != null && hit.m_6662_() != HitResult.Type.MISS) {
				Vec3 at = hit.m_82450_();
				// The point is lifted 0.1 off the struck face so effects sit on the surface rather
				// than inside it.
				return new Vec3(at.f_82479_, at.f_82480_ + 0.1D, at.f_82481_);
			}
			// The look-ahead is half the range, capped at 10: range 12 gives 6, and range 30 gives
			// 10.
			Vec3 point = eye.m_82549_(look.m_82490_(Math.min(10.0D, range * 0.5D)));
			return new Vec3(point.f_82479_, groundBelow(caster.m_9236_(), point.f_82479_, point.f_82481_, point.f_82480_),
					point.f_82481_);
		} catch (Exception ignored) {
			return caster.m_20182_();
		}
	}

	/* ── beam particles ───────────────────────────────────────────────── */

	/** Particle line: evenly spaced samples along from→to, at most {@code count}
	 *  and about 2.5 per block. */
	public static void lineParticles(ServerLevel sl, Vec3 from, Vec3 to, int count, double spread) {
		try {
			double length = from.m_82554_(to);
			if (length < 0.25D || count <= 0)
				return;
			// There are always at least 2 samples. The loop is inclusive, so both ends get a
			// particle: length 8 with count 40 gives 20 samples and 21 particles.
			int samples = (int) Math.max(2.0D, Math.min(count, length * 2.5D));
			Vec3 step = to.m_82546_(from).m_82490_(1.0D / samples);
			for (int i = 0; i <= samples; i++) {
				Vec3 p = from.m_82549_(step.m_82490_(i));
				sl.m_8767_(ParticleTypes.f_123810_, p.f_82479_, p.f_82480_, p.f_82481_,
						1, spread, spread, spread, 0.01D);
			}
		} catch (Exception ignored) {
		}
	}

	/** Bright impact core burst (beam terminus / strike point). */
	public static void impactBurst(ServerLevel sl, Vec3 at, double spread, boolean large) {
		try {
			sl.m_8767_(ParticleTypes.f_175830_, at.f_82479_, at.f_82480_, at.f_82481_,
					large ? 8 : 4, spread, spread * 0.7D, spread, 0.06D);
			sl.m_8767_(ParticleTypes.f_123810_, at.f_82479_, at.f_82480_, at.f_82481_,
					large ? 6 : 3, spread, spread, spread, 0.02D);
			if (large) {
				sl.m_8767_(ParticleTypes.f_123762_, at.f_82479_, at.f_82480_ + 0.2D, at.f_82481_,
						4, spread, spread * 0.5D, spread, 0.03D);
			}
		} catch (Exception ignored) {
		}
	}

	/**
	 * Erase an individual entity: kills it, zeroing a living target's health if it survives,
	 * with a spark burst and sound. Falls back to discarding it if that fails.
	 * Skips the attacker, its allies and creative/spectator players.
	 */
	public static boolean erase(ServerLevel sl, Entity target, Entity attacker) {
		if (sl == null || target == null || !target.m_6084_())
			return false;
		if (target == attacker)
			return false;
		if (attacker != null && target.m_7307_(attacker))
			return false; // allies are spared
		if (target instanceof Player p && (p.m_7500_() || p.m_5833_()))
			return false;
		try {
			// The position is taken before the kill, so the effects appear where the body stood.
			Vec3 at = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D);
			target.m_6074_();
			if (target instanceof LivingEntity le && le.m_6084_())
				le.m_21153_(0.0F);
			sparkBurst(sl, at.f_82479_, at.f_82480_, at.f_82481_, 12, 0.35D);
			sl.m_8767_(ParticleTypes.f_123767_, at.f_82479_, at.f_82480_, at.f_82481_, 1, 0, 0, 0, 0.0D);
			play(sl, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12513_, 0.7f, 1.6f);
			return true;
		} catch (Exception ignored) {
			try {
				// If killing throws, the entity is discarded instead, and this still counts as
				// erased.
				target.m_146870_();
				return true;
			} catch (Exception ignored2) {
				return false;
			}
		}
	}

	/**
	 * Erases every live entity other than the caster within {@code radius} of
	 * {@code center} (living ones measured from their body centre). Returns how
	 * many were erased.
	 */
	public static int eraseBlast(ServerLevel sl, LivingEntity caster, Vec3 center, double radius) {
		// A radius of 0.05 or less erases nothing.
		if (radius <= 0.05D)
			return 0;
		int count = 0;
		try {
			AABB box = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
					center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
			// Every live entity is gathered here, not only living ones. Allies are spared later
			// inside erase.
			List<Entity> caught = sl.m_6249_((Entity) null, box, en -> en.m_6084_());
			for (Entity e : caught) {
				if (e == caster)
					continue;
				if (e instanceof Player p && (p.m_7500_() || p.m_5833_()))
					continue;
				// Confine by the victim's body centre, not the bounding box.
				if (e instanceof LivingEntity le && le.m_20182_()
						.m_82520_(0.0D, le.m_20206_() * 0.5D, 0.0D).m_82554_(center) > radius)
					continue;
				if (erase(sl, e, caster))
					count++;
			}
		} catch (Exception ignored) {
		}
		return count;
	}

	/** Knock {@code target} away from {@code from} with the given power, always
	 *  with some upward lift. */
	public static void shove(LivingEntity target, Vec3 from, double power) {
		try {
			if (target == null)
				return;
			Vec3 away = target.m_20182_().m_82520_(0.0D, target.m_20206_() * 0.5D, 0.0D).m_82546_(from);
			// A target standing exactly at the source is pushed straight up.
			if (away.m_82556_() < 1.0E-5D)
				away = new Vec3(0.0D, 0.35D, 0.0D);
			Vec3 push = away.m_82541_().m_82490_(power);
			// Vertical push is never below 0.12, and a downward component is flipped upward at
			// 60%. Power 1 aimed straight down gives a lift of 0.6.
			push = new Vec3(push.f_82479_, Math.max(0.12D, Math.abs(push.f_82480_) * 0.6D), push.f_82481_);
			target.f_19864_ = true;
			target.m_20256_(target.m_20184_().m_82549_(push));
		} catch (Exception ignored) {
		}
	}

	/**
	 * Light-hit and shove every valid victim within {@code radius} of
	 * {@code center}, scaled from full at the centre down to {@code minScale}
	 * at the edge. Returns how many were hit.
	 */
	public static int areaHit(ServerLevel sl, LivingEntity caster, Vec3 center, double radius, float damage,
			double minScale) {
		if (radius <= 0.05D)
			return 0;
		int count = 0;
		try {
			AABB box = new AABB(center.f_82479_ - radius, center.f_82480_ - radius, center.f_82481_ - radius,
					center.f_82479_ + radius, center.f_82480_ + radius, center.f_82481_ + radius);
			List<LivingEntity> found = sl.m_6443_(LivingEntity.class, box,
					candidate -> isValidVictim(caster, candidate));
			for (LivingEntity le : found) {
				Vec3 body = le.m_20182_().m_82520_(0.0D, le.m_20206_() * 0.5D, 0.0D);
				double d = body.m_82554_(center);
				if (d > radius)
					continue;
				// Damage falls off linearly from full at the centre to minScale at the edge. With
				// radius 4 and minScale 0.3, a body 2 blocks out gets scale 1 - 0.5 * 0.7 = 0.65,
				// so 10 damage becomes 6.5 and the shove power is 0.35 + 0.75 * 0.65 ≈ 0.84.
				double scale = 1.0D - d / radius * (1.0D - minScale);
				hit(sl, le, caster, (float) (damage * scale));
				shove(le, center, 0.35D + 0.75D * scale);
				sparkBurst(sl, body.f_82479_, body.f_82480_, body.f_82481_, 6, 0.3D);
				count++;
			}
		} catch (Exception ignored) {
		}
		return count;
	}

	/** Rotate {@code base} by {@code pitchDeg} about the X axis, then by
	 *  {@code yawDeg} about the Y axis. */
	public static Vec3 spread(Vec3 base, double yawDeg, double pitchDeg) {
		try {
			double pr = Math.toRadians(pitchDeg);
			double cp = Math.cos(pr);
			double sp = Math.sin(pr);
			double px = base.f_82479_;
			// Pitch rotates about X: base (0,0,1) with pitch 90 becomes (0,-1,0).
			double py = base.f_82480_ * cp - base.f_82481_ * sp;
			double pz = base.f_82480_ * sp + base.f_82481_ * cp;
			double yr = Math.toRadians(yawDeg);
			double cy = Math.cos(yr);
			double sy = Math.sin(yr);
			// Yaw then rotates about Y: base (0,0,1) with yaw 90 becomes (1,0,0).
			double yx = px * cy + pz * sy;
			double yz = -px * sy + pz * cy;
			return new Vec3(yx, py, yz);
		} catch (Exception ignored) {
			return base;
		}
	}
}
