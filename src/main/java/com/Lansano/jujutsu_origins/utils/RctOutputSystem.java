/*
 * Keeps a reverse-cursed-technique output gauge, a mastery level with XP, and healing statistics
 * in each entity's persistent data under the jjo_rct_* keys. Mastery, clamped to 1..100, drives
 * every derived curve: the gauge cap, drain per HP healed, regen per second, level factor and CE
 * refund tier. onHealed drains the gauge, passes the healed HP to addMasteryXp, and adds to an
 * accumulator that snapshotHps later reads and clears. Methods that touch entity data or config
 * catch any exception and return a fixed fallback or do nothing. A level-up keeps the gauge's fill
 * fraction and grants milestone advancements to server players.
 */
package com.Lansano.jujutsu_origins.utils;

import com.Lansano.jujutsu_origins.config.ServerConfig;
import com.Lansano.jujutsu_origins.init.ModGameRules;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public final class RctOutputSystem {
    /**
     * The gauge is stored and read in percentage points, mastery XP as a double and the level as
     * an int.
     */
    public static final String TAG_OUT = "jjo_rct_out";
    public static final String TAG_MXP = "jjo_rct_mxp";
    public static final String TAG_MLV = "jjo_rct_mlv";
    public static final String TAG_EMPTY_WARN = "jjo_rct_empty_warned";
    public static final String TAG_SYNC_OUT = "jjo_rct_sync_out";
    public static final String TAG_SYNC_MLV = "jjo_rct_sync_mlv";
    /**
     * The accumulator sums HP healed since the last snapshotHps, TAG_HPS holds that snapshot, and
     * the lifetime total is never reset here.
     */
    public static final String TAG_HPS_ACC = "jjo_rct_hps_acc";
    public static final String TAG_HPS = "jjo_rct_hps";
    public static final String TAG_HEALED_TOTAL = "jjo_rct_healed_total";

    public static final int MAX_MASTERY = 100;
    /**
     * Percentage points added to the gauge by onBlackFlash, capped at the current mastery's
     * maximum.
     */
    public static final float BLACK_FLASH_RESTORE = 25.0f;

    private RctOutputSystem() {}

    // Gated by the per-world RCT output gamerule; treated as enabled when it can't be read.
    public static boolean isEnabled(LivingEntity entity) {
        try {
            // A null entity or level also counts as enabled.
            if (entity == null || entity.m_9236_() == null) return true;
            return entity.m_9236_().m_46469_().m_46207_(ModGameRules.RCT_OUTPUT_SYSTEM);
        } catch (Exception ignored) {
            return true;
        }
    }

    public static boolean hasRctEffect(LivingEntity entity) {
        try {
            return entity != null
                    && entity.m_6084_()
                    && entity.m_21023_(JujutsuKaisenModMobEffects.REVERSE_CURSED_TECHNIQUEEFFECT.get());
        } catch (Exception ignored) {
            return false;
        }
    }

    public static int mastery(LivingEntity entity) {
        try {
            int lv = entity.getPersistentData().m_128451_(TAG_MLV);
            // A missing or non-positive stored level reads as 1, and anything above the cap reads
            // as 100, so a stored 250 gives 100.
            return Math.max(1, Math.min(MAX_MASTERY, lv <= 0 ? 1 : lv));
        } catch (Exception ignored) {
            return 1;
        }
    }

    // XP accumulated toward the next mastery level; the surplus carries over on level-up.
    public static double masteryXp(LivingEntity entity) {
        try {
            return Math.max(0.0, entity.getPersistentData().m_128459_(TAG_MXP));
        } catch (Exception ignored) {
            return 0.0;
        }
    }

    // Linear: Lv1 -> 25.75%, Lv100 -> 100.00%. Follows RCT mastery directly.
    public static float maxForMastery(int mlv) {
        // Example: Lv40 gives 25 + 0.75 * 40 = 55%.
        int lv = Math.max(1, Math.min(MAX_MASTERY, mlv));
        return Math.min(100.0f, 25.0f + 0.75f * lv);
    }

    public static float output(LivingEntity entity) {
        try {
            CompoundTag pd = entity.getPersistentData();
            // Seeds the gauge with the full cap for the current mastery and writes it back, so the
            // first read on a fresh entity returns a full bar.
            if (!pd.m_128441_(TAG_OUT)) {
                float full = maxForMastery(mastery(entity));
                pd.m_128350_(TAG_OUT, full);
                return full;
            }
            // A negative stored value reads as 0.
            return Math.max(0.0f, pd.m_128457_(TAG_OUT));
        } catch (Exception ignored) {
            return 0.0f;
        }
    }

    public static void setOutput(LivingEntity entity, float pct) {
        try {
            float max = maxForMastery(mastery(entity));
            // The value is clamped to 0..cap, so at Lv40 (cap 55) a request of 70 stores 55 and a
            // negative request stores 0.
            entity.getPersistentData().m_128350_(TAG_OUT, Math.max(0.0f, Math.min(max, pct)));
        } catch (Exception ignored) {
        }
    }

    public static float healMult(LivingEntity entity) {
        try {
            float max = maxForMastery(mastery(entity));
            if (max <= 0.0f) return 1.0f;
            // The fill fraction of the gauge; at Lv40 an output of 27.5 gives 0.5, and the
            // fallback on error is 1.0.
            return Math.max(0.0f, Math.min(1.0f, output(entity) / max));
        } catch (Exception ignored) {
            return 1.0f;
        }
    }

    // 0..1 progress from level 1 to 100. Floored at 0.1 so even level 1 is meaningful.
    public static float levelFactor(int mlv) {
        int lv = Math.max(1, Math.min(MAX_MASTERY, mlv));
        double t = lv / 100.0;
        // Example: Lv50 gives t = 0.5, 0.5^1.4 ≈ 0.379, so the result is 0.1 + 0.9 * 0.379 ≈ 0.44.
        return (float) (0.1 + 0.9 * Math.pow(t, 1.4));
    }

    public static float levelFactor(LivingEntity entity) {
        try {
            return levelFactor(mastery(entity));
        } catch (Exception ignored) {
            return 0.25f;
        }
    }

    public static float drainPerHp(LivingEntity entity) {
        try {
            return drainPerHp(mastery(entity));
        } catch (Exception ignored) {
            return 0.8f;
        }
    }

    // Lower = more efficient. Aligned with RCT mastery.
    public static float drainPerHp(int mlv) {
        int lv = Math.max(1, Math.min(MAX_MASTERY, mlv));
        // Gauge points drained per HP healed: Lv1 costs 0.894, Lv50 costs 0.6, and the 0.3 floor
        // is reached only at Lv100.
        return Math.max(0.3f, 0.9f - 0.006f * lv);
    }

    public static float paceMult() {
        try {
            // The config value is clamped to 0.05..1.0, with 0.25 as the fallback on error.
            return (float) Math.max(0.05, Math.min(1.0, ServerConfig.RCT_PACE_MULT.get()));
        } catch (Exception ignored) {
            return 0.25f;
        }
    }

    public static float regenPerSecond(LivingEntity entity) {
        try {
            return regenPerSecond(mastery(entity));
        } catch (Exception ignored) {
            return 0.75f;
        }
    }

    // Output regained per second: 0.51 at Lv1 up to 1.5 at Lv100.
    public static float regenPerSecond(int mlv) {
        int lv = Math.max(1, Math.min(MAX_MASTERY, mlv));
        // Example: Lv50 gives 0.5 + 0.5 = 1.0 point per second.
        return 0.5f + 0.01f * lv;
    }

    /**
     * CE refunded per tick, chosen by mastery tier. Returns 0 below level 25.
     */
    public static double ceRefundPerTick(LivingEntity entity) {
        try {
            return ceRefundPerTick(mastery(entity));
        } catch (Exception ignored) {
            return 0.0;
        }
    }

    public static double ceRefundPerTick(int mlv) {
        int lv = Math.max(1, Math.min(MAX_MASTERY, mlv));
        // Tiers: levels 1-24 give 0, 25-49 give 2, 50-74 give 4, and 75-100 give 6.
        if (lv >= 75) return 6.0;
        if (lv >= 50) return 4.0;
        if (lv >= 25) return 2.0;
        return 0.0;
    }

    // RCT mastery XP required to advance from level `mlv` to mlv+1 (fast early, slow late).
    public static double xpForNext(int mlv) {
        // Levels below 1 count as 1. Example costs: Lv1 needs 22, Lv50 needs 120, Lv99 needs 218.
        // At the cap, MAX_VALUE stops the level-up loop in addMasteryXp.
        int lv = Math.max(1, mlv);
        if (lv >= MAX_MASTERY) return Double.MAX_VALUE;
        return 20.0 + 2.0 * lv;
    }

    // Returns true if drained completely.
    public static boolean onHealed(LivingEntity entity, float hpRestored) {
        // A non-positive heal changes nothing and reports the gauge as not emptied.
        if (hpRestored <= 0.0f) return false;
        try {
            // Drain depletes the persistent gauge; setOutput clamps it to >= 0.
            setOutput(entity, output(entity) - hpRestored * drainPerHp(entity));
            // XP is granted after the drain, so a level-up rescales the already drained fraction.
            // The output check below then sees the rescaled value.
            addMasteryXp(entity, hpRestored);
            CompoundTag pd = entity.getPersistentData();
            // HPS accumulator + lifetime total.
            pd.m_128347_(TAG_HPS_ACC, pd.m_128459_(TAG_HPS_ACC) + hpRestored);
            pd.m_128347_(TAG_HEALED_TOTAL, Math.max(0.0, pd.m_128459_(TAG_HEALED_TOTAL)) + hpRestored);
            // Anything at or below 1 point counts as empty and is snapped to 0. Example at Lv40
            // with no level-up: 10 points minus 14 HP * 0.66 leaves 0.76, so the gauge empties and
            // the method returns true.
            if (output(entity) <= 1.0f) {
                setOutput(entity, 0.0f);
                return true;
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    // --- RCT mastery progression ---
    // Mastery levels that grant a milestone advancement when reached.
    public static final int[] MASTERY_MILESTONES = {10, 25, 50, 75, 100};

    public static void addMasteryXp(LivingEntity entity, double amount) {
        try {
            // Only server players earn mastery XP, and non-positive amounts are ignored.
            if (amount <= 0.0 || !(entity instanceof ServerPlayer sp)) return;
            double mult = ServerConfig.RCT_XP_MULT.get();
            int lv = mastery(entity);
            // Runs before the max-level check, so maxed players also reach it; grantAdvancement
            // returns early once the advancement is complete.
            grantAdvancement(sp, "rct_output"); // personal marker: started the RCT output path
            if (lv >= MAX_MASTERY) return; // maxed; idempotent guard

            double xp = masteryXp(entity) + amount * mult;
            int old = lv;
            // Remember current %-of-max so the bar keeps that fill across the level-up.
            float oldMax = maxForMastery(old);
            // If the old cap is zero, the fraction is taken as full.
            float fracBefore = oldMax > 0.0f ? Math.max(0.0f, Math.min(1.0f, output(entity) / oldMax)) : 1.0f;

            int guard = 0;
            // A single call can climb several levels, and guard bounds the loop at 200 passes.
            // Example from Lv1 with 0 XP and 50 gained: 50 - 22 = 28 at Lv2, 28 - 24 = 4 at Lv3,
            // then 4 < 26 stops the loop.
            while (lv < MAX_MASTERY && xp >= xpForNext(lv) && guard++ < 200) {
                xp -= xpForNext(lv);
                lv++;
            }
            // The level and leftover XP are written even when no level was gained.
            entity.getPersistentData().m_128405_(TAG_MLV, lv);
            entity.getPersistentData().m_128347_(TAG_MXP, xp);
            if (lv == old) return;

            // Restore fraction of the (raised) cap so each level-up CLICKS the bar up.
            setOutput(entity, fracBefore * maxForMastery(lv));

            for (int m : MASTERY_MILESTONES) {
                // Every milestone crossed in one call is granted, so a jump from Lv24 to Lv51
                // grants both 25 and 50.
                if (old < m && lv >= m) grantMasteryAdvancement(sp, m);
            }
            sp.m_5661_(Component.m_237113_("§a§lRCT Lv " + lv), true);
        } catch (Exception ignored) {
        }
    }

    public static float onBlackFlash(LivingEntity entity) {
        try {
            float before = output(entity);
            float max = maxForMastery(mastery(entity));
            // The return value is the actual gain, so an output of 40 with a cap of 55 returns 15,
            // not 25.
            float after = Math.min(max, before + BLACK_FLASH_RESTORE);
            setOutput(entity, after);
            if (after > 0.0f) {
                // The warning flag is cleared only when the gauge ends above zero.
                entity.getPersistentData().m_128473_(TAG_EMPTY_WARN);
            }
            return after - before;
        } catch (Exception ignored) {
            return 0.0f;
        }
    }

    // Stores the HP healed since the last sample as the jjo_rct_hps value, then resets the
    // accumulator.
    public static float snapshotHps(LivingEntity entity) {
        try {
            CompoundTag pd = entity.getPersistentData();
            float acc = (float) Math.max(0.0, pd.m_128459_(TAG_HPS_ACC));
            // The accumulator is zeroed before the snapshot is stored, so each healed HP counts in
            // one snapshot only. A negative accumulator reads as 0.
            pd.m_128347_(TAG_HPS_ACC, 0.0);
            pd.m_128350_(TAG_HPS, acc);
            return acc;
        } catch (Exception ignored) {
            return 0.0f;
        }
    }

    // Last value stored by snapshotHps.
    public static float lastHps(LivingEntity entity) {
        try {
            return Math.max(0.0f, entity.getPersistentData().m_128457_(TAG_HPS));
        } catch (Exception ignored) {
            return 0.0f;
        }
    }

    // Lifetime HP restored via RCT, as counted by onHealed.
    public static double lifetimeHealed(LivingEntity entity) {
        try {
            return Math.max(0.0, entity.getPersistentData().m_128459_(TAG_HEALED_TOTAL));
        } catch (Exception ignored) {
            return 0.0;
        }
    }

    public static void cutEffect(LivingEntity entity) {
        try {
            entity.m_21195_(JujutsuKaisenModMobEffects.REVERSE_CURSED_TECHNIQUEEFFECT.get());
        } catch (Exception ignored) {
        }
    }

    // Grants this tick's CE refund straight onto the CE attribute, clamped to Max CE. No-op when
    // the refund is 0 or the CE attribute isn't present.
    public static void refundCe(LivingEntity entity) {
        try {
            double refund = ceRefundPerTick(entity);
            if (refund <= 0.0) return;
            AttributeInstance ce = entity.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
            AttributeInstance max = entity.m_21051_(JujutsuKaisenModAttributes.MAXCURSEDENERGY.get());
            if (ce == null) return;
            // Without the max attribute, the refund is uncapped.
            double cap = max != null ? max.m_22135_() : Double.MAX_VALUE;
            // Example: CE 995 with max 1000 and a tier refund of 6 becomes 1000.
            ce.m_22100_(Math.min(cap, ce.m_22135_() + refund));
        } catch (Exception ignored) {
        }
    }

    // --- Advancements ---

    private static void grantMasteryAdvancement(ServerPlayer sp, int milestone) {
        try {
            // Builds ids such as rct_mastery_50 in the jujutsu_origins namespace.
            grantAdvancement(sp, "rct_mastery_" + milestone);
        } catch (Exception ignored) {
        }
    }

    private static void grantAdvancement(ServerPlayer sp, String path) {
        try {
            Advancement adv = sp.f_8924_.m_129889_()
                    .m_136041_(new ResourceLocation("jujutsu_origins", path));
            // An unknown advancement id is skipped silently.
            if (adv == null) return;
            AdvancementProgress progress = sp.m_8960_().m_135996_(adv);
            if (progress.m_8193_()) return; // already granted
            // Awards each remaining criterion, which completes the advancement in one call.
            for (String c : progress.m_8219_()) sp.m_8960_().m_135988_(adv, c);
        } catch (Exception ignored) {
        }
    }
}
