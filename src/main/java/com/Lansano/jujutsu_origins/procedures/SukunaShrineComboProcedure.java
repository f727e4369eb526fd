/*
 * Runs a multi-stage server-side melee combo for a living caster as a state machine kept entirely
 * in the caster's persistent NBT under sukuna_combo_* keys. Each call to execute either starts the
 * combo or advances it by at most one step per game tick, dispatching on the stored mode: a
 * forward punch rush until a foe comes within range, a wait then a teleport kick that launches the
 * foe, an airborne hold with a repeating slash barrage, a teleport beside the foe and a downward
 * spike, a chase while the foe falls, then a short recovery. The struck foe is remembered only by
 * its entity id, and each stage's timing is measured from the game time in sukuna_combo_hitAt,
 * which every stage transition rewrites. end clears this state and applies the cooldown, whether
 * it is reached by finishing, by losing the target, by the rush timing out, or through forceEnd.
 */
package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.handler.BleedHandler;
import com.Lansano.jujutsu_origins.init.ModParticles;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Consumer;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.mcreator.jujutsukaisen.entity.Dismantleentity2Entity;
import net.mcreator.jujutsukaisen.entity.Sukuna1Entity;
import net.mcreator.jujutsukaisen.entity.Sukuna2Entity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.SetupAnimationsProcedure;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.Connection;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * All members are static and the per-caster state lives in each caster's persistent data, so
 * several casters can each run their own combo at the same time.
 */
public class SukunaShrineComboProcedure {

	/**
	 * Durations below are counted in game ticks, and damage amounts are passed straight to the
	 * damage calls; PUNCH_WINDOW is how many rush ticks may pass without a foe before the combo
	 * gives up.
	 */
	private static final int    PUNCH_WINDOW        = 40;
	private static final int    PUNCH_RESWING_EVERY = 12;
	/**
	 * Ticks the caster stands still after the punch before teleporting for the kick, compared
	 * against now minus hitAt in tickBehind.
	 */
	private static final int    BEHIND_DELAY        = 16;     
	private static final int    KICK_RISE_TICKS     = 22;
	private static final int    AIR_HOLD_TICKS      = 60;
	private static final int    BARRAGE_FIRST_AT    = 12;
	private static final int    BARRAGE_EVERY       = 3;
	private static final float  BARRAGE_DMG         = 10F;
	private static final int    BLITZ_HOVER         = 14;
	/**
	 * Fallback limit on tickSlam's counter: if the falling target has not landed after this many
	 * slam ticks, the impact fires anyway.
	 */
	private static final int    SLAM_MAX_TICKS      = 80;     
	private static final int    OUT_TICKS           = 14;
	private static final float  PUNCH_DMG           = 6F;
	private static final float  KICKUP_DMG          = 8F;
	private static final float  SPIKE_DMG           = 14F;
	private static final float  SLAM_HIT_DMG        = 30F;
	private static final float  SLAM_AOE_DMG        = 15F;
	private static final double SLAM_RADIUS         = 4.0;
	/**
	 * Reach of the foe search in tickPunch, used both as the half-size of the search box and as
	 * the strict distance limit inside nearestFoe.
	 */
	private static final double PUNCH_RANGE         = 3.0;
	private static final double PUNCH_STEP          = 0.9;
	private static final double KNOCKBACK           = 3.5;
	/**
	 * Largest yaw change faceToward applies per call, so facing swings toward a target over
	 * several ticks instead of snapping.
	 */
	private static final float  MAX_TURN_DEG        = 35F;

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		// Calls with a null entity or a world that is not a ServerLevel return at once; the next
		// guard also requires a LivingEntity, because later stages cast the caster to LivingEntity
		// to build damage sources.
		if (entity == null || !entity.m_6084_() || !(world instanceof ServerLevel sl))
			return;
		if (entity.m_9236_().m_5776_() || !(entity instanceof LivingEntity))
			return;

		boolean active = entity.getPersistentData().m_128471_("sukuna_combo_active");
		// The first call only initialises state and plays the opening swing; the rush itself
		// starts on the next call.
		if (!active) {
			start(sl, entity);
			return;
		}

		// run at most once per game tick
		long now = sl.m_46467_();
		if (entity.getPersistentData().m_128454_("sukuna_combo_lastTick") == now)
			return;
		// Storing the tick before dispatching means a repeat call within the same game tick
		// returns above, so counters such as sukuna_combo_tick advance by exactly one per game
		// tick.
		entity.getPersistentData().m_128356_("sukuna_combo_lastTick", now);

		// 0 punch rush, 1 kick up, 2 air dismantle, 3 blitz above, 4 slam down, 5 recovery
		int mode = entity.getPersistentData().m_128451_("sukuna_combo_mode");
		// Any stored mode outside 0 to 4 falls through to the recovery stage.
		if (mode == 0)
			tickPunch(sl, entity);
		else if (mode == 1)
			tickBehind(sl, entity);
		else if (mode == 2)
			tickAirDismantle(sl, entity);
		else if (mode == 3)
			tickBlitzUp(sl, entity);
		else if (mode == 4)
			tickSlam(sl, entity);
		else
			tickOut(sl, entity);

		// Players are animated only through playAnim packets; non-player casters also get a walk
		// or idle animation chosen from their current speed.
		if (!(entity instanceof Player))
			npcAnim(entity);
	}
	/**
	 * A missing key reads as false, so an entity that never started the combo, or whose combo was
	 * ended, reports inactive.
	 */
	public static boolean isActive(Entity entity) {
		return entity != null && entity.getPersistentData().m_128471_("sukuna_combo_active");
	}

	/**
	 * Resets counters, flags and the start time, then stores the caster's horizontal facing as a
	 * unit vector in dx and dz; a caster looking nearly straight up or down (squared horizontal
	 * length below 0.01) falls back to +Z so the rush always has a direction.
	 */
	private static void start(ServerLevel sl, Entity entity) {
		CompoundTag pd = entity.getPersistentData();
		pd.m_128379_("sukuna_combo_active", true);
		pd.m_128405_("sukuna_combo_mode", 0);
		pd.m_128347_("sukuna_combo_tick", 0);
		pd.m_128356_("sukuna_combo_wall", sl.m_46467_());
		pd.m_128379_("sukuna_combo_kicked", false);
		pd.m_128379_("sukuna_combo_blitz_tp", false);

		Vec3 flat = entity.m_20154_().m_82542_(1, 0, 1);
		if (flat.m_82556_() < 0.01) flat = new Vec3(0, 0, 1);
		flat = flat.m_82541_();
		pd.m_128347_("sukuna_combo_dx", flat.f_82479_);
		pd.m_128347_("sukuna_combo_dz", flat.f_82481_);

		// Grants the damage-boost effect for 260 ticks at amplifier 10; end removes it, so it only
		// runs its full length if end is never reached.
		if (entity instanceof LivingEntity le) {
			le.m_7292_(new MobEffectInstance(
					JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get(),
					260, 10, false, false
			));
			le.f_19802_ = 4;
		}
		if (entity instanceof LivingEntity sw)
			sw.m_21011_(InteractionHand.MAIN_HAND, true);
		playAnim(sl, entity, "punch.right");
	}

	/**
	 * Mode 0: each tick pushes the caster forward, keeps it facing the rush direction, re-swings
	 * on a schedule and looks for a foe, ending the combo if the window runs out first.
	 */
	private static void tickPunch(ServerLevel sl, Entity entity) {
		CompoundTag pd = entity.getPersistentData();
		// The counter is stored as a double but compared through int casts; start sets it to 0, so
		// the first rush tick is 1.
		double tick = pd.m_128459_("sukuna_combo_tick") + 1;
		pd.m_128347_("sukuna_combo_tick", tick);

		Vec3 look = entity.m_20154_().m_82542_(1, 0, 1);
		if (look.m_82556_() >= 0.01) {
			look = look.m_82541_();
			pd.m_128347_("sukuna_combo_dx", look.f_82479_);
			pd.m_128347_("sukuna_combo_dz", look.f_82481_);
		}
		Vec3 dir = new Vec3(pd.m_128459_("sukuna_combo_dx"), 0, pd.m_128459_("sukuna_combo_dz"));
		if (dir.m_82556_() < 0.01) dir = new Vec3(0, 0, 1);
		dir = dir.m_82541_();

		// The velocity is moved toward 0.9 blocks per tick along the rush direction with factor
		// 0.35 while vertical speed is damped to 30%; if that call throws, the target velocity is
		// applied directly.
		Vec3 cur = entity.m_20184_();
		Vec3 want = new Vec3(dir.f_82479_ * PUNCH_STEP, cur.f_82480_ * 0.3, dir.f_82481_ * PUNCH_STEP);
		try {
			entity.m_20256_(cur.m_165921_(want, 0.35));
		} catch (Exception e) {
			entity.m_20256_(want);
		}
		entity.f_19864_ = true;
		entity.f_19812_ = true;
		entity.f_19789_ = 0;
		face(entity, dir);
		if ((int) tick % 2 == 0) lockCamera(entity);

		// Re-swings every 12 ticks and alternates sides: tick 12 gives 12/12 = 1, odd, so
		// punch.right; tick 24 gives 2, even, so punch.left.
		if ((int) tick % PUNCH_RESWING_EVERY == 0) {
			if (entity instanceof LivingEntity sw) sw.m_21011_(InteractionHand.MAIN_HAND, true);
			playAnim(sl, entity, (((int) (tick / PUNCH_RESWING_EVERY)) % 2 == 0) ? "punch.left" : "punch.right");
		}
		// Hit detection runs before the timeout check, so a foe found on tick 40 still connects,
		// and the return skips the timeout after a hit.
		LivingEntity foe = nearestFoe(sl, entity, entity.m_20182_(), PUNCH_RANGE);
		if (foe != null) {
			punchHit(sl, entity, foe, dir);
			return;
		}
		// With no foe found by tick 40 the combo ends unfinished with a 20-tick cooldown.
		if (tick >= PUNCH_WINDOW)
			end(sl, entity, false, 20);
	}

	/**
	 * Lands the opening punch: the caster stops, the foe takes PUNCH_DMG and is knocked away, and
	 * the combo switches to mode 1 with the foe's id and the current game time recorded for
	 * tickBehind.
	 */
	private static void punchHit(ServerLevel sl, Entity entity, LivingEntity target, Vec3 dir) {
		face(entity, target);
		entity.m_20256_(Vec3.f_82478_);
		entity.f_19864_ = true;
		target.f_19802_ = 0;

		target.m_6469_(sl.m_269111_().m_269333_((LivingEntity) entity), PUNCH_DMG);

		if (entity instanceof LivingEntity sw) sw.m_21011_(InteractionHand.MAIN_HAND, true);
		playAnim(sl, entity, "punch.left");

		// Knockback points from caster to foe on the horizontal plane, scaled to 3.5, with a fixed
		// 0.9 upward; example: caster at x 0 and foe at x 2 on the same z give (3.5, 0.9, 0). If
		// the two overlap horizontally the rush direction is used, so normalising never sees a
		// near-zero vector.
		Vec3 kb = target.m_20182_().m_82546_(entity.m_20182_()).m_82542_(1, 0, 1);
		if (kb.m_82556_() < 0.01) kb = dir;
		kb = kb.m_82541_().m_82490_(KNOCKBACK);
		target.m_20256_(new Vec3(kb.f_82479_, 0.9, kb.f_82481_));
		target.f_19864_ = true;
		target.f_19812_ = true;
		// A 60-tick effect and a 60-tick stun hold the foe until the kick, which comes
		// BEHIND_DELAY (16) ticks later.
		target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 60, 1, false, false));
		stun(target, 60);
		double cy = target.m_20186_() + target.m_20206_() * 0.6;
		jjk(sl, JujutsuKaisenModParticleTypes.HIT_PARTICLE_2.get(), target.m_20185_(), cy, target.m_20189_(), 8, 0.4, 0.4, 0.4, 0.08);
		jjk(sl, ModParticles.BLOOD_DROP.get(), target.m_20185_(), cy, target.m_20189_(), 6, 0.3, 0.3, 0.3, 0.05);
		playSound(sl, target.m_20183_(), "jujutsu_kaisen:punch_level2", 1.4F, 0.9F);

		CompoundTag pd = entity.getPersistentData();
		pd.m_128405_("sukuna_combo_mode", 1);
		pd.m_128405_("sukuna_combo_tid", target.m_19879_());
		pd.m_128356_("sukuna_combo_hitAt", sl.m_46467_());
	}

	/**
	 * Mode 1 has two halves split by the kicked flag: first the caster waits BEHIND_DELAY ticks in
	 * place, then calls kickUp once and restarts the timer; then it holds in place for
	 * KICK_RISE_TICKS while the foe rises, sets technique charge to 100 and moves to the air
	 * stage.
	 */
	private static void tickBehind(ServerLevel sl, Entity entity) {
		CompoundTag pd = entity.getPersistentData();
		long now = sl.m_46467_();
		Entity te = sl.m_6815_(pd.m_128451_("sukuna_combo_tid"));
		// If the stored id no longer resolves to a living target, for example because the punch
		// killed it, the combo ends with a 25-tick cooldown.
		if (!(te instanceof LivingEntity target) || !target.m_6084_()) {
			end(sl, entity, false, 25);
			return;
		}

		if (!pd.m_128471_("sukuna_combo_kicked")) {
			if (now - pd.m_128454_("sukuna_combo_hitAt") < BEHIND_DELAY) {
				entity.m_20256_(Vec3.f_82478_);
				entity.f_19864_ = true;
				face(entity, target);
				if (now % 2 == 0) lockCamera(entity);
				return;
			}
			kickUp(sl, entity, target);
			pd.m_128379_("sukuna_combo_kicked", true);
			pd.m_128356_("sukuna_combo_hitAt", now);
			return;
		}

		entity.m_20256_(Vec3.f_82478_);
		entity.f_19864_ = true;
		entity.f_19789_ = 0;
		face(entity, target);
		if (now % 2 == 0) lockCamera(entity);
		// Example: kicked at game time 1000, this returns through time 1021, and the transition
		// happens at 1022.
		if (now - pd.m_128454_("sukuna_combo_hitAt") < KICK_RISE_TICKS)
			return;
		if (entity instanceof LivingEntity le) {
			AttributeInstance charge = le.m_21051_(JujutsuKaisenModAttributes.TECHINQUECHARGE.get());
			if (charge != null) charge.m_22100_(100D);
			le.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 80, 5, false, false));
		}
		playAnim(sl, entity, "dismantle_3");
		pd.m_128405_("sukuna_combo_mode", 2);
		// Restarting hitAt here makes tickAirDismantle's held count start at 1 on the next tick,
		// which its barrage schedule counts from.
		pd.m_128356_("sukuna_combo_hitAt", now);   
		pd.m_128405_("sukuna_combo_barrage", 0);
	}

	/**
	 * Teleports the caster 1.7 blocks past the foe along the caster-to-foe line, onto the foe's
	 * far side, at the caster's own height; example: caster at x 0 and foe at x 3 on the same z
	 * give direction (1, 0, 0) and a landing spot at x 4.7.
	 */
	private static void kickUp(ServerLevel sl, Entity entity, LivingEntity target) {
		Vec3 dir = target.m_20182_().m_82546_(entity.m_20182_()).m_82542_(1, 0, 1);
		if (dir.m_82556_() < 0.01) dir = entity.m_20154_().m_82542_(1, 0, 1);
		dir = dir.m_82541_();
		Vec3 behind = target.m_20182_().m_82549_(dir.m_82490_(1.7));
		safeTeleport(sl, entity, behind.f_82479_, entity.m_20186_(), behind.f_82481_);
		face(entity, target);
		lockCamera(entity);
		jjk(sl, JujutsuKaisenModParticleTypes.SMOKEMIDDLEPARTICLE.get(), behind.f_82479_, entity.m_20186_() + 1, behind.f_82481_, 8, 0.3, 0.5, 0.3, 0.04);
		playSound(sl, entity.m_20183_(), "jujutsu_kaisen:slash_sound_3", 0.9F, 0.7F);

		target.f_19802_ = 0;
		target.m_6469_(sl.m_269111_().m_269333_((LivingEntity) entity), KICKUP_DMG);
		// Launches the foe at 1.5 upward with 20% of its horizontal speed; tickBehind then waits
		// 22 ticks for the rise.
		target.m_20256_(new Vec3(target.m_20184_().f_82479_ * 0.2, 1.5, target.m_20184_().f_82481_ * 0.2));
		target.f_19864_ = true;
		target.f_19812_ = true;
		target.f_19789_ = 0;
		if (entity instanceof LivingEntity sw) sw.m_21011_(InteractionHand.MAIN_HAND, true);
		playAnim(sl, entity, "kick.right");
		playSound(sl, target.m_20183_(), "jujutsu_kaisen:punch_level2", 1.1F, 1.1F);
		stun(target, 80);
		jjk(sl, JujutsuKaisenModParticleTypes.HIT_PARTICLE_2.get(), target.m_20185_(), target.m_20186_() + 0.6, target.m_20189_(), 6, 0.3, 0.3, 0.3, 0.06);
	}

	/**
	 * Mode 2 pins the foe in the air for AIR_HOLD_TICKS: each tick it nearly zeroes the foe's
	 * motion, refreshes short effects, keeps the caster hovering and facing it, and fires
	 * barrageHit on a fixed schedule.
	 */
	private static void tickAirDismantle(ServerLevel sl, Entity entity) {
		CompoundTag pd = entity.getPersistentData();
		long now = sl.m_46467_();
		long held = now - pd.m_128454_("sukuna_combo_hitAt");   

		Entity te = sl.m_6815_(pd.m_128451_("sukuna_combo_tid"));
		LivingEntity target = (te instanceof LivingEntity tl && tl.m_6084_()) ? tl : null;

		if (target == null) {
			end(sl, entity, false, 25);
			return;
		}

		// The flag set here on the foe is set back to false when this stage finishes and again in
		// end.
		try { target.m_20242_(true); } catch (Exception ignored) {}
		target.m_20256_(new Vec3(target.m_20184_().f_82479_ * 0.05, 0, target.m_20184_().f_82481_ * 0.05));
		target.f_19864_ = true;
		target.f_19789_ = 0;
		target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 3, false, false));
		target.m_7292_(new MobEffectInstance(MobEffects.f_19613_, 60, 0, false, false));
		// The 40-tick stun is re-applied at held 20, 40 and 60, so it does not lapse during the
		// hold.
		if (held % 20 == 0) stun(target, 40);

		entity.m_20256_(new Vec3(0, entity.m_20184_().f_82480_ * 0.1, 0));
		entity.f_19864_ = true;
		entity.f_19789_ = 0;
		face(entity, target);
		if (held % 2 == 0) lockCamera(entity);

		// held must equal 30 exactly, so this replay depends on execute running on every tick.
		if (held == 30) playAnim(sl, entity, "dismantle_3");

		// Hits land at held 12, 15, 18 and on up to 60, since 60 minus 12 is divisible by 3: 17
		// hits of 10 before the stage ends, each counted in sukuna_combo_barrage.
		if (held >= BARRAGE_FIRST_AT && (held - BARRAGE_FIRST_AT) % BARRAGE_EVERY == 0) {
			barrageHit(sl, entity, target);
			pd.m_128405_("sukuna_combo_barrage", pd.m_128451_("sukuna_combo_barrage") + 1);
			if (entity instanceof LivingEntity sw)
				sw.m_21011_(InteractionHand.MAIN_HAND, true);
		}
		// At held 60 the foe's flag is cleared, technique charge drops to 0, and mode 3 starts
		// with a fresh hitAt.
		if (held >= AIR_HOLD_TICKS) {
			try { target.m_20242_(false); } catch (Exception ignored) {}
			if (entity instanceof LivingEntity le) {
				AttributeInstance charge = le.m_21051_(JujutsuKaisenModAttributes.TECHINQUECHARGE.get());
				if (charge != null) charge.m_22100_(0D);
			}
			pd.m_128405_("sukuna_combo_mode", 3);
			pd.m_128356_("sukuna_combo_hitAt", now);
		}
	}

	/**
	 * Damages every eligible living entity near the foe's mid-height, the foe included, then
	 * spawns one dismantle entity at that point along with sounds and particles.
	 */
	private static void barrageHit(ServerLevel sl, Entity owner, LivingEntity target) {
		double X = target.m_20185_();
		double Y = target.m_20186_() + target.m_20206_() * 0.5;
		double Z = target.m_20189_();

		// The box is a 6-block cube around the point; the filter drops the owner, entities failing
		// m_6084_ and those m_7307_ matches against the owner, and players matching either Player
		// check below are skipped.
		for (LivingEntity e : sl.m_6443_(LivingEntity.class, new AABB(new Vec3(X, Y, Z), new Vec3(X, Y, Z)).m_82400_(3D),
				e2 -> e2 != owner && e2.m_6084_() && !e2.m_7307_(owner))) {
			if (e instanceof Player p && (p.m_7500_() || p.m_5833_()))
				continue;

			try {
				e.m_7292_(new MobEffectInstance(
						JujutsuKaisenModMobEffects.SCREENSHAKEEFFECT.get(),
						10, 25, false, false
				));
			} catch (Exception ignored) {}
			if (!(e instanceof LivingEntity))
				continue;

			// The damage type is looked up under jujutsu_kaisen:dismantle with the owner as the
			// source entity; each victim also gets a dismantle flag in its persistent data and 300
			// ticks of bleed.
			DamageSource ds = new DamageSource(
					sl.m_9598_().m_175515_(Registries.f_268580_).m_246971_(
							ResourceKey.m_135785_(Registries.f_268580_,
									new ResourceLocation("jujutsu_kaisen:dismantle"))),
					owner
			);
			e.f_19802_ = 0;
			e.m_6469_(ds, BARRAGE_DMG);
			e.getPersistentData().m_128379_("dismantle", true);

			try { BleedHandler.applyBleed(e, 300); } catch (Exception ignored) {}
		}

		// The spawned entity sits at the block containing the point, carries the owner's UUID
		// string under UUID, and copies the owner's rotation.
		Entity entityinstance = ((EntityType) JujutsuKaisenModEntities.DISMANTLEENTITY_2.get())
				.m_262451_(sl, null, (Consumer) null, BlockPos.m_274561_(X, Y, Z),
						MobSpawnType.MOB_SUMMONED, false, false);
		if (entityinstance != null) {
			entityinstance.m_146922_(sl.m_213780_().m_188501_() * 360f);
			entityinstance.getPersistentData().m_128359_("UUID", owner.m_20149_());
			entityinstance.m_146922_(owner.m_146908_());
			entityinstance.m_146926_(owner.m_146909_());
			if (entityinstance instanceof Dismantleentity2Entity de2) {
				AttributeInstance scaleAttr = de2.m_21051_(JujutsuKaisenModAttributes.SCALL.get());
				if (scaleAttr != null) scaleAttr.m_22100_(4D);
				// Scale is set to 4, and one of nine angles is picked at random and used both for
				// the YAW attribute and the animation name; for example 45 gives yaw45.
				int[] yaws = {1, 30, 45, 60, 90, 120, 135, 150, 180};
				int yaw = yaws[sl.m_213780_().m_188503_(yaws.length)];
				AttributeInstance yawAttr = de2.m_21051_(JujutsuKaisenModAttributes.YAW.get());
				if (yawAttr != null) yawAttr.m_22100_((double) yaw);
				de2.setAnimation("yaw" + yaw);
			}
			sl.m_7967_(entityinstance);
		}

		playSound(sl, BlockPos.m_274561_(X, Y, Z), "jujutsu_kaisen:clave", 2F, 1F);
		playSound(sl, BlockPos.m_274561_(X, Y, Z), "jujutsu_kaisen:slash_sound_1", 2F, 1F);
		jjk(sl, JujutsuKaisenModParticleTypes.CLAVE_PARTICLE.get(), X, Y, Z, 6, 0.5, 0.5, 0.5, 0.08);
		jjk(sl, JujutsuKaisenModParticleTypes.HIT_PARTICLE_2.get(), X, Y, Z, 4, 0.4, 0.4, 0.4, 0.06);
	}

	/**
	 * Mode 3 teleports the caster once, guarded by blitz_tp, then holds both caster and foe still
	 * each tick until BLITZ_HOVER ticks after hitAt, when the spike kick lands and mode 4 begins.
	 */
	private static void tickBlitzUp(ServerLevel sl, Entity entity) {
		CompoundTag pd = entity.getPersistentData();
		long now = sl.m_46467_();
		long hover = now - pd.m_128454_("sukuna_combo_hitAt");

		Entity te = sl.m_6815_(pd.m_128451_("sukuna_combo_tid"));
		LivingEntity target = (te instanceof LivingEntity tl && tl.m_6084_()) ? tl : null;
		if (target == null) {
			end(sl, entity, false, 25);
			return;
		}

		if (!pd.m_128471_("sukuna_combo_blitz_tp")) {
			Vec3 tp = target.m_20182_();
			// The arrival is 1.5 blocks from the foe on the caster's side and 0.5 higher; example:
			// foe at (10, 70, 0) and caster at (10, 65, 4) give side (0, 0, 1) and arrival (10,
			// 70.5, 1.5). A caster directly below or above falls back to +Z.
			Vec3 side = entity.m_20182_().m_82546_(tp).m_82542_(1, 0, 1);
			if (side.m_82556_() < 0.01) side = new Vec3(0, 0, 1);
			side = side.m_82541_();
			jjk(sl, JujutsuKaisenModParticleTypes.SMOKEMIDDLEPARTICLE.get(), entity.m_20185_(), entity.m_20186_() + 1, entity.m_20189_(), 6, 0.3, 0.4, 0.3, 0.04);
			Vec3 arrival = tp.m_82549_(side.m_82490_(1.5)).m_82520_(0, 0.5, 0);
			safeTeleport(sl, entity, arrival.f_82479_, arrival.f_82480_, arrival.f_82481_);
			try { entity.m_20242_(true); } catch (Exception ignored) {}
			entity.m_20256_(Vec3.f_82478_);
			entity.f_19864_ = true;
			entity.f_19789_ = 0;
			face(entity, target);
			lockCamera(entity);
			pd.m_128379_("sukuna_combo_blitz_tp", true);
			stun(target, 30);
			playAnim(sl, entity, "rush_projection");
			playSound(sl, entity.m_20183_(), "jujutsu_kaisen:slash_sound_3", 1F, 1F);
			jjk(sl, JujutsuKaisenModParticleTypes.SMOKEMIDDLEPARTICLE.get(), arrival.f_82479_, arrival.f_82480_ + 1, arrival.f_82481_, 6, 0.3, 0.4, 0.3, 0.04);
		}

		try { target.m_20242_(true); } catch (Exception ignored) {}
		target.m_20256_(Vec3.f_82478_);
		target.f_19864_ = true;
		target.f_19789_ = 0;
		entity.m_20256_(Vec3.f_82478_);
		entity.f_19864_ = true;
		entity.f_19789_ = 0;
		face(entity, target);
		if (hover % 2 == 0) lockCamera(entity);

		if (hover >= BLITZ_HOVER) {
			try { target.m_20242_(false); } catch (Exception ignored) {}
			try { entity.m_20242_(false); } catch (Exception ignored) {}
			target.f_19802_ = 0;
			target.m_6469_(sl.m_269111_().m_269333_((LivingEntity) entity), SPIKE_DMG);
			// Drives the foe down at 3 blocks per tick; tickSlam clamps this to -2.2 on its first
			// tick, and the tick reset makes SLAM_MAX_TICKS count from here.
			target.m_20256_(new Vec3(target.m_20184_().f_82479_ * 0.2, -3.0, target.m_20184_().f_82481_ * 0.2));
			target.f_19864_ = true;
			target.f_19812_ = true;
			stun(target, 100);
			if (entity instanceof LivingEntity sw) sw.m_21011_(InteractionHand.MAIN_HAND, true);
			playAnim(sl, entity, "kick.left");
			playSound(sl, target.m_20183_(), "jujutsu_kaisen:punch_level3", 1.3F, 0.9F);
			jjk(sl, JujutsuKaisenModParticleTypes.HIT_PARTICLE_2.get(), target.m_20185_(), target.m_20186_() + 1, target.m_20189_(), 8, 0.4, 0.4, 0.4, 0.08);
			jjk(sl, ModParticles.BLOOD_DROP.get(), target.m_20185_(), target.m_20186_() + 1, target.m_20189_(), 6, 0.3, 0.3, 0.3, 0.06);
			pd.m_128405_("sukuna_combo_mode", 4);
			pd.m_128356_("sukuna_combo_hitAt", now);
			pd.m_128347_("sukuna_combo_tick", 0);
		}
	}

	/**
	 * Mode 4: each tick pulls the falling foe down harder, breaks blocks around it, damages
	 * bystanders it passes, and steers the caster after it; the impact fires on ground contact or
	 * after 80 ticks.
	 */
	private static void tickSlam(ServerLevel sl, Entity entity) {
		CompoundTag pd = entity.getPersistentData();
		long now = sl.m_46467_();
		double tick = pd.m_128459_("sukuna_combo_tick") + 1;
		pd.m_128347_("sukuna_combo_tick", tick);

		Entity te = sl.m_6815_(pd.m_128451_("sukuna_combo_tid"));
		LivingEntity target = (te instanceof LivingEntity tl && tl.m_6084_()) ? tl : null;
		if (target == null) {
			end(sl, entity, false, 25);
			return;
		}

		if (tick > SLAM_MAX_TICKS) {
			slamImpact(sl, entity, target);
			return;
		}
		Vec3 v = target.m_20184_();
		// Vertical speed drops by 0.15 per tick but never below -2.2, and horizontal speed decays
		// to 60%; starting from -3.0, the first tick gives max(-3.15, -2.2) = -2.2.
		target.m_20256_(new Vec3(v.f_82479_ * 0.6, Math.max(v.f_82480_ - 0.15, -2.2), v.f_82481_ * 0.6));
		target.f_19864_ = true;
		target.f_19812_ = true;
		target.f_19789_ = 0;
		shredAround(sl, target.m_20182_(), 1.4);

		if (now % 4 == 0)
			jjk(sl, JujutsuKaisenModParticleTypes.SMOKEMIDDLEPARTICLE.get(), target.m_20185_(), target.m_20186_() + 0.8, target.m_20189_(), 3, 0.3, 0.3, 0.3, 0.04);

		// Bystanders within a 1.6 cube take 8 damage on every tick they are found, with f_19802_
		// zeroed first as before every hit in this class.
		for (LivingEntity e : sl.m_6443_(LivingEntity.class, new AABB(target.m_20182_(), target.m_20182_()).m_82400_(1.6),
				e1 -> e1 != entity && e1 != target && e1.m_6084_() && !e1.m_7307_(entity))) {
			if (e instanceof Player p && (p.m_7500_() || p.m_5833_()))
				continue;
			e.f_19802_ = 0;
			e.m_6469_(sl.m_269111_().m_269333_((LivingEntity) entity), 8F);
		}

		Vec3 toT = target.m_20182_().m_82546_(entity.m_20182_());
		if (toT.m_82556_() > 0.01) {
			Vec3 curV = entity.m_20184_();
			// The caster's velocity moves toward 1.4 blocks per tick aimed at the foe with factor
			// 0.3, so it follows the fall rather than teleporting.
			Vec3 wantV = toT.m_82541_().m_82490_(1.4);
			try {
				entity.m_20256_(curV.m_165921_(wantV, 0.3));
			} catch (Exception e) {
				entity.m_20256_(wantV);
			}
			entity.f_19864_ = true;
			entity.f_19812_ = true;
			face(entity, toT);
		}
		entity.f_19789_ = 0;

		// Either contact check ends the fall; when the 80-tick limit fires instead, the foe may
		// still be in the air.
		boolean landed = target.m_20096_() || target.f_19863_;
		if (landed) slamImpact(sl, entity, target);
	}

	/**
	 * Finishes the fall: breaks a wider sphere of blocks, deals SLAM_HIT_DMG and 400 ticks of
	 * bleed to the foe, hits everyone else nearby, stops the caster and switches to recovery.
	 */
	private static void slamImpact(ServerLevel sl, Entity entity, LivingEntity target) {
		Vec3 p = target.m_20182_();
		shredAround(sl, p, 2.6);

		target.f_19802_ = 0;
		target.m_6469_(sl.m_269111_().m_269333_((LivingEntity) entity), SLAM_HIT_DMG);
		target.m_20256_(Vec3.f_82478_);
		target.f_19864_ = true;

		try { BleedHandler.applyBleed(target, 400); } catch (Exception ignored) {}
		try { target.m_20242_(false); } catch (Exception ignored) {}

		jjk(sl, JujutsuKaisenModParticleTypes.FIREPARTICLE_1.get(), p.f_82479_, p.f_82480_ + 0.8, p.f_82481_, 14, 1.0, 0.8, 1.0, 0.1);
		jjk(sl, JujutsuKaisenModParticleTypes.SMOKEBIGPARTICLE.get(), p.f_82479_, p.f_82480_ + 0.6, p.f_82481_, 10, 1.2, 0.8, 1.2, 0.08);
		jjk(sl, JujutsuKaisenModParticleTypes.HIT_PARTICLE_2.get(), p.f_82479_, p.f_82480_ + 0.8, p.f_82481_, 8, 0.8, 0.5, 0.8, 0.08);
		jjk(sl, ModParticles.BLOOD_DROP.get(), p.f_82479_, p.f_82480_ + 0.8, p.f_82481_, 8, 0.6, 0.5, 0.6, 0.06);
		playSound(sl, target.m_20183_(), "jujutsu_kaisen:glass_hit", 1.4F, 0.8F);
		playSound(sl, target.m_20183_(), "jujutsu_kaisen:punch_level3", 1.2F, 0.8F);
		playSound(sl, target.m_20183_(), "jujutsu_kaisen:slash_hit_sound", 1.0F, 0.8F);

		// The search area is a cube of half-size 4, not a sphere, so corners about 6.9 blocks away
		// are included; victims are sorted nearest first before the 15-damage hits.
		List<LivingEntity> caught = sl.m_6443_(LivingEntity.class, new AABB(p, p).m_82400_(SLAM_RADIUS),
				e1 -> e1 != entity && e1 != target && e1.m_6084_() && !e1.m_7307_(entity));
		caught.sort(Comparator.comparingDouble(e1 -> e1.m_20238_(p)));

		for (LivingEntity e : caught) {
			e.f_19802_ = 0;
			e.m_6469_(sl.m_269111_().m_269333_((LivingEntity) entity), SLAM_AOE_DMG);
			// Each victim is pushed 1.4 horizontally away from the impact with 0.7 upward; one
			// directly above or below the centre takes the damage but gets no push.
			Vec3 kb = e.m_20182_().m_82546_(p).m_82542_(1, 0, 1);
			if (kb.m_82556_() > 0.01) {
				kb = kb.m_82541_().m_82490_(1.4);
				e.m_20256_(new Vec3(kb.f_82479_, 0.7, kb.f_82481_));
				e.f_19864_ = true;
				e.f_19812_ = true;
			}
		}
		entity.m_20256_(Vec3.f_82478_);
		entity.f_19864_ = true;
		entity.f_19789_ = 0;
		face(entity, target);
		if (entity instanceof LivingEntity le2) try { le2.m_6858_(false); } catch (Exception ignored) {}

		CompoundTag pd = entity.getPersistentData();
		pd.m_128405_("sukuna_combo_mode", 5);
		pd.m_128356_("sukuna_combo_hitAt", sl.m_46467_());
	}

	/**
	 * Breaks blocks, with no drops, inside a sphere of the given radius around center, skipping
	 * air, one specific block type, anything tagged jujutsu_kaisen:no_break_block and blocks whose
	 * m_60800_ value is below 0.
	 */
	private static void shredAround(ServerLevel sl, Vec3 center, double radius) {
		// only break blocks when the mob griefing rule allows it
		boolean grief;
		try {
			grief = sl.m_46469_().m_46207_(GameRules.f_46132_);
		} catch (Exception e) {
			// If reading the rule throws, blocks are broken as if it were allowed.
			grief = true;
		}
		if (!grief) return;

		// The loop covers a cube of ceil(radius) and the distance test trims it: radius 1.4 gives
		// r 2 and keeps squared offsets up to 1.96, the centre block and its six face neighbours;
		// radius 2.6 keeps squared offsets up to 6.76.
		int r = (int) Math.ceil(radius);
		for (int dx = -r; dx <= r; dx++)
			for (int dy = -r; dy <= r; dy++)
				for (int dz = -r; dz <= r; dz++) {
					if (dx * dx + dy * dy + dz * dz > radius * radius) continue;
					BlockPos bp = BlockPos.m_274561_(center.f_82479_ + dx, center.f_82480_ + dy, center.f_82481_ + dz);
					BlockState state = sl.m_8055_(bp);
					if (state.m_60795_() || state.m_60734_() == Blocks.f_50752_) continue;
					if (state.m_204336_(BlockTags.create(new ResourceLocation("jujutsu_kaisen:no_break_block")))) continue;
					if (state.m_60800_(sl, bp) < 0) continue;
					sl.m_46961_(bp, false);
				}
	}

	/**
	 * Mode 5 keeps the caster still and facing the foe while it lives, then ends as completed
	 * after OUT_TICKS; the 40 passed to end is not used, because completed runs get 120.
	 */
	private static void tickOut(ServerLevel sl, Entity entity) {
		CompoundTag pd = entity.getPersistentData();
		long now = sl.m_46467_();
		Entity te = sl.m_6815_(pd.m_128451_("sukuna_combo_tid"));
		entity.m_20256_(Vec3.f_82478_);
		entity.f_19864_ = true;
		entity.f_19789_ = 0;
		if (te instanceof LivingEntity target && target.m_6084_()) {
			face(entity, target);
		}
		if (now - pd.m_128454_("sukuna_combo_hitAt") >= OUT_TICKS) {
			end(sl, entity, true, 40);
		}
	}
	/**
	 * Lets outside code stop a running combo with a 25-tick cooldown; it does nothing when the
	 * combo flag is not set.
	 */
	public static void forceEnd(ServerLevel sl, Entity entity) {
		if (entity != null && isActive(entity)) end(sl, entity, false, 25);
	}

	/**
	 * Cleans up the combo: releases the stored target, resets the caster's technique attributes,
	 * removes the per-run keys, and applies CURSED_TECHNIQUECOOLTIME for 120 ticks when completed
	 * or for cooldown otherwise.
	 */
	private static void end(ServerLevel sl, Entity entity, boolean completed, int cooldown) {
		try {
			// The target cleanup is wrapped so that a missing target or a throwing call cannot
			// stop the rest of this method.
			if (entity.getPersistentData().m_128441_("sukuna_combo_tid")) {
				Entity te = sl.m_6815_(entity.getPersistentData().m_128451_("sukuna_combo_tid"));
				if (te instanceof LivingEntity tle) {
					try { tle.m_20242_(false); } catch (Exception ignored) {}
					try { tle.m_21195_(JujutsuKaisenModMobEffects.STUN.get()); } catch (Exception ignored) {}
				}
			}
		} catch (Exception ignored) {}
		if (entity instanceof LivingEntity le0) {
			AttributeInstance tnAttr = le0.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
			// The technique number is only reset when it holds 67; other values are left as they
			// are.
			if (tnAttr != null && tnAttr.m_22135_() == 67D)
				try { tnAttr.m_22100_(0D); } catch (Exception ignored) {}
			AttributeInstance charge = le0.m_21051_(JujutsuKaisenModAttributes.TECHINQUECHARGE.get());
			if (charge != null) try { charge.m_22100_(0D); } catch (Exception ignored) {}
		}

		// dx, dz and lastTick are kept; start rewrites dx and dz, and lastTick only affects calls
		// within a single tick.
		entity.getPersistentData().m_128379_("sukuna_combo_active", false);
		entity.getPersistentData().m_128405_("sukuna_combo_mode", 0);
		entity.getPersistentData().m_128347_("sukuna_combo_tick", 0);
		entity.getPersistentData().m_128473_("sukuna_combo_tid");
		entity.getPersistentData().m_128473_("sukuna_combo_hitAt");
		entity.getPersistentData().m_128473_("sukuna_combo_kicked");
		entity.getPersistentData().m_128473_("sukuna_combo_blitz_tp");
		entity.getPersistentData().m_128473_("sukuna_combo_barrage");
		npcAnimReset(entity);
		entity.m_20256_(Vec3.f_82478_);
		entity.f_19864_ = true;
		try { entity.m_20242_(false); } catch (Exception ignored) {}

		if (entity instanceof LivingEntity le) {
			try { le.m_6858_(false); } catch (Exception ignored) {}
			le.m_7292_(new MobEffectInstance(
					JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(),
					completed ? 120 : cooldown, 0, false, false
			));
			le.m_21195_(JujutsuKaisenModMobEffects.INCREASED_DAMAGEEFFECT.get());
			le.f_19789_ = 0;
		}
	}  

	/**
	 * Sends count particles of the given type around the point with the given spread on each axis
	 * and the given speed.
	 */
	private static void jjk(ServerLevel sl, SimpleParticleType type,
							double x, double y, double z, int count,
							double dx, double dy, double dz, double speed) {
		sl.m_8767_(type, x, y, z, count, dx, dy, dz, speed);
	}

	/**
	 * Applies STUN at amplifier 0 for the given ticks; any exception is swallowed, so a failed
	 * stun never interrupts a stage.
	 */
	static void stun(LivingEntity target, int ticks) {
		try {
			target.m_7292_(new MobEffectInstance(
					JujutsuKaisenModMobEffects.STUN.get(),
					ticks, 0, false, false
			));
		} catch (Exception ignored) {}
	}

	/**
	 * Only casters whose PLAYER_VARIABLES capability has camera_angle exactly 1 get the CAMERA
	 * effect; it lasts 4 ticks, so the refresh every second tick in the stages keeps it on without
	 * gaps.
	 */
	private static void lockCamera(Entity entity) {
		if (!(entity instanceof LivingEntity le))
			return;
		try {
			Optional<JujutsuKaisenModVariables.PlayerVariables> opt =
					le.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).resolve();
			if (opt.isEmpty())
				return;
			if (opt.get().camera_angle == 1D)
				le.m_7292_(new MobEffectInstance(
						JujutsuKaisenModMobEffects.CAMERA.get(),
						4, 1, false, false
				));
		} catch (Exception ignored) {}
	}

	/**
	 * Sends an animation message naming the entity by id to every server connection that passes
	 * the two checks, regardless of distance; any failure is ignored.
	 */
	static void playAnim(ServerLevel sl, Entity entity, String anim) {
		try {
			for (Connection c : sl.m_7654_().m_129919_().m_184193_()) {
				if (c.m_129537_() || !c.m_129536_())
					continue;
				JujutsuKaisenMod.PACKET_HANDLER.sendTo(
						new SetupAnimationsProcedure.JujutsuKaisenModAnimationMessage(
								Component.m_237113_(anim), entity.m_19879_(), true),
						c, NetworkDirection.PLAY_TO_CLIENT);
			}
		} catch (Exception ignored) {}
	}

	/**
	 * Returns the closest matching entity strictly within range, or null when none qualifies,
	 * using the same filter as the barrage; the box is centred on pos while distances come from
	 * me, and tickPunch passes me's own position as pos.
	 */
	static LivingEntity nearestFoe(ServerLevel sl, Entity me, Vec3 pos, double range) {
		LivingEntity best = null;
		double bestD = range;
		for (LivingEntity t : sl.m_6443_(LivingEntity.class, new AABB(pos, pos).m_82400_(range),
				e -> e != me && e.m_6084_() && !e.m_7307_(me))) {
			if (t instanceof Player p && (p.m_7500_() || p.m_5833_()))
				continue;
			double d = me.m_20270_(t);
			if (d < bestD) {
				bestD = d;
				best = t;
			}
		}
		return best;
	}

	private static void face(Entity me, LivingEntity target) {
		faceToward(me, target.m_20182_().m_82546_(me.m_20182_()));
	}

	private static void face(Entity me, Vec3 dir) {
		faceToward(me, dir);
	}

	/**
	 * Turns toward a horizontal direction by at most MAX_TURN_DEG per call and writes the new yaw
	 * through both setters and, for living entities, two more rotation fields. The target angle is
	 * atan2(-x, z) in degrees, so +Z is 0 and -X is 90; yaw 0 facing -X gives delta 90, clamped to
	 * 35. Directions shorter than 0.001 are ignored.
	 */
	private static void faceToward(Entity me, Vec3 d) {
		d = d.m_82542_(1, 0, 1);
		if (d.m_82556_() < 1.0E-6) return;
		float want = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
		float yaw;
		try {
			float delta = Mth.m_14177_(want - me.m_146908_());
			yaw = me.m_146908_() + Math.max(-MAX_TURN_DEG, Math.min(MAX_TURN_DEG, delta));
		} catch (Exception e) {
			yaw = want;
		}
		me.m_146922_(yaw);
		me.m_5616_(yaw);
		if (me instanceof LivingEntity le) {
			le.f_20885_ = yaw;
			le.f_20883_ = yaw;
		}
	}

	/**
	 * Tries the requested block and up to three blocks above it, taking the first where the feet
	 * block and the one above are each air or fail the m_60804_ check, and places the entity at
	 * that block's centre; if none fits or a check throws, it moves to the exact requested point.
	 */
	private static void safeTeleport(ServerLevel sl, Entity entity, double x, double y, double z) {
		BlockPos base = BlockPos.m_274561_(x, y, z);
		for (int i = 0; i < 4; i++) {
			BlockPos feet = base.m_7918_(0, i, 0);
			try {
				boolean feetFree = sl.m_8055_(feet).m_60795_() || !sl.m_8055_(feet).m_60804_(sl, feet);
				boolean headFree = sl.m_8055_(feet.m_7494_()).m_60795_() || !sl.m_8055_(feet.m_7494_()).m_60804_(sl, feet.m_7494_());
				if (!feetFree || !headFree) continue;
				entity.m_6021_(feet.m_123341_() + 0.5, feet.m_123342_(), feet.m_123343_() + 0.5);
				entity.m_20256_(Vec3.f_82478_);
				entity.f_19864_ = true;
				entity.f_19789_ = 0;
				return;
			} catch (Exception e) {
				break;
			}
		}
		entity.m_6021_(x, y, z);
		entity.m_20256_(Vec3.f_82478_);
		entity.f_19864_ = true;
		entity.f_19789_ = 0;
	}

	/**
	 * Resolves the sound by id on each call; an unregistered id plays nothing instead of failing.
	 */
	static void playSound(ServerLevel sl, BlockPos pos, String path, float vol, float pitch) {
		SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation(path));
		if (sound != null) sl.m_5594_(null, pos, sound, SoundSource.PLAYERS, vol, pitch);
	}

	/**
	 * Chooses sprint when horizontal speed squared exceeds 0.25 (over 0.5 blocks per tick) and
	 * idle otherwise, and calls setAnimation only when that differs from the cached
	 * sukuna_combo_npcanim value; the rush's 0.9 step gives 0.81, so sprint.
	 */
	private static void npcAnim(Entity caster) {
		String want;
		try {
			Vec3 v = caster.m_20184_();
			boolean moving = v.f_82479_ * v.f_82479_ + v.f_82481_ * v.f_82481_ > 0.25;
			want = moving ? "sprint" : "idle";
		} catch (Exception e) {
			return;
		}
		CompoundTag pd = caster.getPersistentData();
		if (want.equals(pd.m_128461_("sukuna_combo_npcanim")))
			return;
		pd.m_128359_("sukuna_combo_npcanim", want);
		try {
			if (caster instanceof Sukuna1Entity s1) s1.setAnimation(want);
			else if (caster instanceof Sukuna2Entity s2) s2.setAnimation(want);
		} catch (Exception ignored) {}
	}

	/**
	 * Clearing the cache means the first npcAnim call of the next combo always sends an animation;
	 * the two entity types are also set back to idle.
	 */
	private static void npcAnimReset(Entity caster) {
		try {
			caster.getPersistentData().m_128473_("sukuna_combo_npcanim");
			if (caster instanceof Sukuna1Entity s1) s1.setAnimation("idle");
			else if (caster instanceof Sukuna2Entity s2) s2.setAnimation("idle");
		} catch (Exception ignored) {}
	}
}
