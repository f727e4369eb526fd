package com.Lansano.jujutsu_origins.utils;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

/**
 * Core helpers for <b>Standalone Sukuna</b>.
 *
 * <p>An entity counts as a Standalone Sukuna when its {@code CharacterNumber}
 * is {@link #STANDALONE_ID}, or when it is 11 and the boolean persistent-data
 * flag {@link #KEY_STANDALONE} is set.</p>
 */
public final class StandaloneSukunaUtil {

    /**
     * Static helpers only; the class is never instantiated.
     */
    private StandaloneSukunaUtil() {}

    /** Sentinel value stored in {@code CharacterNumber} when on this variant. */
    public static final double STANDALONE_ID = 100.0;

    /** Persistent-data flag marking the entity as a Standalone Sukuna. */
    public static final String KEY_STANDALONE = "jujutsu_origins:sukuna_standalone";

    /** Lang key for the book label. */
    public static final String BOOK_LABEL_KEY = "gui.jujutsu_origins.book.sukuna";

    /** Parse the lang key into a string at call time (locale-aware). */
    public static String bookLabel() {
        try {
            // If resolving the translation throws, a fixed English label is returned instead.
            return Component.m_237115_(BOOK_LABEL_KEY).getString();
        } catch (Exception ignored) {
            return "Ryomen Sukuna";
        }
    }

    /** True when the entity is currently a Standalone Sukuna. */
    public static boolean isStandalone(Entity entity) {
        // Only living entities carry the attribute, so anything else is never Standalone.
        if (!(entity instanceof LivingEntity le)) return false;
        try {
            AttributeInstance characterAttr = le.m_21051_(
                    JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
            // A missing attribute reads as -1, which matches neither 100 nor 11, so the result is
            // false.
            double characterNumber = characterAttr != null
                    ? characterAttr.m_22135_() : -1.0;
            // CharacterNumber STANDALONE_ID (100) alone is enough.
            if (Math.abs(characterNumber - STANDALONE_ID) < 0.01) return true;
            // CharacterNumber 11 counts only together with the persistent flag.
            if (Math.abs(characterNumber - 11.0) < 0.01) {
                // An 11 without the flag is the regular variant, not Standalone.
                return le.getPersistentData().m_128471_(KEY_STANDALONE);
            }
        } catch (Exception ignored) {}
        // Any exception during the lookup also ends here and counts as not Standalone.
        return false;
    }

    /** Marks / clears the entity's Standalone state. */
    public static void setStandalone(Entity entity, boolean standalone) {
        // A null entity is a no-op.
        if (entity == null) return;
        try {
            // Errors while writing or clearing the flag are swallowed, so this never throws.
            if (standalone) entity.getPersistentData().m_128379_(KEY_STANDALONE, true);
            else entity.getPersistentData().m_128473_(KEY_STANDALONE);
        } catch (Exception ignored) {}
    }
}
