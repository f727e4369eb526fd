package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.utils.NanamiSkillsUtil;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Nanami's 7:3 Ratio Beatdown combo. NanamiChargeMixin starts it with one execute call; the player
 * tick below then calls execute once per tick while it is active. All state lives in the caster's
 * persistent data under "nanami_combo_" keys.
 *
 * <p>Modes: 0 rush forward until a foe is in reach, 1 beatdown (a run of strikes of at least 8
 * damage, so each can roll the Black Flash proc of BlackFlashTracker), 2 the ratio strike on the
 * foe's 7:3 point, 3 recovery. The whole combo lasts under 80 ticks, well inside the mixin's
 * 200-tick stale window.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins")
public class NanamiRatioComboProcedure {

	private static final int    RUSH_TICKS     = 24;
	private static final double RUSH_STEP      = 0.85;
	private static final double STRIKE_RANGE   = 3.0;
	private static final int    BEAT_HITS      = 5;
	private static final int    BEAT_EVERY     = 5;
	private static final float  BEAT_DMG       = 8F;
	private static final int    RATIO_WINDUP   = 10;
	private static final float  RATIO_DMG      = 24F;
	private static final double RATIO_KNOCK    = 2.5;
	private static final int    OUT_TICKS      = 10;
	/** Same limit as the mixin: an older combo is over whatever mode it is in. */
	private static final long   STALE_TICKS    = 200;

	public static void execute(LevelAccessor world, double x, double y, double z, Entity entity) {
		if (entity == null || !entity.m_6084_() || !(world instanceof ServerLevel sl))
			return;
		if (entity.m_9236_().m_5776_() || !(entity instanceof LivingEntity))
			return;

		// The first call only sets the combo up; the rush starts on the next tick.
		CompoundTag pd = entity.getPersistentData();
		if (!pd.m_128471_("nanami_combo_active")) {
			start(sl, entity);
			return;
		}

		// run at most once per game tick
		long now = sl.m_46467_();
		if (pd.m_128454_("nanami_combo_lastTick") == now)
			return;
		pd.m_128356_("nanami_combo_lastTick", now);
		if (now - pd.m_128454_("nanami_combo_wall") > STALE_TICKS) {
			end(sl, entity, false, 20);
			return;
		}

		int mode = pd.m_128451_("nanami_combo_mode");
		if (mode == 0)
			tickRush(sl, entity);
		else if (mode == 1)
			tickBeat(sl, entity);
		else if (mode == 2)
			tickRatio(sl, entity);
		else
			tickOut(sl, entity);
	}

	public static boolean isActive(Entity entity) {
		return entity != null && entity.getPersistentData().m_128471_("nanami_combo_active");
	}

	/**
	 * Drives an active combo once per player tick (END phase), as SukunaComboTickHandler does for
	 * the Shrine combo. A caster that died mid-combo has it ended here.
	 */
	@SubscribeEvent
	public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
		if (event.phase != TickEvent.Phase.END) return;
		Player player = event.player;
		if (player == null || player.m_9236_().m_5776_() || !isActive(player)) return;
		if (!(player.m_9236_() instanceof ServerLevel sl)) return;
		if (!player.m_6084_()) {
			end(sl, player, false, 20);
			return;
		}
		execute(sl, player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
	}

	private static void start(ServerLevel sl, Entity entity) {
		CompoundTag pd = entity.getPersistentData();
		pd.m_128379_("nanami_combo_active", true);
		pd.m_128405_("nanami_combo_mode", 0);
		pd.m_128347_("nanami_combo_tick", 0);
		pd.m_128356_("nanami_combo_wall", sl.m_46467_());
		// Marks this tick as run, so a player tick later in the same tick does not step the rush.
		pd.m_128356_("nanami_combo_lastTick", sl.m_46467_());
		pd.m_128405_("nanami_combo_beats", 0);

		Vec3 flat = entity.m_20154_().m_82542_(1, 0, 1);
		// Fallback to +Z so a vertical look never normalizes a zero vector.
		if (flat.m_82556_() < 0.01) flat = new Vec3(0, 0, 1);
		flat = flat.m_82541_();
		pd.m_128347_("nanami_combo_dx", flat.f_82479_);
		pd.m_128347_("nanami_combo_dz", flat.f_82481_);

		if (entity instanceof LivingEntity le) {
			le.f_19802_ = 4;
			le.m_21011_(InteractionHand.MAIN_HAND, true);
		}
		SukunaShrineComboProcedure.playAnim(sl, entity, "punch.right");
		SukunaShrineComboProcedure.playSound(sl, entity.m_20183_(), "entity.player.attack.sweep", 0.9F, 0.8F);
	}

	private static void tickRush(ServerLevel sl, Entity entity) {
		CompoundTag pd = entity.getPersistentData();
		double tick = pd.m_128459_("nanami_combo_tick") + 1;
		pd.m_128347_("nanami_combo_tick", tick);

		Vec3 dir = new Vec3(pd.m_128459_("nanami_combo_dx"), 0, pd.m_128459_("nanami_combo_dz"));
		if (dir.m_82556_() < 0.01) dir = new Vec3(0, 0, 1);
		dir = dir.m_82541_();
		Vec3 cur = entity.m_20184_();
		entity.m_20256_(new Vec3(dir.f_82479_ * RUSH_STEP, cur.f_82480_ * 0.3, dir.f_82481_ * RUSH_STEP));
		entity.f_19864_ = true;
		entity.f_19812_ = true;
		entity.f_19789_ = 0;
		face(entity, dir);

		LivingEntity foe = SukunaShrineComboProcedure.nearestFoe(sl, entity, entity.m_20182_(), STRIKE_RANGE);
		if (foe != null) {
			pd.m_128405_("nanami_combo_mode", 1);
			pd.m_128405_("nanami_combo_tid", foe.m_19879_());
			pd.m_128356_("nanami_combo_hitAt", sl.m_46467_());
			strike(sl, entity, foe, 0);
			return;
		}
		// Nobody reached: the rush fizzles with a short cooldown.
		if (tick >= RUSH_TICKS)
			end(sl, entity, false, 20);
	}

	/** A strike every BEAT_EVERY ticks while the foe is held in front; then the ratio wind-up. */
	private static void tickBeat(ServerLevel sl, Entity entity) {
		CompoundTag pd = entity.getPersistentData();
		LivingEntity target = target(sl, entity);
		if (target == null) {
			end(sl, entity, false, 25);
			return;
		}
		hold(entity, target);

		long since = sl.m_46467_() - pd.m_128454_("nanami_combo_hitAt");
		if (since < BEAT_EVERY) return;
		int beats = pd.m_128451_("nanami_combo_beats");
		if (beats >= BEAT_HITS) {
			pd.m_128405_("nanami_combo_mode", 2);
			pd.m_128356_("nanami_combo_hitAt", sl.m_46467_());
			// The foe is kept still for the wind-up and the strike.
			SukunaShrineComboProcedure.stun(target, RATIO_WINDUP + 20);
			SukunaShrineComboProcedure.playAnim(sl, entity, "kick.right");
			return;
		}
		pd.m_128356_("nanami_combo_hitAt", sl.m_46467_());
		strike(sl, entity, target, beats);
	}

	private static void strike(ServerLevel sl, Entity entity, LivingEntity target, int beat) {
		face(entity, target.m_20182_().m_82546_(entity.m_20182_()));
		target.f_19802_ = 0;
		target.m_6469_(sl.m_269111_().m_269333_((LivingEntity) entity), BEAT_DMG);
		SukunaShrineComboProcedure.stun(target, 20);
		target.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 20, 3, false, false));
		if (entity instanceof LivingEntity sw) sw.m_21011_(InteractionHand.MAIN_HAND, true);
		// Strikes alternate right, left, right ...
		SukunaShrineComboProcedure.playAnim(sl, entity, beat % 2 == 0 ? "punch.right" : "punch.left");
		double cy = target.m_20186_() + target.m_20206_() * 0.6;
		sl.m_8767_(JujutsuKaisenModParticleTypes.HIT_PARTICLE_2.get(),
				target.m_20185_(), cy, target.m_20189_(), 6, 0.3, 0.3, 0.3, 0.06);
		SukunaShrineComboProcedure.playSound(sl, target.m_20183_(), "jujutsu_kaisen:punch_level2", 1.1F, 1.0F + beat * 0.05F);
		entity.getPersistentData().m_128405_("nanami_combo_beats", beat + 1);
	}

	/**
	 * After the wind-up, one heavy strike on the foe's 7:3 point: 70% of its height up from the
	 * feet, marked by a line of sparks across it.
	 */
	private static void tickRatio(ServerLevel sl, Entity entity) {
		CompoundTag pd = entity.getPersistentData();
		LivingEntity target = target(sl, entity);
		if (target == null) {
			end(sl, entity, false, 25);
			return;
		}
		hold(entity, target);
		long since = sl.m_46467_() - pd.m_128454_("nanami_combo_hitAt");
		double ratioY = target.m_20186_() + target.m_20206_() * 0.7;
		if (since < RATIO_WINDUP) {
			// the weak point shows while the blow is readied
			if (since % 2 == 0)
				sl.m_8767_(ParticleTypes.f_123797_, target.m_20185_(), ratioY, target.m_20189_(),
						4, target.m_20205_() * 0.5, 0.02, target.m_20205_() * 0.5, 0.0);
			return;
		}

		target.f_19802_ = 0;
		target.m_6469_(sl.m_269111_().m_269333_((LivingEntity) entity), RATIO_DMG);
		Vec3 kb = target.m_20182_().m_82546_(entity.m_20182_()).m_82542_(1, 0, 1);
		if (kb.m_82556_() < 0.01) kb = entity.m_20154_().m_82542_(1, 0, 1);
		if (kb.m_82556_() < 0.01) kb = new Vec3(0, 0, 1);
		kb = kb.m_82541_().m_82490_(RATIO_KNOCK);
		target.m_20256_(new Vec3(kb.f_82479_, 0.6, kb.f_82481_));
		target.f_19864_ = true;
		target.f_19812_ = true;
		target.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.SCREENSHAKEEFFECT.get(), 10, 20, false, false));
		if (entity instanceof LivingEntity sw) sw.m_21011_(InteractionHand.MAIN_HAND, true);
		SukunaShrineComboProcedure.playAnim(sl, entity, "punch.right");

		// the 7:3 line across the foe
		for (int i = -3; i <= 3; i++) {
			Vec3 side = new Vec3(-kb.f_82481_, 0, kb.f_82479_).m_82541_().m_82490_(i * 0.15);
			sl.m_8767_(ParticleTypes.f_123797_, target.m_20185_() + side.f_82479_, ratioY,
					target.m_20189_() + side.f_82481_, 2, 0.02, 0.02, 0.02, 0.05);
		}
		sl.m_8767_(JujutsuKaisenModParticleTypes.HIT_PARTICLE_2.get(),
				target.m_20185_(), ratioY, target.m_20189_(), 12, 0.4, 0.4, 0.4, 0.1);
		SukunaShrineComboProcedure.playSound(sl, target.m_20183_(), "jujutsu_kaisen:punch_level3", 1.4F, 0.8F);
		SukunaShrineComboProcedure.playSound(sl, target.m_20183_(), "entity.player.attack.crit", 1.0F, 0.9F);

		pd.m_128405_("nanami_combo_mode", 3);
		pd.m_128356_("nanami_combo_hitAt", sl.m_46467_());
	}

	private static void tickOut(ServerLevel sl, Entity entity) {
		entity.m_20256_(Vec3.f_82478_);
		entity.f_19864_ = true;
		entity.f_19789_ = 0;
		if (sl.m_46467_() - entity.getPersistentData().m_128454_("nanami_combo_hitAt") >= OUT_TICKS)
			end(sl, entity, true, 0);
	}

	/**
	 * A completed combo leaves the full Nanami cooldown (600 ticks); one cut short leaves the
	 * given one.
	 */
	private static void end(ServerLevel sl, Entity entity, boolean completed, int cooldown) {
		CompoundTag pd = entity.getPersistentData();
		if (pd.m_128441_("nanami_combo_tid") && sl.m_6815_(pd.m_128451_("nanami_combo_tid")) instanceof LivingEntity t) {
			try { t.m_21195_(JujutsuKaisenModMobEffects.STUN.get()); } catch (Exception ignored) {}
		}
		if (entity instanceof LivingEntity le) {
			AttributeInstance tnAttr = le.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
			// TECHNIQUENUMBER is reset only when it still holds the combo's 67.
			if (tnAttr != null && tnAttr.m_22135_() == NanamiSkillsUtil.COMBO_ACTIVE_TN)
				try { tnAttr.m_22100_(0D); } catch (Exception ignored) {}
			int cd = completed ? NanamiSkillsUtil.COMBO_COOLDOWN_TICKS : cooldown;
			if (cd > 0)
				le.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), cd, 0, false, false));
			le.f_19789_ = 0;
		}
		pd.m_128379_("nanami_combo_active", false);
		pd.m_128405_("nanami_combo_mode", 0);
		pd.m_128347_("nanami_combo_tick", 0);
		pd.m_128473_("nanami_combo_tid");
		pd.m_128473_("nanami_combo_hitAt");
		pd.m_128473_("nanami_combo_beats");
		pd.m_128473_("nanami_combo_lastTick");
		entity.m_20256_(Vec3.f_82478_);
		entity.f_19864_ = true;
	}

	private static LivingEntity target(ServerLevel sl, Entity entity) {
		Entity te = sl.m_6815_(entity.getPersistentData().m_128451_("nanami_combo_tid"));
		return te instanceof LivingEntity t && t.m_6084_() ? t : null;
	}

	/** Caster stands still facing the foe; the foe stays within reach. */
	private static void hold(Entity entity, LivingEntity target) {
		entity.m_20256_(Vec3.f_82478_);
		entity.f_19864_ = true;
		entity.f_19789_ = 0;
		face(entity, target.m_20182_().m_82546_(entity.m_20182_()));
		target.m_20256_(new Vec3(0, Math.min(0, target.m_20184_().f_82480_), 0));
		target.f_19864_ = true;
	}

	private static void face(Entity me, Vec3 d) {
		d = d.m_82542_(1, 0, 1);
		if (d.m_82556_() < 1.0E-6) return;
		// Yaw from atan2(-x, z): direction (0,0,1) gives 0°.
		float yaw = (float) Math.toDegrees(Math.atan2(-d.f_82479_, d.f_82481_));
		me.m_146922_(yaw);
		me.m_5616_(yaw);
		if (me instanceof LivingEntity le) {
			le.f_20885_ = yaw;
			le.f_20883_ = yaw;
		}
	}
}
