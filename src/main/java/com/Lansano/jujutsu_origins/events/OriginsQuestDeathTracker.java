/*
 * Tracks deaths of players taking part in an origins quest and clears the death mark when they
 * come back. Death marks the player with DEAD_TAG and raises the DEATHS_TAG count in persistent
 * data, but only when the in-quest flag is set; respawn and login both clear DEAD_TAG, while the
 * death count is left as it is. Login also restores a saved inventory snapshot when the quest
 * state is IDLE. isMarkedDead and clear let other code read and reset the mark. All handlers run
 * at LOW priority, after normal-priority listeners.
 */
package com.Lansano.jujutsu_origins.events;

import com.Lansano.jujutsu_origins.procedures.OriginsQuestDebug;
import com.Lansano.jujutsu_origins.procedures.OriginsQuestResultProcedure;
import com.Lansano.jujutsu_origins.procedures.OriginsQuestState;

import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class OriginsQuestDeathTracker {

    public static final String DEAD_TAG = "origins_dead";
    public static final String DEATHS_TAG = "origins_quest_deaths";

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (sp.m_9236_().m_5776_()) return;
        // Only track players actually in a quest.
        if (!sp.getPersistentData().m_128471_("jujutsu_origins_in_quest")) return;
        sp.getPersistentData().m_128379_(DEAD_TAG, true);
        // The new count is the stored count plus one and is written back at once, so it builds up
        // across deaths within and across quests.
        int deaths = sp.getPersistentData().m_128451_(DEATHS_TAG) + 1;
        sp.getPersistentData().m_128405_(DEATHS_TAG, deaths);
        OriginsQuestDebug.log("DEATH member " + sp.m_36316_().getName()
                + " dim=" + sp.m_9236_().m_46472_().m_135782_()
                + " deaths=" + deaths);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onPlayerRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (sp.m_9236_().m_5776_()) return;
        // The log line only appears when a mark was actually set; clear runs regardless.
        if (sp.getPersistentData().m_128471_(DEAD_TAG))
            OriginsQuestDebug.log("DEATH clear-on-respawn " + sp.m_36316_().getName());
        clear(sp);
    }

    @SubscribeEvent(priority = EventPriority.LOW)
    public static void onPlayerLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (sp.m_9236_().m_5776_()) return;
        if (sp.getPersistentData().m_128471_(DEAD_TAG))
            OriginsQuestDebug.log("DEATH clear-on-login " + sp.m_36316_().getName());
        clear(sp);
        // With no quest running, a leftover inventory snapshot is restored.
        try {
            // An exception here is swallowed, so login continues even if the restore fails, and
            // the snapshot may be restored on a later login.
            if (OriginsQuestState.phase == OriginsQuestState.Phase.IDLE
                    && OriginsQuestResultProcedure.hasSavedInventory(sp)) {
                OriginsQuestResultProcedure.restoreSavedInventory(sp);
                OriginsQuestDebug.log("LOGIN restored snapshot "
                        + sp.m_36316_().getName());
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true only when DEAD_TAG is set and the m_21224_ check also holds, so a stale mark
     * alone is not enough.
     */
    public static boolean isMarkedDead(ServerPlayer sp) {
        // The tag must be set and the player must still be dead.
        if (!sp.getPersistentData().m_128471_(DEAD_TAG)) return false;
        return sp.m_21224_();
    }

    public static void clear(ServerPlayer sp) {
        // Only DEAD_TAG is removed; DEATHS_TAG is kept.
        sp.getPersistentData().m_128473_(DEAD_TAG);
    }
}
