/*
 * Holds keys for the mod's game rules, which stay null until register() assigns them, and reads
 * the black flash chance with fallbacks and clamping. Callers go through getBlackFlashChance or
 * isVanillaBlackFlash rather than the key itself, so a read before registration or from a
 * non-Level accessor still yields a number.
 */
package com.Lansano.jujutsu_origins.init;

import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;

public final class ModGameRules {
    private ModGameRules() {}

    public static GameRules.Key<GameRules.BooleanValue> SUKUNA_CHANGES_ENABLED;
    public static GameRules.Key<GameRules.BooleanValue> ORIGINS_QUESTS_ENABLED;

    /**
     * A stored -1 is returned unchanged and makes isVanillaBlackFlash true. Every other stored
     * value is forced into the range 0 to 100.
     */
    public static final int BLACK_FLASH_VANILLA = -1;

    public static GameRules.Key<GameRules.IntegerValue> BLACK_FLASH_CHANCE;

    public static GameRules.Key<GameRules.BooleanValue> RCT_OUTPUT_SYSTEM;

    public static GameRules.Key<GameRules.BooleanValue> CUSTOM_TECHNIQUES_ENABLED;

    public static GameRules.Key<GameRules.BooleanValue> SIX_EYES_VISION;
    public static GameRules.Key<GameRules.IntegerValue> SIX_EYES_RANGE;

    public static void register() {
        SUKUNA_CHANGES_ENABLED = GameRules.m_46189_("jjoSukunaChangesEnabled", GameRules.Category.PLAYER,
            GameRules.BooleanValue.m_46250_(true));

        ORIGINS_QUESTS_ENABLED = GameRules.m_46189_("jjoOriginsQuestsEnabled", GameRules.Category.MISC,
            GameRules.BooleanValue.m_46250_(true));

        // The literal 12 here matches each fallback in getBlackFlashChance.
        BLACK_FLASH_CHANCE = GameRules.m_46189_("jjoBlackFlashChance", GameRules.Category.PLAYER,
            GameRules.IntegerValue.m_46312_(12));

        RCT_OUTPUT_SYSTEM = GameRules.m_46189_("jjoRctOutputSystem", GameRules.Category.PLAYER,
            GameRules.BooleanValue.m_46250_(true));

        CUSTOM_TECHNIQUES_ENABLED = GameRules.m_46189_("jjoCustomTechniquesEnabled", GameRules.Category.PLAYER,
            GameRules.BooleanValue.m_46250_(true));

        SIX_EYES_VISION = GameRules.m_46189_("jjoSixEyesVision", GameRules.Category.PLAYER,
            GameRules.BooleanValue.m_46250_(true));

        SIX_EYES_RANGE = GameRules.m_46189_("jjoSixEyesRange", GameRules.Category.PLAYER,
            GameRules.IntegerValue.m_46312_(200));
    }

    public static int getBlackFlashChance(LevelAccessor world) {
        try {
            // A null key (register() not yet run), an accessor that is not a Level, or any
            // exception all give 12.
            if (BLACK_FLASH_CHANCE == null) return 12;
            if (!(world instanceof Level level)) return 12;
            int v = level.m_46469_().m_46215_(BLACK_FLASH_CHANCE);
            if (v == BLACK_FLASH_VANILLA) return BLACK_FLASH_VANILLA;
            // For example, 150 becomes 100, -5 becomes 0 and 40 stays 40. A value of -1 was
            // already returned on the line above, so it never reaches this clamp.
            return Math.max(0, Math.min(100, v));
        } catch (Exception e) {
            return 12;
        }
    }

    public static boolean isVanillaBlackFlash(LevelAccessor world) {
        return getBlackFlashChance(world) == BLACK_FLASH_VANILLA;
    }
}
