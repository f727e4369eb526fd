package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.config.ConfigBridge;
import com.Lansano.jujutsu_origins.procedures.UraumeDomainProcedure;
import com.Lansano.jujutsu_origins.procedures.UraumeFrostCalmProcedure;
import com.Lansano.jujutsu_origins.procedures.UraumeIceSpearProcedure;
import com.Lansano.jujutsu_origins.procedures.UraumeIcefallProcedure;
import com.Lansano.jujutsu_origins.procedures.UraumeMeteorProcedure;
import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;
import com.Lansano.jujutsu_origins.utils.SkillAnim;
import com.Lansano.jujutsu_origins.utils.UraumeSkillsUtil;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Drives Uraume skill logic every tick for the Uraume player.
 *
 * Only processes players who are actually Uraume; other characters are
 * never touched.
 */
@SuppressWarnings("null")
@Mod.EventBusSubscriber
public class UraumeTickHandler {

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        // Non-Uraume players return before the config gate, so their skill state is never reset by
        // this handler.
        if (player == null || player.m_9236_().m_5776_()) return;

        // ★ ONLY process if this player IS actually Uraume — never touch other players
        if (!CustomCharacterUtil.isUraume(player)) return;

        // Master config gate — reset skill state and stop animations if disabled
        if (!ConfigBridge.customTechniquesEnabled(player.m_9236_())) {
            // While the config is off, the reset and the animation stop run on every tick, so an
            // active skill is cleared on the first tick after the option is turned off.
            SkillAnim.resetSkillState(player);
            SkillAnim.stopAnimation(player);
            return;
        }

        // The config gate runs before this check. A dead Uraume with techniques disabled therefore
        // gets the reset and animation stop, but no explicit UraumeDomainProcedure.stop.
        if (!player.m_6084_()) {
            // Stop Domain if player died
            if (UraumeDomainProcedure.isActive(player)) UraumeDomainProcedure.stop(player);
            // Dead players skip all skill execution below.
            return;
        }

        // Ensure skill advancements are granted
        if (player.m_9236_().m_46467_() % 20L == 0L && player instanceof ServerPlayer sp) {
            // The gate uses level game time rather than the player's own tick counter
            // (SkillProgressionHandler uses the counter). So this grant lands on the same tick for
            // every Uraume player.
            UraumeSkillsUtil.ensureAdvancements(sp);
        }

        // ── Ice Spear ────────────────────────────────────────────────────────
        if (UraumeIceSpearProcedure.isActive(player))
            UraumeIceSpearProcedure.execute(player.m_9236_(), player);

        // ── Frost Calm ───────────────────────────────────────────────────────
        if (UraumeFrostCalmProcedure.isActive(player))
            UraumeFrostCalmProcedure.execute(player.m_9236_(), player);

        // ── Icefall ──────────────────────────────────────────────────────────
        if (UraumeIcefallProcedure.isActive(player))
            UraumeIcefallProcedure.execute(player.m_9236_(), player);

        // ── Ice Meteor ───────────────────────────────────────────────────────
        if (UraumeMeteorProcedure.isActive(player))
            UraumeMeteorProcedure.execute(player.m_9236_(), player);

        // ── Domain Expansion ─────────────────────────────────────────────────
        if (UraumeDomainProcedure.isActive(player))
            UraumeDomainProcedure.execute(player.m_9236_(), player);
    }
}
