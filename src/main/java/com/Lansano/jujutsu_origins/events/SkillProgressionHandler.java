/*
 * Checks each live server player once every 20 ticks and grants skill advancements. Some grants
 * run for every player, some only once the level from SkillAnim.level reaches a threshold
 * constant, and some only when a character check matches. isChar compares the CHARACTERNUMBER
 * attribute with an id. award looks up an advancement by namespace and path and awards each
 * remaining criterion, skipping any that is already complete. The handler keeps no state of its
 * own, so each pass re-evaluates every condition from scratch.
 */
package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;
import com.Lansano.jujutsu_origins.utils.GojoBlueV2Util;
import com.Lansano.jujutsu_origins.utils.KusakabeSkillsUtil;
import com.Lansano.jujutsu_origins.utils.ModuloYujiSkillsUtil;
import com.Lansano.jujutsu_origins.utils.NanamiSkillsUtil;
import com.Lansano.jujutsu_origins.utils.NaobitoSkillsUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;
import com.Lansano.jujutsu_origins.utils.SukunaComboUtil;
import com.Lansano.jujutsu_origins.utils.SukunaDismantleV2Util;
import com.Lansano.jujutsu_origins.utils.SukunaDivineFlameUtil;
import com.Lansano.jujutsu_origins.utils.SukunaDomainUtil;
import com.Lansano.jujutsu_origins.utils.UraumeSkillsUtil;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * UNIVERSAL SKILL PROGRESSION HANDLER
 *
 * Grants skill advancements once the player's skill level reaches the
 * thresholds below, plus the per-character advancements.
 *
 * Runs every 20 ticks to check progress without lag.
 */
@SuppressWarnings("null")
@Mod.EventBusSubscriber
public class SkillProgressionHandler {

    // ── Level thresholds ──────────────────────────────────────────────────
    private static final double YUTA_ID               = 4.0;

    /**
     * Thresholds are compared with >=, so a level of exactly 42.0 already unlocks Dismantle V2.
     */
    private static final double DISMANTLE_V2_LEVEL    = 42.0;

    private static final double BLUE_V2_LEVEL         = 60.0;
    /**
     * The Blue V2 and Hollow Nuke checks are independent ifs, so a level of 85 grants both on the
     * same pass.
     */
    private static final double HOLLOW_NUKE_LEVEL     = 80.0;

    // Yuta custom levels
    private static final double YUTA_SLASH_LEVEL      = 70.0;
    /**
     * Jump unlocks below slash: a Yuta player at level 60 gets only yuta_strong_jump, and at 70 or
     * above gets both.
     */
    private static final double YUTA_JUMP_LEVEL       = 50.0;

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Player ticks fire in both START and END phases, and handling only END keeps the checks
        // from running twice per tick.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player == null || player.m_9236_().m_5776_()) return;
        // The ServerPlayer binding sp is required because every grant and award call below takes a
        // ServerPlayer.
        if (!(player instanceof ServerPlayer sp) || !player.m_6084_()) return;

        // Only check every 20 ticks (1 second) — no lag
        if (player.f_19797_ % 20 != 0) return;

        // The level is read once and reused for every threshold below, so all comparisons in one
        // pass see the same value. The five universal grants that follow are called with no level
        // or character check in this handler.
        double level = SkillAnim.level(player);

        // ── Universal unlocks ─────────────────────────────────────────────
        NaobitoSkillsUtil.grantCrushAdvancement(sp);
        NaobitoSkillsUtil.grantAfterimageAdvancement(sp);
        NaobitoSkillsUtil.grantBarrageAdvancement(sp);
        NanamiSkillsUtil.grantComboAdvancement(sp);
        SukunaComboUtil.grantComboAdvancement(sp);

        // Dismantle V2
        if (level >= DISMANTLE_V2_LEVEL) {
            SukunaDismantleV2Util.grantDismantleV2Advancement(sp);
        }

        // Sukuna-only advancements
        if (SukunaDismantleV2Util.isSukuna(sp)) {
            // Unlike Dismantle V2 above, these two grants depend only on the isSukuna check and
            // not on level.
            SukunaDomainUtil.grantDomainAdvancements(sp);      // Malevolent Shrine
            SukunaDivineFlameUtil.grantFlameAdvancements(sp);  // Divine Flame
        }

        // Blue V2
        if (level >= BLUE_V2_LEVEL) {
            GojoBlueV2Util.grantBlueV2Advancement(sp);
        }

        // Hollow Nuke
        if (level >= HOLLOW_NUKE_LEVEL) {
            GojoBlueV2Util.grantHollowNukeAdvancement(sp);
        }

        // ── Yuta-specific advancements ────────────────────────────────────
        if (isChar(player, YUTA_ID)) {
            // Both Yuta checks are nested under the character check, so a non-Yuta player at level
            // 70 gets neither advancement.
            if (level >= YUTA_SLASH_LEVEL) {
                award(sp, "jujutsu_origins", "yuta_katana_slash");
            }
            if (level >= YUTA_JUMP_LEVEL) {
                award(sp, "jujutsu_origins", "yuta_strong_jump");
            }
        }

        // Kusakabe advancements
        if (CustomCharacterUtil.isKusakabe(player)) {
            // The Kusakabe, Uraume and Modulo Yuji blocks are separate ifs rather than else-ifs,
            // so a player matching more than one check gets every matching block.
            KusakabeSkillsUtil.grantDomainAdvancements(sp);
            KusakabeSkillsUtil.grantBattoAdvancement(sp);
            KusakabeSkillsUtil.grantEveningAdvancement(sp);
        }

        // Uraume advancements
        if (CustomCharacterUtil.isUraume(player)) {
            UraumeSkillsUtil.grantSpearAdvancement(sp);
            UraumeSkillsUtil.grantCalmAdvancement(sp);
            UraumeSkillsUtil.grantFallAdvancement(sp);
            UraumeSkillsUtil.grantMeteorAdvancement(sp);
        }

        // Modulo Yuji advancements
        if (CustomCharacterUtil.isModuloYuji(player)) {
            ModuloYujiSkillsUtil.ensureAdvancements(sp);
        }
    }

    /**
     * The attribute holds a double, so the id is matched within 0.01: 4.005 counts as Yuta (4.0)
     * but 4.02 does not. A missing attribute or any exception gives false, which only skips the
     * Yuta block.
     */
    private static boolean isChar(Player player, double id) {
        try {
            AttributeInstance attr = player.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
            return attr != null && Math.abs(attr.m_22135_() - id) < 0.01;
        } catch (Exception ignored) { return false; }
    }

    /**
     * Nothing is awarded if the id is unknown, the advancement is already complete, or anything
     * throws. Otherwise every criterion in the list is awarded in turn, which completes the
     * advancement however many criteria it has. The early return on completion means the
     * once-per-second calls repeat no work.
     */
    private static void award(ServerPlayer sp, String namespace, String path) {
        try {
            Advancement adv = sp.f_8924_
                .m_129889_()
                .m_136041_(new ResourceLocation(namespace, path));
            if (adv == null) return;
            AdvancementProgress progress = sp.m_8960_().m_135996_(adv);
            if (progress.m_8193_()) return;
            for (String criterion : progress.m_8219_()) {
                sp.m_8960_().m_135988_(adv, criterion);
            }
        } catch (Exception ignored) {}
    }
}
