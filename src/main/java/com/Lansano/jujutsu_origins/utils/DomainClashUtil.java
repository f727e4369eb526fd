package com.Lansano.jujutsu_origins.utils;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/**
 * Domain clash amplifier for an entity, derived from the Sukuna effect, a
 * player's domain/barrier technique advancements, or an NPC's domain
 * expansion attribute.
 */
public final class DomainClashUtil {

	private DomainClashUtil() {}

	/** Minimum amplifier returned by amplifierFor. */
	public static final int BASE_AMPLIFIER = 1;

	public static int amplifierFor(LivingEntity le) {
		if (le == null)
			return BASE_AMPLIFIER;
		// baseModAmplifier can return 0, so a holder with no training still gets amplifier 1.
		return Math.max(BASE_AMPLIFIER, baseModAmplifier(le));
	}

	/** Amplifier derived from the holder's own domain attainment. */
	private static int baseModAmplifier(LivingEntity le) {
		try {
			// The Sukuna effect gives the top amplifier 4 before any training is checked; a failed
			// effect check falls through.
			if (le.m_21023_(JujutsuKaisenModMobEffects.SUKUNA_EFFECT.get()))
				return 4;
		} catch (Exception ignored) {
		}
		if (le instanceof ServerPlayer sp) {
			boolean trained = hasAdvancement(sp, "domainexpansionadvancement");
			// barriertechnique_3 to _5 count only with domain training, while barriertechnique_2
			// alone is enough for 1. Players never read the NPC attribute.
			if (trained && hasAdvancement(sp, "barriertechnique_5"))
				return 4;
			if (trained && hasAdvancement(sp, "barriertechnique_4"))
				return 3;
			if (trained && hasAdvancement(sp, "barriertechnique_3"))
				return 2;
			if (trained || hasAdvancement(sp, "barriertechnique_2"))
				return 1;
			return 0; // no domain training yet
		}
		// NPCs: domain expansion attribute 2..5 maps to amplifier 1..4; any
		// other value gives 0.
		try {
			AttributeInstance attr = le.m_21051_(JujutsuKaisenModAttributes.DOMAINEXPANSION.get());
			if (attr == null)
				return 0;
			double v = attr.m_22135_();
			// Exact comparisons: 4.0 gives 3, while 4.5 or 6 gives 0.
			if (v == 5)
				return 4;
			if (v == 4)
				return 3;
			if (v == 3)
				return 2;
			if (v == 2)
				return 1;
			return 0;
		} catch (Exception ignored) {
		}
		return 0;
	}

	private static boolean hasAdvancement(ServerPlayer sp, String path) {
		try {
			var adv = sp.f_8924_.m_129889_().m_136041_(new ResourceLocation("jujutsu_kaisen", path));
			return adv != null && sp.m_8960_().m_135996_(adv).m_8193_();
		} catch (Exception e) {
			return false;
		}
	}
}
