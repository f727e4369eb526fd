/*
 * Runs the per-second cycle of the reverse cursed technique (RCT) output and keeps each player's
 * client copy of that state current. On every server tick, an enabled player with the RCT effect
 * gets cursed energy refunded. An enabled player without the effect regains output once per
 * second, up to their mastery cap. Login, clone and respawn events carry or reset that state. All
 * network sends go through maybeSync, which compares the current values against the last-sent
 * copies kept in persistent data and sends only when a value has moved past its threshold.
 */
package com.Lansano.jujutsu_origins.handler;

import com.Lansano.jujutsu_origins.config.ServerConfig;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.RctOutputSyncMessage;
import com.Lansano.jujutsu_origins.utils.RctOutputSystem;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;

@Mod.EventBusSubscriber(modid = "jujutsu_origins")
public class RctOutputTickHandler {

    /**
     * These keys hold the values last sent to the client, and only maybeSync reads them. Clearing
     * them, as onLogin does, forces the next call to send.
     */
    private static final String TAG_SYNC_ACTIVE  = "jjo_rct_sync_active";
    private static final String TAG_SYNC_ENABLED = "jjo_rct_sync_enabled";
    private static final String TAG_SYNC_HPS     = "jjo_rct_sync_hps";
    private static final String TAG_SYNC_LIFE    = "jjo_rct_sync_life";
    private static final String TAG_SYNC_CE      = "jjo_rct_sync_ce";
    private static final String TAG_SYNC_CEMAX   = "jjo_rct_sync_cemax";

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        // Acting only in the END phase makes each step below run once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        Player player = event.player;
        if (player == null || player.m_9236_().m_5776_()) return;
        if (!(player instanceof ServerPlayer sp) || !player.m_6084_()) return;

        boolean enabled = RctOutputSystem.isEnabled(player);
        // The player counts as active only when the feature is enabled for them and they also have
        // the RCT effect.
        boolean active = enabled && RctOutputSystem.hasRctEffect(player);

        if (active) {
            RctOutputSystem.refundCe(player);
            // The warning flag is removed as soon as it is read, so each time the flag is set
            // yields at most one check and one message.
            if (player.getPersistentData().m_128471_("jjo_rct_empty_warned")) {
                player.getPersistentData().m_128473_("jjo_rct_empty_warned");
                // only warn if output is still at ~0
                if (RctOutputSystem.output(player) <= 0.5f) {
                    // The true argument sends this as an overlay message rather than a chat line.
                    sp.m_5661_(Component.m_237113_("\u00a7c\u00a7lRCT OUTPUT EMPTY \u00a77\u2014 output hit 0%, heal up or land a \u00a76Black Flash \u00a77(+25%)"), true);
                }
            }
        } else if (enabled && (player.f_19797_ % 20 == 0)) {
            float max = RctOutputSystem.maxForMastery(RctOutputSystem.mastery(player));
            float cur = RctOutputSystem.output(player);
            if (cur < max) {
                double mult = 1.0;
                // If the config value can't be read, for instance before it has loaded, the
                // multiplier stays at 1.0.
                try { mult = ServerConfig.RCT_REGEN_MULT.get(); } catch (Exception ignored) {}
                RctOutputSystem.setOutput(player, (float)(cur + RctOutputSystem.regenPerSecond(player) * mult));
            }
        }

        // The healing-per-second snapshot is taken once a second whether or not the player is
        // active.
        if (enabled && (player.f_19797_ % 20 == 0)) {
            RctOutputSystem.snapshotHps(player);
        }

        boolean lastActive = player.getPersistentData().m_128471_(TAG_SYNC_ACTIVE);
        // A change in active state syncs on the same tick. Otherwise a sync is attempted every 5
        // ticks, and maybeSync still skips the send when nothing has changed enough.
        if (active != lastActive) maybeSync(sp, enabled, active);
        else if (player.f_19797_ % 5 == 0) maybeSync(sp, enabled, active);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        try {
            // These two keys are literals but belong to the same last-sent set as the constants.
            // With all of them removed, the missing "jjo_rct_sync_out" makes the sync below send
            // unconditionally.
            sp.getPersistentData().m_128473_("jjo_rct_sync_out");
            sp.getPersistentData().m_128473_("jjo_rct_sync_mlv");
            sp.getPersistentData().m_128473_(TAG_SYNC_ACTIVE);
            sp.getPersistentData().m_128473_(TAG_SYNC_ENABLED);
            sp.getPersistentData().m_128473_(TAG_SYNC_HPS);
            sp.getPersistentData().m_128473_(TAG_SYNC_LIFE);
            sp.getPersistentData().m_128473_(TAG_SYNC_CE);
            sp.getPersistentData().m_128473_(TAG_SYNC_CEMAX);
            maybeSync(sp, RctOutputSystem.isEnabled(sp), RctOutputSystem.hasRctEffect(sp));
        } catch (Exception ignored) {}
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        try {
            CompoundTag src = event.getOriginal().getPersistentData();
            CompoundTag dst = event.getEntity().getPersistentData();
            if (src.m_128441_("jjo_rct_mlv")) dst.m_128405_("jjo_rct_mlv", src.m_128451_("jjo_rct_mlv"));
            if (src.m_128441_("jjo_rct_mxp")) dst.m_128347_("jjo_rct_mxp", src.m_128459_("jjo_rct_mxp"));
            if (src.m_128441_("jjo_rct_out")) dst.m_128350_("jjo_rct_out", src.m_128457_("jjo_rct_out"));
            if (src.m_128441_("jjo_rct_healed_total")) dst.m_128347_("jjo_rct_healed_total", src.m_128459_("jjo_rct_healed_total"));
        } catch (Exception ignored) {}
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Leaving the End is skipped, so only a real respawn refills output.
        if (event.isEndConquered()) return;
        try {
            if (RctOutputSystem.isEnabled(sp)) {
                // Output is refilled to the full cap for the player's mastery level.
                RctOutputSystem.setOutput(sp, RctOutputSystem.maxForMastery(RctOutputSystem.mastery(sp)));
            }
            // Active is passed as false because the freshly respawned player is synced as not yet
            // active.
            maybeSync(sp, RctOutputSystem.isEnabled(sp), false);
        } catch (Exception ignored) {}
    }

    /**
     * Returns current cursed energy, with negatives raised to 0. It also returns 0 when the
     * attribute is missing or reading it throws.
     */
    private static float readCe(ServerPlayer sp) {
        try {
            AttributeInstance ce = sp.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get());
            return ce != null ? Math.max(0f, (float) ce.m_22135_()) : 0f;
        } catch (Exception e) { return 0f; }
    }

    /**
     * Returns maximum cursed energy, never below 1, and 1 when the attribute is missing or reading
     * it throws.
     */
    private static float readCeMax(ServerPlayer sp) {
        try {
            AttributeInstance max = sp.m_21051_(JujutsuKaisenModAttributes.MAXCURSEDENERGY.get());
            return max != null ? Math.max(1f, (float) max.m_22135_()) : 1f;
        } catch (Exception e) { return 1f; }
    }

    /**
     * Gathers the RCT and cursed-energy figures, decides whether the client's copy is stale, and
     * if so stores the new last-sent values and sends one message to this player only. Any
     * exception skips the whole sync silently.
     */
    private static void maybeSync(ServerPlayer sp, boolean enabled, boolean active) {
        try {
            CompoundTag pd = sp.getPersistentData();
            float out = enabled ? RctOutputSystem.output(sp) : 0f;
            float max = RctOutputSystem.maxForMastery(RctOutputSystem.mastery(sp));
            int mlvTmp = RctOutputSystem.mastery(sp);
            double mxpTmp = RctOutputSystem.masteryXp(sp);
            float hpsV    = enabled ? RctOutputSystem.lastHps(sp)           : 0f;
            // The lifetime total is kept as a double and capped at Float.MAX_VALUE so that
            // narrowing it to float stays finite.
            float lifeV   = (float) Math.min(Float.MAX_VALUE,
                            enabled ? RctOutputSystem.lifetimeHealed(sp) : 0.0);
            float ceV     = readCe(sp);
            float ceMaxV  = Math.max(1f, readCeMax(sp));
            // Thresholds differ per field. Output must move more than 0.1, so 50.0 to 50.08 sends
            // nothing. Healing per second needs 0.05, lifetime healing 2, and cursed energy 20.
            // Mastery level, active and enabled trigger on any change. Maximum cursed energy, the
            // output cap and mastery XP are not compared, so a change in those alone does not
            // send.
            boolean dirty = !pd.m_128441_("jjo_rct_sync_out")
                    || Math.abs(pd.m_128457_("jjo_rct_sync_out") - out) > 0.1f
                    || pd.m_128451_("jjo_rct_sync_mlv") != mlvTmp
                    || pd.m_128471_(TAG_SYNC_ACTIVE) != active
                    || pd.m_128471_(TAG_SYNC_ENABLED) != enabled
                    || Math.abs(pd.m_128457_(TAG_SYNC_HPS)  - hpsV)  > 0.05f
                    || Math.abs(pd.m_128457_(TAG_SYNC_LIFE) - lifeV) > 2.0f
                    || Math.abs(pd.m_128457_(TAG_SYNC_CE)   - ceV) > 20.0f;
            if (!dirty) return;
            // The last-sent values are written before the send, so the next call compares against
            // what this call sent.
            pd.m_128350_("jjo_rct_sync_out", out);
            pd.m_128405_("jjo_rct_sync_mlv", mlvTmp);
            pd.m_128379_(TAG_SYNC_ACTIVE,  active);
            pd.m_128379_(TAG_SYNC_ENABLED, enabled);
            pd.m_128350_(TAG_SYNC_HPS,  hpsV);
            pd.m_128350_(TAG_SYNC_LIFE, lifeV);
            pd.m_128350_(TAG_SYNC_CE,   ceV);
            pd.m_128350_(TAG_SYNC_CEMAX, ceMaxV);
            AddonNetworkHandler.CHANNEL.send(
                    PacketDistributor.PLAYER.with(() -> sp),
                    new RctOutputSyncMessage(out, max, mlvTmp, (float) mxpTmp, active, enabled,
                                             hpsV, lifeV, ceV, ceMaxV));
        } catch (Exception ignored) {}
    }
}
