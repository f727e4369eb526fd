/*
 * Runs once per call for one caster and either drives an open simple domain or decides whether to
 * open one. All state lives in the caster's persistent data, in the keys use_simple_domain,
 * Simple_dm_tick, skill, simple_domain_close, simple_domain_voiced, domain_hit_list and cnt_x. The
 * activate and tick procedures read some of these same keys to draw the ring and apply the domain
 * effect. While open, each call advances the counter, searches for at most one unslashed enemy,
 * and runs the close countdown. closeDomain is the single place that resets every key, removes the
 * caster effects and starts the cooldown that blocks reopening.
 */
package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.entity.SimpleDomainRingEntity;
import com.Lansano.jujutsu_origins.entity.SlashArcEntity;
import com.Lansano.jujutsu_origins.init.ModSounds;
import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;
import com.Lansano.jujutsu_origins.utils.KusakabeSkillsUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.mcreator.jujutsukaisen.procedures.GetLookEntityProcedure;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Simple Domain combat logic.
 * While active the caster is slowed and the ring expands over 20 ticks; after
 * that the first valid enemy inside is slashed once, and the domain closes 12
 * ticks after a hit or once its duration runs out. Kusakabe holds it longer and
 * its timer pauses while a rival domain is open nearby. Casters without an open
 * domain start one when their target is within 10 blocks.
 */
public class MiwaSimpleDomainCombatProcedure {
	public static void execute(LevelAccessor world, Entity entity) {
		if (entity == null)
			return;
		if (!(entity.m_6084_()))
			return;
		// Mobs use their own attack target. Server players fall back to the living entity they
		// look at within 6 blocks, skipping allies and creative or spectator players. Any
		// exception from the lookup leaves the target null.
		LivingEntity mobTarget = entity instanceof Mob _mb ? _mb.m_5448_() : null;
		if (mobTarget == null && entity instanceof ServerPlayer) {
			try {
				Entity _la = GetLookEntityProcedure.execute(world, entity, entity, 6);
				if (_la instanceof LivingEntity _lt && _lt.m_6084_() && !_lt.m_7307_(entity)
						&& !(_lt instanceof Player _pl && (_pl.m_7500_() || _pl.m_5833_()))) {
					mobTarget = _lt;
				}
			} catch (Exception ignored) {
			}
		}
		LivingEntity living = mobTarget;
		if ((entity.getPersistentData().m_128471_("use_simple_domain"))) {
			int tick = (int) entity.getPersistentData().m_128459_("Simple_dm_tick");
			// Kusakabe only runs this logic for skill 3105
			if (CustomCharacterUtil.isKusakabe(entity) && entity.getPersistentData().m_128459_("skill") != 3105)
				return;
			// The radius depends only on the skill value: 6 blocks for skill 3105, 4 otherwise.
			double simpleIR = entity.getPersistentData().m_128459_("skill") == 3105 ? 6.0 : 4.0;
			boolean mastery = CustomCharacterUtil.isKusakabe(entity);
			// Kusakabe holds the domain longer
			int maxTick = mastery ? 100 : 80;
			// The slow lasts 10 ticks and is refreshed on every call, so it wears off half a
			// second after calls stop.
			if (entity instanceof LivingEntity _slow)
				_slow.m_7292_(new MobEffectInstance(MobEffects.f_19597_, 10, 5, false, false));
			// refresh the expanding Simple Domain ring every tick
			if (world instanceof ServerLevel _srv && entity.m_6084_()) {
				double progress = Math.sin(Math.min(1.0, tick / 20.0) * Math.PI / 2.0);
				// The radius is floored at 1 block. At tick 0 the raw value of 0.3 becomes 1.0,
				// and from tick 20 on it equals simpleIR.
				float ringRadius = (float) Math.max(1.0, 0.3 + (simpleIR - 0.3) * progress);
				SimpleDomainRingEntity.refresh(_srv, entity, entity.m_20185_(), entity.m_20186_() + 0.1, entity.m_20189_(), ringRadius);
			}
			// Expansion phase: the counter climbs from 0 to 20 and no slash happens, because the
			// return skips the enemy search.
			if (tick < 20) {
				entity.getPersistentData().m_128347_("Simple_dm_tick", tick + 1);
				// voice line plays once when the ring is fully expanded
				if (tick + 1 >= 20 && entity.getPersistentData().m_128459_("simple_domain_voiced") != 1) {
					entity.getPersistentData().m_128347_("simple_domain_voiced", 1);
					if (world instanceof ServerLevel _vs)
						_vs.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(),
								ModSounds.KUSAKABE_SIMPLE.get(), SoundSource.PLAYERS, 0.9f, 1.0f);
				}
				return;
			}
			// the first valid enemy inside that was not hit yet gets slashed
			boolean triggered = false;
			// The box spans simpleIR horizontally, 2 blocks below and 3 above. The distance check
			// below then drops entities in the box corners that lie farther than simpleIR.
			for (Entity _e : world.m_6443_(Entity.class,
					new AABB(entity.m_20185_() - simpleIR, entity.m_20186_() - 2, entity.m_20189_() - simpleIR,
							entity.m_20185_() + simpleIR, entity.m_20186_() + 3, entity.m_20189_() + simpleIR),
					x -> true)) {
				if (!(_e instanceof LivingEntity _lv) || _e == entity || !_lv.m_6084_()
						|| KusakabeSkillsUtil.isAfterimage(_e)
						|| _e instanceof Player _pl && (_pl.m_7500_() || _pl.m_5833_()))
					continue;
				if (_lv.m_7307_(entity))
					continue;
				if (entity.m_20270_(_lv) >= simpleIR)
					continue;
				// The hit list stops the same target from being slashed twice within one opening.
				// The break limits each call to at most one slash.
				if (hasDomainHit(entity, _lv))
					continue;
				markDomainHit(entity, _lv);
				domainSlash(world, entity, _lv, simpleIR);
				triggered = true;
				break;
			}
			// The countdown is set only when none is running, so hits during the countdown do not
			// extend it. The search still runs before the countdown check, so other enemies can
			// still be slashed while the domain is closing.
			if (triggered && entity.getPersistentData().m_128459_("simple_domain_close") <= 0) {
				entity.getPersistentData().m_128347_("simple_domain_close", 12);
			}
			double closing = entity.getPersistentData().m_128459_("simple_domain_close");
			// A countdown of 12 becomes 11 on the same call and reaches 0 on the 12th call, which
			// then closes the domain. The counter keeps advancing meanwhile, but the maxTick check
			// is skipped.
			if (closing > 0) {
				closing -= 1;
				entity.getPersistentData().m_128347_("simple_domain_close", closing);
				entity.getPersistentData().m_128347_("Simple_dm_tick", tick + 1);
				if (closing <= 0) {
					closeDomain(entity);
				}
				return;
			}
			// With maxTick 80, the domain closes on the call that reads a counter of 81.
			if (tick > maxTick) {
				closeDomain(entity);
				return;
			}
			// Kusakabe's counter is not advanced while a rival domain is nearby, so the maxTick
			// close never comes. Slashes still happen during the pause.
			if (mastery && rivalDomainOpen(world, entity))
				return;
			entity.getPersistentData().m_128347_("Simple_dm_tick", tick + 1);
		} else {
			// Opening path: cnt_x counts calls that have a target and resets to 0 when there is
			// none. The check passes once the stored value read is 11, which is the 12th
			// consecutive call with a target. cnt_x then resets whether or not the domain opens.
			if (living instanceof LivingEntity) {
				double cnt_x = entity.getPersistentData().m_128459_("cnt_x");
				entity.getPersistentData().m_128347_("cnt_x", cnt_x + 1);
				if ((cnt_x > 10 && entity.getPersistentData().m_128459_("skill") == 0)) {
					entity.getPersistentData().m_128347_("cnt_x", 0);
					boolean cd = entity instanceof LivingEntity _cdLiving
							&& (_cdLiving.m_21023_(JujutsuKaisenModMobEffects.SIMPLEDOMAINCOOLTIME.get())
									|| _cdLiving.m_21023_(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get()));
					double rng = entity.m_20270_(living);
					// Either cooldown effect blocks opening, and the target must be within 10
					// blocks.
					if (!cd && rng < 10) {
						// Opening always sets skill 3105, so the domain gets the 6-block radius
						// and passes the Kusakabe skill check.
						entity.getPersistentData().m_128347_("skill", 3105);
						entity.getPersistentData().m_128379_("use_simple_domain", true);
						entity.getPersistentData().m_128347_("Simple_dm_tick", 0);
						if (entity instanceof LivingEntity _caster) {
							_caster.m_7292_(new MobEffectInstance(MobEffects.f_19606_, 100, 2, false, false));
							_caster.m_7292_(new MobEffectInstance(MobEffects.f_19591_, 100, 1, false, false));
							// This 100-tick cooldown also satisfies the cd check above, which
							// blocks a second auto-open.
							_caster.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(), 100, 0, false, false));
						}
					}
				}
			} else {
				entity.getPersistentData().m_128347_("cnt_x", 0);
			}
		}
	}
	/**
	 * Resets every domain key so the next opening starts with an empty hit list, a zero counter
	 * and an unvoiced line. The 60-tick simple domain cooldown then blocks auto-opening again
	 * until it expires.
	 */
	private static void closeDomain(Entity entity) {
		if (entity instanceof LivingEntity _kT)
			KusakabeSkillsUtil.takeTempKatana(_kT);
		entity.getPersistentData().m_128379_("use_simple_domain", false);
		entity.getPersistentData().m_128347_("skill", 0);
		entity.getPersistentData().m_128347_("Simple_dm_tick", 0);
		entity.getPersistentData().m_128359_("domain_hit_list", "");
		entity.getPersistentData().m_128347_("simple_domain_close", 0);
		entity.getPersistentData().m_128347_("simple_domain_voiced", 0);
		SkillAnim.stopAnimation(entity);
		if (entity instanceof LivingEntity _caster) {
			_caster.m_21195_(MobEffects.f_19606_);
			_caster.m_21195_(MobEffects.f_19591_);
			_caster.m_21195_(MobEffects.f_19597_);
			_caster.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.SIMPLEDOMAINCOOLTIME.get(), 60, 0, false, false));
		}
	}
	/**
	 * Looks for any other living entity that has the DOMAINEXPANTION effect within a 32-block
	 * inflated box, a cube 64 blocks wide. An exception during the scan counts as no rival.
	 */
	private static boolean rivalDomainOpen(LevelAccessor world, Entity entity) {
		try {
			Vec3 c = new Vec3(entity.m_20185_(), entity.m_20186_(), entity.m_20189_());
			for (Entity _a : world.m_6443_(Entity.class, new AABB(c, c).m_82400_(32.0D), x -> true)) {
				if (_a == entity || !(_a instanceof LivingEntity _al) || !_al.m_6084_())
					continue;
				if (_al.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get()))
					return true;
			}
		} catch (Exception ignored) {
		}
		return false;
	}
	private static boolean hasDomainHit(Entity caster, LivingEntity target) {
		String s = caster.getPersistentData().m_128461_("domain_hit_list");
		// Membership is a substring test on the stored string of UUIDs.
		return s != null && s.contains(target.m_20149_());
	}
	private static void markDomainHit(Entity caster, LivingEntity target) {
		String s = caster.getPersistentData().m_128461_("domain_hit_list");
		if (s == null)
			s = "";
		// The list grows as "uuid;uuid;…" for each target hit during the current opening.
		caster.getPersistentData().m_128359_("domain_hit_list", s + target.m_20149_() + ";");
	}
	// One slash on a victim inside the domain: damage, bleed, knockback,
	// slash animation, slash arc, afterimages, sound and particles.
	private static void domainSlash(LevelAccessor world, Entity entity, LivingEntity victim, double simpleIR) {
		// 15 is the fallback base. A snapshot at or below 15.01 is replaced by the live base
		// damage. The final damage is base × 1.5 + 10, so a base of 20 deals 40 and a base of 15
		// deals 32.5.
		float base = 15.0f;
		try {
			base = SkillAnim.baseDamageSnap(entity);
			if (base <= 15.01f && entity instanceof LivingEntity _lvS)
				base = SkillAnim.baseDamage(_lvS);
		} catch (Exception ignored) {
		}
		float dmg = base * 1.5f + 10.0f;
		// Clears the victim's invulnerability timer so a recent hit cannot absorb this one.
		victim.f_19802_ = 0;
		try {
			victim.getPersistentData().m_128379_("attack_cool", true);
			victim.getPersistentData().m_128347_("attack_cool_time", 0);
		} catch (Exception ignored) {
		}
		// The damage type is looked up by the key jujutsu_kaisen:slash_1. If it is absent, no
		// damage is dealt, but the bleed, knockback and visuals below still run.
		world.m_9598_().m_6632_(Registries.f_268580_)
				.flatMap(r -> r.m_203636_(ResourceKey.m_135785_(Registries.f_268580_,
						new ResourceLocation("jujutsu_kaisen:slash_1"))))
				.ifPresent(h -> victim.m_6469_(new DamageSource(h, entity), dmg));
		if (world instanceof ServerLevel _bSl)
			KusakabeSkillsUtil.applyBleed(_bSl, entity, victim);
		try {
			double _dx = victim.m_20185_() - entity.m_20185_();
			double _dz = victim.m_20189_() - entity.m_20189_();
			// The push is the horizontal direction from caster to victim, scaled to 0.9, plus 0.35
			// upward. The 0.001 floor avoids dividing by zero when both stand in the same spot.
			// For dx 3 and dz 4 the length is 5, giving +0.54 and +0.72.
			double _dl = Math.max(0.001, Math.sqrt(_dx * _dx + _dz * _dz));
			victim.m_20256_(victim.m_20184_().m_82520_(_dx / _dl * 0.9, 0.35, _dz / _dl * 0.9));
			victim.f_19864_ = true;
		} catch (Exception ignored) {
		}
		if (world instanceof ServerLevel _s) {
			// random left or right slash animation
			String _anim = Math.random() < 0.5 ? "slash.left" : "slash.right";
			SkillAnim.playAnimation(_s, entity, _anim);
			Vec3 _toT = new Vec3(victim.m_20185_() - entity.m_20185_(), 0, victim.m_20189_() - entity.m_20189_());
			// The slash faces the victim unless the two are within 0.1 blocks horizontally (a
			// squared length of 0.01 or less), in which case it uses the caster's own yaw.
			float faceYaw = _toT.m_82556_() > 0.01 ? SlashArcEntity.facingYaw(_toT.m_82541_()) : entity.m_146908_();
			// slight random yaw jitter so each slash is oriented a little differently
			faceYaw += (float) ((Math.random() - 0.5) * 24.0);
			SlashArcEntity.slash(_s, victim.m_20185_(), victim.m_20186_() + 1.0, victim.m_20189_(), faceYaw, 10.0f, 30, 150.0f, 2, 8.0f);
			// afterimages at the caster and at the victim
			KusakabeSkillsUtil.spawnAfterimage(_s, entity, new Vec3(entity.m_20185_(), entity.m_20186_(), entity.m_20189_()));
			KusakabeSkillsUtil.spawnAfterimage(_s, entity, new Vec3(victim.m_20185_(), victim.m_20186_(), victim.m_20189_()));
			_s.m_6263_(null, entity.m_20185_(), entity.m_20186_(), entity.m_20189_(), ModSounds.YUTA_KATANA_SLASH.get(), SoundSource.HOSTILE, 1.2f, 1.0f);
			double _tx = victim.m_20185_(), _ty = victim.m_20186_() + 1.0, _tz = victim.m_20189_();
			_s.m_8767_(ParticleTypes.f_123747_, _tx, _ty, _tz, 1, 0, 0, 0, 0);
			// Eight particles scatter within a 1.5-block cube centred one block above the victim's
			// feet.
			for (int _k = 0; _k < 8; _k++) {
				_s.m_8767_(JujutsuKaisenModParticleTypes.CURSEDENERGYBLUE.get(), _tx + (Math.random() - 0.5) * 1.5,
						_ty + (Math.random() - 0.5) * 1.5, _tz + (Math.random() - 0.5) * 1.5, 1, 0, 0, 0, 0.05);
			}
		}
	}
}
