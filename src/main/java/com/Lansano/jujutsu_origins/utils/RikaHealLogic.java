package com.Lansano.jujutsu_origins.utils;

import java.util.UUID;

import net.mcreator.jujutsukaisen.entity.RikaInperfectEntity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/**
 * Encapsulates the Rika-Inperfect auto-heal tick logic.
 *
 * <p><b>Trigger condition</b>: the assigned player's HP ratio has dropped below
 * {@value #HEAL_RATIO}.
 *
 * <p><b>Applied effects on heal</b>:
 * <ul>
 *   <li>{@link JujutsuKaisenModMobEffects#REVERSE_CURSED_TECHNIQUEEFFECT} (REFILL) – 3 s</li>
 *   <li>{@link JujutsuKaisenModMobEffects#RCTCOOLTIME} – 25 s re-use block (fixed)</li>
 *   <li>{@link JujutsuKaisenModMobEffects#CURSED_TECHNIQUECOOLTIME} and
 *       {@link JujutsuKaisenModMobEffects#TECHNIQUECOOLTIME} – scaled by missing HP,
 *       at least 3 s and capped at {@value #COOLDOWN_MAX} ticks</li>
 * </ul>
 */
public final class RikaHealLogic {

    /**
     * HP ratio at which healing triggers.
     * {@code current_hp / max_hp} must be &lt; this value.
     */
    private static final float HEAL_RATIO = 0.75f;

    /** Minimum current CE required. */
    private static final double MIN_CE = 300.0;

    /** Amplifier passed to the REFILL effect. */
    private static final int RCT_AMPLIFIER = 3;

    /** Refill duration: 3 seconds. */
    private static final int RCT_TICKS = 60;

    /** RCT re-use cooldown: 25 seconds (fixed). */
    private static final int RCT_COOLDOWN_TICKS = 500;

    /**
     * Per-HP cooldown contribution for the missing CT effect.
     * 5 ticks per missing HP.
     */
    private static final float COOLDOWN_PER_HP = 5f;

    /** Flat and minimum missing-HP CT cooldown: 3 s (60 ticks). */
    private static final int COOLDOWN_FLAT = 60;

    /** Maximum missing-HP CT cooldown: 3 min (3600 ticks). */
    private static final int COOLDOWN_MAX = 3600;

    private RikaHealLogic() {}

    /**
     * Called for a {@link RikaInperfectEntity}.
     * Resolves the owner player, checks whether healing is needed, and applies
     * the heal if all guards pass.
     */
    public static void tickHeal(RikaInperfectEntity rika) {
        if (!rika.m_6084_()) return;
        if (rika.m_9236_().m_5776_()) return; // Client-side – effects are server-authoritative

        // Resolve the assigned owner player
        Player target = findHealTarget(rika);
        if (target == null) return;

        // Skip if the player has disabled Yuta/Rika CT auto-activation
        if (target.getPersistentData().m_128471_("ability_disabled_yuta_rika_heal")) return;

        // Skip if target is on RCT cooldown
        if (target.m_21023_(JujutsuKaisenModMobEffects.RCTCOOLTIME.get())) return;

        // Skip if target is stunned
        if (target.m_21023_(JujutsuKaisenModMobEffects.STUN.get())) return;

        // Only heal when HP ratio is below 75 %
        float hpRatio = target.m_21223_() / target.m_21233_();
        // The comparison is strict, so a player at exactly 75% is not healed.
        if (hpRatio >= HEAL_RATIO) return;

        // Minimum CE check
        try {
            // A failed CE read cancels the heal instead of letting it go ahead.
            double ce = target.m_21133_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
            if (ce < MIN_CE) return;
        } catch (Exception ignored) {
            return;
        }

        // The RCTCOOLTIME effect applied in performHeal is what stops this from firing again every
        // tick for the next 25 s.
        performHeal(rika, target);
    }

    // ── Private helpers ──────────────────────────────────────────────────

    private static Player findHealTarget(RikaInperfectEntity rika) {
        // 1. Modern getOwner() cast to a Player
        LivingEntity owner = rika.m_269323_();
        if (owner instanceof Player p) return p;

        // 2. Fallback: match the owner UUID stored in the entity's persistent data
        String uuidStr = rika.getPersistentData().m_128461_("UUID");
        // A malformed UUID string throws IllegalArgumentException. That case, and a UUID with no
        // matching player in this level, both fall through to the nearest-player search.
        if (!uuidStr.isEmpty()) {
            try {
                UUID uuid = UUID.fromString(uuidStr);
                if (rika.m_9236_() instanceof ServerLevel sl) {
                    Player byUuid = sl.m_46003_(uuid);
                    if (byUuid != null) return byUuid;
                }
            } catch (IllegalArgumentException ignored) {}
        }

        // 3. Last resort: nearest player within 50 blocks
        Player nearest = null;
        // Squared distances avoid a square root; 2500 is 50 blocks squared. A player exactly 50
        // blocks away is excluded, and on a tie the first player found is kept. Returns null when
        // nobody qualifies, and tickHeal then stops.
        double nearestDistSq = 50.0 * 50.0;
        for (Player p : rika.m_9236_().m_6907_()) {
            double distSq = rika.m_20280_(p);
            if (distSq < nearestDistSq) {
                nearestDistSq = distSq;
                nearest = p;
            }
        }
        return nearest;
    }

    /**
     * Nothing is healed directly here; the refill effect does the healing over RCT_TICKS. Missing
     * HP is read before any effect is applied.
     */
    private static void performHeal(RikaInperfectEntity rika, Player player) {
        // Scale the missing-cursed-technique cooldown by HP that was missing before healing
        float missing = player.m_21233_() - player.m_21223_();
        // Example: max 20, current 10 gives 10 missing, so 50 + 60 = 110 ticks. The 60 minimum
        // only matters if current is above max. The 3600 cap is reached at 708 missing HP.
        int cooldown = (int) (missing * COOLDOWN_PER_HP + COOLDOWN_FLAT);
        cooldown = Math.max(COOLDOWN_FLAT, Math.min(COOLDOWN_MAX, cooldown));

        // REFILL effect: not ambient, no particles, icon shown.
        player.m_7292_(new MobEffectInstance(
                JujutsuKaisenModMobEffects.REVERSE_CURSED_TECHNIQUEEFFECT.get(),
                RCT_TICKS, RCT_AMPLIFIER, false, false, true));

        // RCT re-use cooldown: 25 s.
        player.m_7292_(new MobEffectInstance(
                JujutsuKaisenModMobEffects.RCTCOOLTIME.get(),
                RCT_COOLDOWN_TICKS, 3, false, false));

        // Dynamic missing-HP cooldown on the technique cooldown effects
        player.m_7292_(new MobEffectInstance(
                JujutsuKaisenModMobEffects.CURSED_TECHNIQUECOOLTIME.get(),
                cooldown, 1, false, false));
        // Both technique cooldowns share the same duration.
        player.m_7292_(new MobEffectInstance(
                JujutsuKaisenModMobEffects.TECHNIQUECOOLTIME.get(),
                cooldown, 1, false, false));

        // Heal particles around the player
        if (rika.m_9236_() instanceof ServerLevel sl) {
            // Particles are sent only from a ServerLevel; tickHeal has already returned on the
            // client.
            sl.m_8767_(
                    JujutsuKaisenModParticleTypes.CURSEDENERGYPINK.get(),
                    player.m_20185_(),
                    player.m_20186_() + 1.0,
                    player.m_20189_(),
                    30, 0.6, 0.8, 0.6, 0.05);
        }
    }
}
