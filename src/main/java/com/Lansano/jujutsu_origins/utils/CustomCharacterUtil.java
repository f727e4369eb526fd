/*
 * Defines the CHARACTERNUMBER ids this mod adds, checks for four of them, and localized display
 * names with English fallbacks.
 */
package com.Lansano.jujutsu_origins.utils;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/**
 * This mod's own {@code CHARACTERNUMBER} ids and the checks against them.
 */
public final class CustomCharacterUtil {
	/**
	 * Stored in the same double CHARACTERNUMBER attribute as the base characters and matched
	 * within 0.01.
	 */
	public static final double SUKUNA_ID = 100;
	public static final double KUSAKABE_ID = 101;
	public static final double URAUME_ID = 102;
	public static final double DABURA_ID = 103;
	public static final double MODULO_YUJI_ID = 104;

	// ── Lang keys for character names ─────────────────────────────────────
	public static final String KUSAKABE_LABEL_KEY = "gui.jujutsu_origins.book.kusakabe";
	public static final String URAUME_LABEL_KEY = "gui.jujutsu_origins.book.uraume";
	public static final String DABURA_LABEL_KEY = "gui.jujutsu_origins.book.dabura";
	public static final String MODULO_YUJI_LABEL_KEY = "gui.jujutsu_origins.book.modulo_yuji";

	private CustomCharacterUtil() {
	}

	/** Resolved per call, falling back to the English name on failure. */
	public static String kusakabeLabel() {
		try {
			// The name is resolved from the lang key on every call; if resolving throws, the fixed
			// English name is returned instead. The three label methods below work the same way.
			return Component.m_237115_(KUSAKABE_LABEL_KEY).getString();
		} catch (Exception e) {
			return "Atsuya Kusakabe";
		}
	}

	public static String uraumeLabel() {
		try {
			return Component.m_237115_(URAUME_LABEL_KEY).getString();
		} catch (Exception e) {
			return "Uraume";
		}
	}

	public static String daburaLabel() {
		try {
			return Component.m_237115_(DABURA_LABEL_KEY).getString();
		} catch (Exception e) {
			return "Dabura Karaba";
		}
	}

	public static String moduloYujiLabel() {
		try {
			return Component.m_237115_(MODULO_YUJI_LABEL_KEY).getString();
		} catch (Exception e) {
			return "Modulo Yuji";
		}
	}

	// ── Character checks ──────────────────────────────────────────────────

	public static boolean isKusakabe(Entity entity) {
		return hasCharId(entity, KUSAKABE_ID);
	}

	public static boolean isUraume(Entity entity) {
		return hasCharId(entity, URAUME_ID);
	}

	public static boolean isDabura(Entity entity) {
		return hasCharId(entity, DABURA_ID);
	}

	public static boolean isModuloYuji(Entity entity) {
		return hasCharId(entity, MODULO_YUJI_ID);
	}

	/**
	 * Covers Kusakabe, Uraume, Dabura and Modulo Yuji; SUKUNA_ID is not checked here.
	 */
	public static boolean isCustom(Entity entity) {
		return isKusakabe(entity) || isUraume(entity) || isDabura(entity) || isModuloYuji(entity);
	}

	/**
	 * Non-living entities, entities without the attribute and lookup failures all give false, so
	 * callers need no null or type checks; e.g. a value of 101.004 still counts as id 101.
	 */
	private static boolean hasCharId(Entity entity, double id) {
		if (entity instanceof LivingEntity le) {
			try {
				AttributeInstance cn = le.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
				return cn != null && Math.abs(cn.m_22135_() - id) < 0.01;
			} catch (Exception e) {
				return false;
			}
		}
		return false;
	}
}
