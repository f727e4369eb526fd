/*
 * Runs a melee skill on the server in stages: a windup, a ring-shaped flash around the caster,
 * then a dash at one chosen foe that ends in a cone slash. When the player level is high enough,
 * the last stage is instead a chain of dashes with single-target cuts. All progress lives in the
 * caster's persistent data under the keys declared below. start arms that state, each execute call
 * advances it by one tick, and finish or stop wipes it. The chosen mark and the chain victims are
 * kept as UUID strings and looked up again on every tick, so a victim that is gone or dead just
 * drops out.
 */
package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.entity.SimpleDomainRingEntity;
import com.Lansano.jujutsu_origins.entity.SlashArcEntity;
import com.Lansano.jujutsu_origins.init.ModSounds;
import com.Lansano.jujutsu_origins.utils.KusakabeSkillsUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public class KusakabeBattoProcedure {
	/**
	 * Holds SKILL_ID while this skill runs; start refuses to arm while it holds any nonzero value.
	 */
	private static final String TAG_ACTIVE = "kusakabe_skill";
	/**
	 * Counts execute calls; start and beginFire both reset it, so after firing it counts from the
	 * start of the flash.
	 */
	private static final String TAG_TICK = "kusakabe_tick";
	/**
	 * Pursuit and slash reach; a zero here also tells execute that fire setup has not run yet.
	 */
	private static final String TAG_RANGE = "kusakabe_batto_range";
	/**
	 * Flash length in ticks, copied from flashTicks when firing begins.
	 */
	private static final String TAG_FLASH = "kusakabe_batto_flash";
	/**
	 * 0 until the mark has been picked, then 1, so the picking block in execute runs once per
	 * cast.
	 */
	private static final String TAG_DASHED = "kusakabe_batto_dashed";
	/**
	 * Set to 1 only when the level-gated chain path was chosen; execute then routes every later
	 * tick to chainTick.
	 */
	private static final String TAG_CHAINING = "kusakabe_batto_chaining";
	private static final String TAG_CHAIN_COUNT = "kusakabe_batto_chain_count";
	private static final String TAG_CHAIN_IDX = "kusakabe_batto_chain_idx";
	/**
	 * Followed by a slot index 0 to 2; stop clears exactly those three slots, which matches the
	 * chain maximum of three.
	 */
	private static final String TAG_CHAIN_PREFIX = "kusakabe_batto_chain_";
	private static final double SKILL_ID = 2D;
	/**
	 * Upper bound on the flash ring radius; the ring reaches it when tick equals the flash length.
	 */
	private static final double FLASH_RADIUS = 5.0D;

	/**
	 * Only the exact value 2 counts, so a different nonzero value in the shared tag reads as not
	 * active.
	 */
	public static boolean isActive(Entity entity) {
		if (entity == null)
			return false;
		return entity.getPersistentData().m_128459_(TAG_ACTIVE) == SKILL_ID;
	}

	/** Level-scaled pursuit range. */
	public static double huntRange(LivingEntity le) {
		// Example: level 50 gives 7 + 4 = 11; level 100 would give 15 and is capped to 14.
		return Math.min(14.0D, 7.0D + SkillAnim.level(le) * 0.08D);
	}

	/** Level-scaled flash window ticks; shorter at higher levels. */
	public static double flashTicks(LivingEntity le) {
		// Example: level 40 gives 22 - 5 = 17 ticks; level 100 would give 9.5 and is floored at
		// 12.
		return Math.max(12.0D, 22.0D - SkillAnim.level(le) / 8.0D);
	}

	/**
	 * Returns true only when it armed the skill; client side, a dead or non-living entity, or an
	 * already set active tag all return false with no changes.
	 */
	public static boolean start(LevelAccessor world, Entity entity) {
		if (entity == null || world.m_5776_())
			return false;
		if (!(entity instanceof LivingEntity le) || !le.m_6084_())
			return false;
		if (entity.getPersistentData().m_128459_(TAG_ACTIVE) != 0)
			return false;
		entity.getPersistentData().m_128347_(TAG_ACTIVE, SKILL_ID);
		entity.getPersistentData().m_128347_(TAG_TICK, 0);
		entity.getPersistentData().m_128347_(TAG_DASHED, 0);
		// The windup begins here; execute later waits for windupTick to report a release before
		// firing.
		SkillAnim.beginWindup(le);
		le.m_21011_(InteractionHand.MAIN_HAND, true);
		return true;
	}

	/** Ends the windup: stores range and flash length, buffs the caster and draws the temp katana. */
	private static void beginFire(ServerLevel sl, LivingEntity le) {
		Entity entity = le;
		SkillAnim.releaseToFire(entity);
		double power = SkillAnim.power(entity);

		entity.getPersistentData().m_128347_(TAG_TICK, 0);
		// Example: a hunt range of 14 with power 1.5 gives 21, which is capped to 16.
		entity.getPersistentData().m_128347_(TAG_RANGE, Math.min(16.0D, huntRange(le) * power));
		entity.getPersistentData().m_128347_(TAG_FLASH, flashTicks(le));
		entity.getPersistentData().m_128347_(TAG_DASHED, 0);

		// A hidden 30-tick effect at amplifier 1 for the fire stage; finish removes it again when
		// the cast ends.
		le.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 30, 1, false, false));

		SkillAnim.playAnimation(sl, entity, "simple_domain");
		// The temp katana is taken back in stop, so each path that ends the cast also removes it.
		KusakabeSkillsUtil.giveTempKatana(le);

		sl.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), ModSounds.KUSAKABE_SIMPLE.get(),
				SoundSource.PLAYERS, 0.9f, 1.0f);
	}

	/**
	 * Advances the cast by one tick through windup, fire setup, flash, mark pick, dash or chain,
	 * and the finishing slash, in that order.
	 */
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null || world.m_5776_())
			return;
		// A dead or non-living caster ends the cast at once, which also clears the state and takes
		// back the katana.
		if (!(entity instanceof LivingEntity le) || !le.m_6084_()) {
			stop(entity);
			return;
		}
		// Particles, sounds and entity lookup by UUID below need a ServerLevel, so other levels
		// just skip the tick.
		if (!(world instanceof ServerLevel sl))
			return;

		// Phase 0: windup; fire once it is released.
		if (entity.getPersistentData().m_128459_("skill_phase") == 0.0D) {
			// A negative result means the windup was released; beginFire then runs and the flash
			// starts on the next call.
			double wp = SkillAnim.windupTick(sl, le, false);
			if (wp < 0)
				beginFire(sl, le);
			return;
		}
		// Phase 1 with no stored range means fire setup has not run yet, so it runs here and this
		// tick ends.
		if (entity.getPersistentData().m_128459_("skill_phase") == 1.0D
				&& entity.getPersistentData().m_128459_(TAG_RANGE) == 0) {
			beginFire(sl, le);
			return;
		}
		double tick = entity.getPersistentData().m_128459_(TAG_TICK) + 1;
		entity.getPersistentData().m_128347_(TAG_TICK, tick);
		double flash = entity.getPersistentData().m_128459_(TAG_FLASH);
		double range = entity.getPersistentData().m_128459_(TAG_RANGE);

		// === Phase 1: simple domain flash.
		if (tick <= flash) {
			// Ring that grows over the flash window.
			float ringR = (float) Math.min(FLASH_RADIUS, 1.0D + (tick / flash) * 4.0D);
			// Example: with a flash of 17, tick 8 gives 1 + (8/17)*4 ≈ 2.88 blocks; at tick 17 the
			// ring reaches 5.
			SimpleDomainRingEntity.refresh(sl, entity, entity.m_20185_(), entity.m_20186_() + 0.1D, entity.m_20189_(), ringR);
			// Smoke-style particles go out only on every 4th tick, spread by half the ring radius.
			if ((int) tick % 4 == 0)
				sl.m_8767_(ParticleTypes.f_123815_, entity.m_20185_(), entity.m_20186_() + 1.0D, entity.m_20189_(), 3, ringR * 0.5D,
						0.8D, ringR * 0.5D, 0.02D);
			return;
		}

		// === Phase 2: one bounded rush toward the mark. ===

		// Pick the mark once, right as the flash ends: the looked-at target, else the
		// closest foe. No mark is fine; the rush then follows the look direction.
		if (entity.getPersistentData().m_128459_(TAG_DASHED) == 0) {
			LivingEntity mark = lookMark(world, entity, range);
			if (mark == null)
				mark = closestFoe(world, entity, range);
			if (mark != null)
				entity.getPersistentData().m_128359_("kusakabe_batto_mark", mark.m_20149_());
			// The dashed flag is set before the chain setup, so the mark and chain are never
			// chosen again during this cast.
			entity.getPersistentData().m_128347_(TAG_DASHED, 1);
			SkillAnim.playAnimation(sl, entity, "rush_projection");
			double blvl = KusakabeSkillsUtil.playerLevel(le);
			// The chain path needs a living mark and player level 65 or above; otherwise the
			// single-mark dash below runs.
			if (mark != null && mark.m_6084_() && blvl >= 65D) {
				// Example: level 70 gives 1 cut, level 85 gives 2, and level 95 gives 3.
				int chains = blvl >= 90D ? 3 : (blvl >= 80D ? 2 : 1);
				// Level 65+: chain strike starting at the mark, then the nearest further foes.
				entity.getPersistentData().m_128347_(TAG_CHAINING, 1);
				entity.getPersistentData().m_128347_(TAG_CHAIN_COUNT, chains);
				entity.getPersistentData().m_128347_(TAG_CHAIN_IDX, 0);
				entity.getPersistentData().m_128359_(TAG_CHAIN_PREFIX + "0", mark.m_20149_());
				// Holds the UUIDs already chosen, so nextFoe never picks the same victim twice.
				Set<String> pre = new HashSet<>();
				pre.add(mark.m_20149_());
				LivingEntity anchor = mark;
				for (int ci = 1; ci < chains; ci++) {
					// Each hop searches 9 blocks around the previous victim, not around the
					// caster, so the chain can move away from where it started.
					LivingEntity nx = nextFoe(sl, entity, anchor, pre, 9D);
					// Stopping early leaves later slots empty while the stored count stays the
					// same; chainTick skips empty slots by advancing the index.
					if (nx == null)
						break;
					pre.add(nx.m_20149_());
					entity.getPersistentData().m_128359_(TAG_CHAIN_PREFIX + ci, nx.m_20149_());
					anchor = nx;
				}
			}
		}

		// === Chained strike: follow the stored chain ===
		if (entity.getPersistentData().m_128459_(TAG_CHAINING) == 1) {
			// chainTick runs on the very tick the chain was built, and on every tick after it.
			chainTick(sl, le, tick, flash, range);
			return;
		}

		LivingEntity mark = resolveMark(sl, entity);
		if (mark != null && mark.m_6084_()) {
			// Dash toward the mark until within reach.
			Vec3 to = new Vec3(mark.m_20185_() - entity.m_20185_(), 0, mark.m_20189_() - entity.m_20189_());
			double dist = to.m_82553_();
			if (dist > 1.7D) {
				// Example: at 4 blocks the step is min(1.35, 1.8) = 1.35; at 2 blocks it is 0.9,
				// which slows the approach near the mark.
				Vec3 dash = to.m_82541_().m_82490_(Math.min(1.35D, dist * 0.45D));
				entity.m_20256_(entity.m_20184_().m_82520_(dash.f_82479_, 0.02D, dash.f_82481_));
				// Flags the changed velocity for sync and zeroes fall distance, so the airborne
				// dash builds up no fall damage.
				entity.f_19864_ = true;
				entity.f_19789_ = 0F;
				if ((int) tick % 2 == 0) {
					sl.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_() + 0.4D, entity.m_20189_(), 2,
							0.3D, 0.2D, 0.3D, 0.0D);
					KusakabeSkillsUtil.spawnAfterimage(sl, entity,
							new Vec3(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
				}
				// commit the slash anyway if the dash runs too long
				if (tick > flash + 18.0D) {
					slash(sl, entity, range);
					finish(le);
				}
				return;
			}
		} else if (tick <= flash + 6.0D) {
			// Target gone/dead: close the last bit blind toward where you're already facing.
			Vec3 look = entity.m_20154_();
			entity.m_20256_(entity.m_20184_().m_82520_(look.f_82479_ * 0.5D, 0.02D, look.f_82481_ * 0.5D));
			entity.f_19864_ = true;
			entity.f_19789_ = 0F;
			if ((int) tick % 2 == 0)
				KusakabeSkillsUtil.spawnAfterimage(sl, entity,
						new Vec3(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
			return;
		}

		// === Phase 3: finishing slash ===
		slash(sl, entity, range);
		finish(le);
	}

	/** Finishing slash: damages foes in a frontal cone and plays the cut effects aimed at the nearest foe. */
	private static void slash(ServerLevel sl, Entity caster, double range) {
		LevelAccessor world = caster.m_9236_();
		// Example: base damage 6 and power 1.5 give (6 + 18) * 1.5 = 36.
		float dmg = (SkillAnim.baseDamageSnap(caster) + 18.0F) * (float) SkillAnim.power(caster);
		Vec3 look = caster.m_20154_().m_82541_();

		// The slash reach is the stored range capped at 8, so a 16-block pursuit still cuts only 8
		// blocks around the caster.
		double slashR =  Math.min(range, 8.0D);

		// === Damage every valid foe within 60 degrees of the look direction ===
		for (Entity e : world.m_6443_(Entity.class, new AABB(caster.m_20185_() - slashR, caster.m_20186_() - 2, caster.m_20189_() - slashR,
				caster.m_20185_() + slashR, caster.m_20186_() + 3, caster.m_20189_() + slashR), x -> true)) {
			// Skips the caster, dead entities, afterimages, creative or spectator players, and
			// anything allied to the caster.
			if (e instanceof LivingEntity target && e != caster && target.m_6084_()
					&& !KusakabeSkillsUtil.isAfterimage(e)
					&& !(target instanceof Player p && (p.m_7500_() || p.m_5833_()))
					&& !target.m_7307_(caster)) {
				Vec3 to = new Vec3(target.m_20185_() - caster.m_20185_(), 0, target.m_20189_() - caster.m_20189_());
				// A foe standing almost on the caster has no usable direction, so it is hit no
				// matter the angle.
				boolean overlap = to.m_82556_() < 0.01D;
				// The dot product is clamped to [-1, 1] so that rounding cannot push acos outside
				// its domain.
				double angle = Math.toDegrees(Math.acos(Math.max(-1.0D,
						Math.min(1.0D, to.m_82541_().m_82526_(new Vec3(look.f_82479_, 0, look.f_82481_).m_82541_())))));
				if (!overlap && angle > 60.0D)
					continue;
				// Clear the target's hurt cooldown so the slash always lands.
				target.f_19802_ = 0;
				target.getPersistentData().m_128379_("attack_cool", true);
				target.getPersistentData().m_128347_("attack_cool_time", 0);
				// Looks up the slash_1 damage type in the level's damage type registry; a null
				// result falls back to a plain mob attack source.
				Holder.Reference<DamageType> holder = sl.m_9598_().m_6632_(Registries.f_268580_)
						.flatMap(r -> r.m_203636_(ResourceKey.m_135785_(Registries.f_268580_,
								new ResourceLocation("jujutsu_kaisen:slash_1"))))
						.orElse(null);
				DamageSource src = holder != null ? new DamageSource(holder, caster)
						: sl.m_269111_().m_269333_((LivingEntity) caster);
				target.m_6469_(src, dmg);
				KusakabeSkillsUtil.applyBleed(sl, caster, target);
				// Knockback (horizontal so it stays reliable on big mobs).
				Vec3 push = new Vec3(target.m_20185_() - caster.m_20185_(), 0, target.m_20189_() - caster.m_20189_()).m_82541_().m_82490_(1.4D);
				target.m_20256_(target.m_20184_().m_82520_(push.f_82479_, 0.35D, push.f_82481_));
				target.f_19864_ = true;
			}
		}

		// Random tilt per cast; the swing animation follows the tilt's side.
		float[] tilts = { 38F, 48F, -42F };
		// Each of the three tilts has a 1 in 3 chance; only the negative one, -42, picks the
		// right-side swing.
		float tilt = tilts[(int) (Math.random() * tilts.length)];
		String anim = tilt < 0F ? "slash.right" : "slash.horizon";
		SkillAnim.playFinisher(sl, caster, anim);
		// Aim the cut effects at the nearest foe in reach.
		float faceYaw = caster.m_146908_();
		// Second pass with the same filters and no angle limit, used only to aim the effects at
		// the closest foe.
		LivingEntity first = null; double firstD = Double.MAX_VALUE;
		for (Entity e : world.m_6443_(Entity.class, new AABB(
				caster.m_20185_() - slashR, caster.m_20186_() - 2, caster.m_20189_() - slashR,
				caster.m_20185_() + slashR, caster.m_20186_() + 3, caster.m_20189_() + slashR), x -> true)) {
			if (e instanceof LivingEntity le && e != caster && le.m_6084_()
					&& !KusakabeSkillsUtil.isAfterimage(e)
					&& !(le instanceof Player p && (p.m_7500_() || p.m_5833_()))
					&& !le.m_7307_(caster)) {
				double d = caster.m_20280_(le);
				if (d < firstD) { firstD = d; first = le; }
			}
		}
		// With no foe, the cut sits at the caster's chest height.
		double cutX = caster.m_20185_(), cutY = caster.m_20186_() + 1.0D, cutZ = caster.m_20189_();
		if (first != null) {
			Vec3 to = new Vec3(first.m_20185_() - caster.m_20185_(), 0, first.m_20189_() - caster.m_20189_());
			if (to.m_82556_() > 0.01D) faceYaw = SlashArcEntity.facingYaw(to.m_82541_());
			cutX = first.m_20185_(); cutY = first.m_20186_() + 1.0D; cutZ = first.m_20189_();
		} else {
			// No target: align the cut with the flat look direction.
			Vec3 lk = caster.m_20154_();
			Vec3 flatLk = new Vec3(lk.f_82479_, 0, lk.f_82481_);
			if (flatLk.m_82556_() > 0.01D) faceYaw = SlashArcEntity.facingYaw(flatLk.m_82541_());
		}
		// Example: slashR 8 gives a cut radius of 12; the cap of 14 cannot be reached while slashR
		// is at most 8.
		float cutR = (float) Math.min(14.0D, slashR + 4.0D);
		// Either the cross cut, or the needle cut plus an extra arc.
		if (Math.random() < 0.5D) {
			KusakabeSkillsUtil.crossCut(sl, cutX, cutY, cutZ, faceYaw, cutR, 34, 185.0F, tilt);
		} else {
			KusakabeSkillsUtil.needleCut(sl, cutX, cutY, cutZ, faceYaw, cutR, 34, 185.0F, tilt);
			// The extra arc is turned 14 degrees off the cut and tilted the other way at 60
			// percent of the tilt.
			SlashArcEntity.slash(sl, cutX, cutY - 0.1D, cutZ, faceYaw + 14.0F, (float) Math.min(8.0D, slashR + 1.0D), 22, 120.0F, 1, -tilt * 0.6F);
		}
		// A few afterimages while the slash resolves.
		for (int i = 0; i < 3; i++)
			KusakabeSkillsUtil.spawnAfterimage(sl, caster, new Vec3(caster.m_20185_(), caster.m_20186_(), caster.m_20189_()));
		sl.m_6263_(null, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(),
				ModSounds.YUTA_KATANA_SLASH.get(), SoundSource.PLAYERS, 1.2f, 1.0f);
	}

	/**
	 * Chained strike (level 65+): dashes to each stored victim in turn and cuts it, up to
	 * 1 (65) / 2 (80) / 3 (90) cuts. Falls back to the finishing slash if it runs too long.
	 */
	private static void chainTick(ServerLevel sl, LivingEntity caster, double tick, double flash, double range) {
		// Each call either times out, ends after the last slot, skips a missing victim, dashes one
		// step, or cuts one victim.
		Entity entity = caster;
		int idx = (int) entity.getPersistentData().m_128459_(TAG_CHAIN_IDX);
		int count = (int) entity.getPersistentData().m_128459_(TAG_CHAIN_COUNT);
		// Example: with a flash of 17, a chain still running at tick 58 ends with a regular cone
		// slash.
		if (tick > flash + 40.0D) {
			slash(sl, entity, range);
			finish(caster);
			return;
		}
		// The index can reach the count through skipped slots, which ends the cast without a final
		// strike.
		if (idx >= count) {
			finish(caster);
			return;
		}
		LivingEntity target = resolveChain(sl, entity, idx);
		// A missing or dead victim costs one tick: the index moves on and the next slot is tried
		// on the next call.
		if (target == null || !target.m_6084_()) {
			entity.getPersistentData().m_128347_(TAG_CHAIN_IDX, idx + 1);
			return;
		}
		Vec3 to = new Vec3(target.m_20185_() - entity.m_20185_(), 0, target.m_20189_() - entity.m_20189_());
		double dist = to.m_82553_();
		// The chain uses a wider 2-block reach and faster steps than the single-mark dash.
		if (dist > 2.0D) {
			// dash to the current victim
			Vec3 dash = to.m_82541_().m_82490_(Math.min(2.2D, dist * 0.6D));
			entity.m_20256_(entity.m_20184_().m_82520_(dash.f_82479_, 0.02D, dash.f_82481_));
			entity.f_19864_ = true;
			entity.f_19789_ = 0F;
			sl.m_8767_(ParticleTypes.f_123796_, entity.m_20185_(), entity.m_20186_() + 0.4D, entity.m_20189_(), 2, 0.3D, 0.2D, 0.3D, 0.0D);
			KusakabeSkillsUtil.spawnAfterimage(sl, entity, new Vec3(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
			return;
		}
		// Each chained cut deals the same damage as the finishing slash, computed on the tick of
		// the hit.
		float dmg = (SkillAnim.baseDamageSnap(entity) + 18.0F) * (float) SkillAnim.power(entity);
		float faceYaw = entity.m_146908_();
		if (to.m_82556_() > 0.01D)
			faceYaw = SlashArcEntity.facingYaw(to.m_82541_());
		strikeVictim(sl, entity, target, dmg, faceYaw);
		KusakabeSkillsUtil.spawnAfterimage(sl, entity, new Vec3(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
		SkillAnim.playFinisher(sl, entity, "slash.horizon");
		sl.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
				ModSounds.YUTA_KATANA_SLASH.get(), SoundSource.PLAYERS, 1.2f, 1.0f);
		// The index advances after each cut, so a victim is cut once and the next call goes for
		// the next slot.
		entity.getPersistentData().m_128347_(TAG_CHAIN_IDX, idx + 1);
		if (idx + 1 >= count) {
			finish(caster);
		}
	}

	/**
	 * Returns null for an empty slot, a malformed UUID string, or an entity that is not living or
	 * cannot be found.
	 */
	private static LivingEntity resolveChain(ServerLevel sl, Entity caster, int idx) {
		try {
			// Cleared slots hold an empty string, which this check turns into null before UUID
			// parsing.
			String s = caster.getPersistentData().m_128461_(TAG_CHAIN_PREFIX + idx);
			if (s == null || s.isEmpty())
				return null;
			Entity e = sl.m_8791_(UUID.fromString(s));
			return e instanceof LivingEntity le ? le : null;
		} catch (Exception ex) {
			return null;
		}
	}

	/** Damages one chained victim: bleed, push, cut effect and a crit spark. */
	private static void strikeVictim(ServerLevel sl, Entity caster, LivingEntity target, float dmg, float faceYaw) {
		// Clearing the target's invulnerability timer lets each cut in a quick chain deal damage.
		target.f_19802_ = 0;
		target.getPersistentData().m_128379_("attack_cool", true);
		target.getPersistentData().m_128347_("attack_cool_time", 0);
		Holder.Reference<DamageType> holder = sl.m_9598_().m_6632_(Registries.f_268580_)
				.flatMap(r -> r.m_203636_(ResourceKey.m_135785_(Registries.f_268580_,
						new ResourceLocation("jujutsu_kaisen:slash_1"))))
				.orElse(null);
		DamageSource src = holder != null ? new DamageSource(holder, caster)
				: sl.m_269111_().m_269333_((LivingEntity) caster);
		target.m_6469_(src, dmg);
		KusakabeSkillsUtil.applyBleed(sl, caster, target);
		Vec3 push = new Vec3(target.m_20185_() - caster.m_20185_(), 0, target.m_20189_() - caster.m_20189_());
		// Skips the push when the victim overlaps the caster, since that leaves no direction to
		// push along.
		if (push.m_82556_() > 0.01D) {
			push = push.m_82541_().m_82490_(1.4D);
			target.m_20256_(target.m_20184_().m_82520_(push.f_82479_, 0.35D, push.f_82481_));
			target.f_19864_ = true;
		}
		float[] tilts = { 38F, 48F, -42F };
		float tilt = tilts[(int) (Math.random() * tilts.length)];
		double tx = target.m_20185_(), ty = target.m_20186_() + 1.0D, tz = target.m_20189_();
		if (Math.random() < 0.5D) {
			// Chain cuts use a fixed radius of 10 in place of the range-based radius of the
			// finishing slash.
			KusakabeSkillsUtil.crossCut(sl, tx, ty, tz, faceYaw, 10f, 34, 185F, tilt);
		} else {
			KusakabeSkillsUtil.needleCut(sl, tx, ty, tz, faceYaw, 10f, 34, 185F, tilt);
		}
		sl.m_8767_(ParticleTypes.f_123747_, tx, ty, tz, 1, 0, 0, 0, 0);
	}

	/**
	 * Returns the closest valid foe to from, within range of it, that is neither the caster nor
	 * from and is not in exclude.
	 */
	private static LivingEntity nextFoe(ServerLevel sl, Entity caster, LivingEntity from, Set<String> exclude,
			double range) {
		Vec3 c = new Vec3(from.m_20185_(), from.m_20186_(), from.m_20189_());
		LivingEntity best = null;
		// Only squared distances below range² + 1 are kept, which also drops the box corners.
		// Example: range 9 gives 82, about 9.06 blocks.
		double bestD = range * range + 1.0D;
		for (Entity e : caster.m_9236_().m_6443_(Entity.class, new AABB(c, c).m_82400_(range), x -> true)) {
			if (e instanceof LivingEntity le && e != caster && e != from && le.m_6084_()
					&& !KusakabeSkillsUtil.isAfterimage(e)
					&& !(le instanceof Player p && (p.m_7500_() || p.m_5833_()))
					&& !le.m_7307_(caster) && !exclude.contains(le.m_20149_())) {
				double d = from.m_20280_(le);
				if (d < bestD) {
					bestD = d;
					best = le;
				}
			}
		}
		return best;
	}

	/**
	 * Shared end of every finishing path; it clears the state first, then drops two effects and
	 * starts the cooldown.
	 */
	private static void finish(LivingEntity le) {
		stop(le);
		le.m_21195_(MobEffects.f_19606_);
		le.m_21195_(MobEffects.f_19597_);
		// Cursed technique cooldown, skipped in creative.
		if (!SkillAnim.isCreative(le)) {
			// 120 ticks of cursed technique cooldown, added after stop so that the reset in stop
			// does not touch it.
			le.m_7292_(new MobEffectInstance(
					JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(),
					120, 0, false, false));
		}
	}

	/** Target along the caster's look within range. */
	private static LivingEntity lookMark(LevelAccessor world, Entity caster, double range) {
		// Delegates aiming to another skill's target helper, with this cast's range.
		return UraumeIceSpearProcedure.aimTarget(world, caster, range, 30.0D);
	}

	/** Fallback mark: closest valid foe in range, not the caster. */
	private static LivingEntity closestFoe(LevelAccessor world, Entity caster, double range) {
		// Same filter and squared-distance bound as nextFoe, measured from the caster, so only
		// foes within about range blocks count.
		Vec3 c = new Vec3(caster.m_20185_(), caster.m_20186_(), caster.m_20189_());
		LivingEntity best = null;
		double bestD = range * range + 1.0D;
		for (Entity e : world.m_6443_(Entity.class, new AABB(c, c).m_82400_(range), x -> true)) {
			if (e instanceof LivingEntity le && e != caster && le.m_6084_()
					&& !KusakabeSkillsUtil.isAfterimage(e)
					&& !(le instanceof Player p && (p.m_7500_() || p.m_5833_()))
					&& !le.m_7307_(caster)) {
				double d = caster.m_20280_(le);
				if (d < bestD) {
					bestD = d;
					best = le;
				}
			}
		}
		return best;
	}

	/** Resolves the marked victim by UUID; null if gone. */
	private static LivingEntity resolveMark(ServerLevel sl, Entity caster) {
		try {
			String s = caster.getPersistentData().m_128461_("kusakabe_batto_mark");
			if (s == null || s.isEmpty())
				return null;
			Entity e = sl.m_8791_(UUID.fromString(s));
			return e instanceof LivingEntity le ? le : null;
		} catch (Exception ex) {
			return null;
		}
	}

	/**
	 * Package-level reset that execute calls for a dead caster and finish calls at the end of each
	 * cast.
	 */
	static void stop(Entity entity) {
		if (entity == null)
			return;
		// The katana is taken back before the data is cleared, and only living entities can hold
		// it.
		if (entity instanceof LivingEntity le)
			KusakabeSkillsUtil.takeTempKatana(le);
		entity.getPersistentData().m_128347_(TAG_ACTIVE, 0);
		entity.getPersistentData().m_128347_(TAG_TICK, 0);
		entity.getPersistentData().m_128347_(TAG_DASHED, 0);
		entity.getPersistentData().m_128347_(TAG_RANGE, 0);
		entity.getPersistentData().m_128347_(TAG_CHAINING, 0);
		entity.getPersistentData().m_128347_(TAG_CHAIN_COUNT, 0);
		entity.getPersistentData().m_128347_(TAG_CHAIN_IDX, 0);
		// Writing empty strings makes resolveChain and resolveMark return null for these slots on
		// any later cast.
		entity.getPersistentData().m_128359_(TAG_CHAIN_PREFIX + "0", "");
		entity.getPersistentData().m_128359_(TAG_CHAIN_PREFIX + "1", "");
		entity.getPersistentData().m_128359_(TAG_CHAIN_PREFIX + "2", "");
		entity.getPersistentData().m_128359_("kusakabe_batto_mark", "");
		SkillAnim.stopAfterFinisher(entity, 8);
		SkillAnim.resetSkillState(entity);
	}
}
