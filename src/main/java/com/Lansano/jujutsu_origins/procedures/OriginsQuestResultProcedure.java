package com.Lansano.jujutsu_origins.procedures;

import com.Lansano.jujutsu_origins.events.OriginsQuestDeathTracker;

import net.minecraft.advancements.Advancement;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * End-of-quest handling while {@link OriginsQuestState} is in the RESULT phase: restores saved
 * inventories, grants rewards or sends failure messages, then returns players home and clears
 * quest state via {@link #finishQuest}.
 *
 * <p>RESULT steps (counted in {@code endTick}): 1 = restore inventories, 7 = rewards/messages,
 * 15 = finish.</p>
 */
public class OriginsQuestResultProcedure {

    /** Persistent-data tag marking a player as being in a quest. */
    private static final String MEMBER_TAG = "jujutsu_origins_in_quest";

    /** Per-slot snapshot keys (inventory slot i → INV_PREFIX + i). */
    private static final String INV_PREFIX = "origins_save_inv";

    public static void execute(MinecraftServer server) {
        if (OriginsQuestState.phase != OriginsQuestState.Phase.RESULT) return;

        OriginsQuestState.Site site = OriginsQuestState.site;
        // Without a site the state is reset and the method exits, so no inventories are restored
        // and no rewards are given on this path.
        if (site == null) { OriginsQuestState.reset(); return; }

        // Advance one step every 20 calls
        OriginsQuestState.endAcc++;
        if (OriginsQuestState.endAcc < 20) return;
        OriginsQuestState.endAcc = 0;
        OriginsQuestState.endTick++;
        int t = OriginsQuestState.endTick;

        int quest = OriginsQuestState.quest;


        // Each step value comes up only once because endTick only increases, so the restore runs a
        // single time.
        if (t == 1) {
            // RESULT state dump: quest, outcome, wave and who's present
            OriginsQuestDebug.log("RESULT begin quest=" + quest + " result=" + OriginsQuestState.result
                    + " wave=" + OriginsQuestState.wave + " members=" + OriginsQuestState.onlineMembers(server).size());
            // End of quest (win or loss): restore the inventory saved at quest start.
            for (ServerPlayer sp : OriginsQuestState.onlineMembers(server)) {
                // Restoring also applies the death penalty whenever a snapshot existed.
                restoreSavedInventory(sp);
            }
        }

        if (t == 7 && OriginsQuestState.result == 1) {
            // A wave count of 0 counts as 1, so the XP and the message never report zero waves.
            int waves = Math.max(OriginsQuestState.wave, 1);

            for (ServerPlayer sp : OriginsQuestState.onlineMembers(server)) {
                try { // advancement
                    // Any failure here is swallowed, so the item and XP rewards below still run.
                    Advancement adv = sp.f_8924_.m_129889_().m_136041_(new ResourceLocation("jujutsu_origins:" + advancementFor(quest)));
                    // Criteria are granted only while the advancement is not yet done, so a repeat
                    // clear grants nothing again.
                    if (adv != null && !sp.m_8960_().m_135996_(adv).m_8193_()) {
                        for (String c : sp.m_8960_().m_135996_(adv).m_8219_()) sp.m_8960_().m_135988_(adv, c);
                    }
                } catch (Exception _ax) {}
                if (!sp.m_9236_().m_5776_()) {
                    // --- Scaled rewards ---
                    int xp = xpFor(quest, waves);
                    sp.m_6756_(xp);
                    sp.m_36356_(new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("minecraft:bone_meal")), boneMealFor(quest)));
                    // Cursed womb death painting on every clear
                    var w = ForgeRegistries.ITEMS.getValue(new ResourceLocation("jujutsu_origins:cursed_womb_death_painting"));
                    // If the item is not registered, the painting is skipped.
                    if (w != null) sp.m_36356_(new ItemStack(w, 1));
                    sp.m_5661_(Component.m_237113_(completeMessage(quest, waves, xp)), false);
                }

                // The sound is outside the side check, so every online member hears it.
                sp.m_9236_().m_6263_(null, sp.m_20185_(), sp.m_20186_(), sp.m_20189_(),
                        SoundEvents.f_144245_, SoundSource.PLAYERS, 1, 1);
            }
        }

        // Shrine / Horde loss: EXP for how many waves were survived
        if (t == 7 && OriginsQuestState.result == 2 && (quest == OriginsQuestState.Q_SHRINE || quest == OriginsQuestState.Q_HORDE)) {
            // A wave count of 0 counts as 1, matching the win branch.
            int wavesL = Math.max(OriginsQuestState.wave, 1);
            for (ServerPlayer sp : OriginsQuestState.onlineMembers(server)) {
                if (sp.m_9236_().m_5776_()) continue;
                int xp = lossXp(quest, wavesL);
                sp.m_6756_(xp);
                sp.m_5661_(Component.m_237113_(lossMessage(quest, wavesL, xp)), false);
            }
        }

        // Other quests: failure message only, no EXP
        if (t == 7 && OriginsQuestState.result == 2
                && quest != OriginsQuestState.Q_SHRINE && quest != OriginsQuestState.Q_HORDE) {
            for (ServerPlayer sp : OriginsQuestState.onlineMembers(server)) {
                if (!sp.m_9236_().m_5776_()) sp.m_5661_(Component.m_237113_(failMessage(quest)), false);
            }
        }

        // Using >= instead of == means a step that was passed over still ends the quest.
        if (t >= 15) {
            OriginsQuestDebug.log("RESULT finish quest=" + quest);
            finishQuest(server);
        }
    }

    private static String failMessage(int quest) {
        if (quest == OriginsQuestState.Q_TIDE) return "§cQuest Failed — Dagon keeps the tide. Open the book to try again!";
        return "§cQuest Failed — the veil holds. Open the book to try again!";
    }

    /** EXP for a lost run, scaled by waves survived (Horde: 25/wave up to 3000, otherwise 10/wave up to 500). */
    private static int lossXp(int quest, int waves) {
        // The cap is reached at 120 waves (25 × 120 = 3000).
        if (quest == OriginsQuestState.Q_HORDE) return Math.min(25 * waves, 3000);
        // The cap is reached at 50 waves (10 × 50 = 500).
        return Math.min(10 * waves, 500);
    }

    private static String lossMessage(int quest, int waves, int xp) {
        if (quest == OriginsQuestState.Q_HORDE)
            return "§4The horde overwhelms you — you survived " + waves + " wave" + (waves==1?"":"s") + ". + " + xp + " EXP";
        return "§4The shrine claims you — survived " + waves + " wave" + (waves==1?"":"s") + ". + " + xp + " EXP";
    }

    /**
     * Clears arena mobs and the border, teleports online members back to their return points,
     * puts the quest book on cooldown, removes their effects, clears quest tags for every online
     * player, clears the boss bar and resets the quest state.
     */
    public static void finishQuest(MinecraftServer server) {
        // The site is read before reset() so that beginCleanup still gets it at the end.
        OriginsQuestState.Site site = OriginsQuestState.site;
        if (site != null) {
            var arena = OriginsQuestState.level(server, site.dim());
            if (arena != null) OriginsQuestState.clearSiteMobs(arena, site);
            OriginsQuestState.resetBorder(server, site.dim());
        }
        // The loop runs over a copy of the keys, so changes to the member map during teleport or
        // tag clearing do not upset it.
        for (java.util.UUID uuid : OriginsQuestState.members.keySet().toArray(new java.util.UUID[0])) {
            ServerPlayer sp = server.m_6846_().m_11259_(uuid);
            OriginsQuestState.ReturnPoint rp = OriginsQuestState.members.get(uuid);
            if (sp != null && rp != null) {
                try {
                    ServerLevel dest = null;
                    // A malformed or unknown dimension id throws or yields null, and the fixed
                    // fallback level below is used instead.
                    try { dest = server.m_129880_(net.minecraft.resources.ResourceKey.m_135785_(net.minecraft.core.registries.Registries.f_256858_, new ResourceLocation(rp.dim()))); } catch (Exception _d) {}
                    if (dest == null) dest = server.m_129880_(net.minecraft.world.level.Level.f_46428_);
                    if (dest != null) {
                        sp.m_8999_(dest, rp.x(), rp.y(), rp.z(), sp.m_146908_(), sp.m_146909_());
                        // Resend abilities and effects to the client after the dimension change
                        sp.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundPlayerAbilitiesPacket(sp.m_150110_()));
                        for (net.minecraft.world.effect.MobEffectInstance e : sp.m_21220_())
                            sp.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundUpdateMobEffectPacket(sp.m_19879_(), e));
                        sp.f_8906_.m_9829_(new net.minecraft.network.protocol.game.ClientboundLevelEventPacket(1032, net.minecraft.core.BlockPos.f_121853_, 0, false));
                    }
                } catch (Exception _x) {}
                try { // 60s cooldown on the Origins book after leaving
                    sp.m_36335_().m_41524_(ForgeRegistries.ITEMS.getValue(
                            new ResourceLocation("jujutsu_origins:origins_quest_book")), 1200);
                } catch (Exception _c) {}
                // Remove all effects on the way home
                sp.m_21219_();
            }
            // Online members are cleared even when they have no return point and were not
            // teleported.
            if (sp != null) {
                clearPlayerTags(sp);
            }
        }
        // Online players outside the member map also get their quest tags cleared
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            clearPlayerTags(sp);
        }
        try { OriginsQuestBossBar.clear(server); } catch (Exception _b) {}
        // reset() runs before beginCleanup, which takes the local site captured above. That site
        // may be null.
        OriginsQuestState.reset();
        OriginsQuestState.beginCleanup(site);
    }

    /**
     * Ends the quest when the party is offline: clears site mobs and the border, restores saved
     * inventories of online members, clears tags and the boss bar, without teleporting or rewards.
     */
    public static void abortEmpty(MinecraftServer server) {
        OriginsQuestDebug.log("RESULT abortEmpty (party offline)");
        OriginsQuestState.Site site = OriginsQuestState.site;
        if (site != null) {
            var arena = OriginsQuestState.level(server, site.dim());
            if (arena != null) OriginsQuestState.clearSiteMobs(arena, site);
            OriginsQuestState.resetBorder(server, site.dim());
        }
        // Only online members get their snapshot back. Offline members keep theirs, because their
        // snapshot keys are not removed here.
        for (ServerPlayer sp : OriginsQuestState.onlineMembers(server)) {
            restoreSavedInventory(sp);
        }
        for (ServerPlayer sp : server.m_6846_().m_11314_()) {
            clearPlayerTags(sp);
        }
        try { OriginsQuestBossBar.clear(server); } catch (Exception _b) {}
        OriginsQuestState.reset();
        OriginsQuestState.beginCleanup(site);
    }

    /**
     * Equipment slots snapshotted under their own keys:
     * origins_save_inveq_&lt;slotIndex&gt;, next to origins_save_inv&lt;i&gt; and origins_save_pending.
     */
    private static final net.minecraft.world.entity.EquipmentSlot[] SNAPSHOT_SLOTS = {
        net.minecraft.world.entity.EquipmentSlot.HEAD,
        net.minecraft.world.entity.EquipmentSlot.CHEST,
        net.minecraft.world.entity.EquipmentSlot.LEGS,
        net.minecraft.world.entity.EquipmentSlot.FEET,
        net.minecraft.world.entity.EquipmentSlot.OFFHAND
    };

    public static void saveInventory(ServerPlayer sp) {
        for (int i = 0; i < sp.m_150109_().m_6643_(); i++) {
            // Empty slots are saved too, so a restore overwrites every slot and does not leave
            // items from the quest behind.
            try { sp.getPersistentData().m_128365_(INV_PREFIX + i, sp.m_150109_().m_8020_(i).m_41739_(new net.minecraft.nbt.CompoundTag())); } catch (Exception _s) {}
        }
        for (var slot : SNAPSHOT_SLOTS) {
            try {
                sp.getPersistentData().m_128365_("origins_save_inveq_" + slot.m_20751_(),
                        sp.m_6844_(slot).m_41739_(new net.minecraft.nbt.CompoundTag()));
            } catch (Exception _e) {}
        }
        // The pending flag is set even when some slots failed to save.
        sp.getPersistentData().m_128379_("origins_save_pending", true);
    }

    /**
     * True when {@link #saveInventory} ran but {@link #restoreSavedInventory} has not consumed the
     * keys yet.
     */
    public static boolean hasSavedInventory(ServerPlayer sp) {
        return sp.getPersistentData().m_128471_("origins_save_pending");
    }

    /**
     * Restores the quest-start snapshot (inventory, equipment, XP) and removes its keys. If
     * anything was restored, the death penalty is applied afterwards.
     */
    public static void restoreSavedInventory(ServerPlayer sp) {
        boolean restored = false;
        for (int i = 0; i < sp.m_150109_().m_6643_(); i++) {
            if (sp.getPersistentData().m_128441_(INV_PREFIX + i)) {
                // The key is removed even if parsing fails, so a broken snapshot is not tried
                // again.
                try { sp.m_150109_().m_6836_(i, ItemStack.m_41712_(sp.getPersistentData().m_128469_(INV_PREFIX + i))); } catch (Exception _r) {}
                sp.getPersistentData().m_128473_(INV_PREFIX + i);
                restored = true;
            }
        }
        for (var slot : SNAPSHOT_SLOTS) {
            String key = "origins_save_inveq_" + slot.m_20751_();
            if (sp.getPersistentData().m_128441_(key)) {
                try { sp.m_8061_(slot, ItemStack.m_41712_(sp.getPersistentData().m_128469_(key))); } catch (Exception _re) {}
                sp.getPersistentData().m_128473_(key);
                restored = true;
            }
        }
        // Restore XP level and progress saved at quest start.
        if (sp.getPersistentData().m_128441_("origins_save_xplevel")) {
            try {
                sp.m_9174_(sp.getPersistentData().m_128451_("origins_save_xplevel"));
                sp.f_36080_ = sp.getPersistentData().m_128457_("origins_save_xpprog");
            } catch (Exception _ex) {}
            sp.getPersistentData().m_128473_("origins_save_xplevel");
            sp.getPersistentData().m_128473_("origins_save_xpprog");
            restored = true;
        }
        // The pending flag is always cleared, even when nothing was restored.
        sp.getPersistentData().m_128473_("origins_save_pending");
        // The penalty runs only when a snapshot existed, so a restore with no snapshot leaves the
        // death counter in place.
        if (restored) applyDeathPenalty(sp);
    }

    /** Reads + clears the quest death counter: -1 XP level per death (if the player has no
     *  levels, the first non-empty inventory stacks are removed instead). Feedback is one chat line. */
    private static void applyDeathPenalty(ServerPlayer sp) {
        int deaths = sp.getPersistentData().m_128451_("origins_quest_deaths");
        // The counter is removed before the check, so zero or negative counts are cleared as well.
        sp.getPersistentData().m_128473_("origins_quest_deaths");
        if (deaths <= 0) return;
        try {
            int lvl = sp.f_36078_;
            // With 3 deaths at level 2, the player loses 2 levels and no items. Items are taken
            // only at level 0.
            int lost = Math.min(deaths, lvl);
            if (lost > 0) {
                sp.m_9174_(lvl - lost);
                sp.f_36080_ = 0;
                sp.m_5661_(Component.m_237113_("§cYou fell in battle — §4-" + lost + " level" + (lost==1?"":"s")
                        + "§c (" + deaths + " death" + (deaths==1?"":"s") + ")."), false);
            } else {
                // No levels to take: clear the first non-empty inventory stacks, one per death
                var inv = sp.m_150109_();
                int taken = 0;
                // With 2 deaths at level 0, the first two non-empty slots are emptied. If fewer
                // stacks exist, fewer are taken.
                for (int i = 0; i < inv.m_6643_() && taken < deaths; i++) {
                    if (!inv.m_8020_(i).m_41619_()) { inv.m_6836_(i, ItemStack.f_41583_); taken++; }
                }
                sp.m_5661_(Component.m_237113_("§cYou fell in battle — lost " + taken + " item stack" + (taken==1?"":"s") + "."), false);
            }
        } catch (Exception _dp) {}
    }

    /** Clears every quest-related tag and snapshot key from a player. */
    public static void clearPlayerTags(ServerPlayer sp) {
        try { sp.getPersistentData().m_128473_(MEMBER_TAG); } catch (Exception _t) {}
        try { sp.getPersistentData().m_128473_(SelectOriginsQuestProcedure.PROVISIONAL_TAG); } catch (Exception _pv) {}
        try { sp.getPersistentData().m_128473_("origins_save_dim"); } catch (Exception _td) {}
        try { sp.getPersistentData().m_128473_("origins_save_x"); } catch (Exception _tx) {}
        try { sp.getPersistentData().m_128473_("origins_save_y"); } catch (Exception _ty) {}
        try { sp.getPersistentData().m_128473_("origins_save_z"); } catch (Exception _tz) {}
        try { sp.getPersistentData().m_128473_("origins_save_xplevel"); } catch (Exception _tl) {}
        try { sp.getPersistentData().m_128473_("origins_save_xpprog"); } catch (Exception _tp) {}
        try { sp.getPersistentData().m_128473_("origins_cd_left"); } catch (Exception _tc) {}
        try { sp.getPersistentData().m_128473_("origins_idle_acc"); } catch (Exception _ti) {}
        try { sp.getPersistentData().m_128473_("origins_result_acc"); } catch (Exception _tr) {}
        try { sp.getPersistentData().m_128473_("origins_end_n"); } catch (Exception _te) {}
        try { sp.getPersistentData().m_128473_("origins_last_end"); } catch (Exception _tel) {}
        try { sp.getPersistentData().m_128473_("clear_wave1"); } catch (Exception _tcw) {}
        try {
            // One key is removed per inventory slot, the same range that saveInventory writes.
            for (int i = 0; i < sp.m_150109_().m_6643_(); i++) sp.getPersistentData().m_128473_(INV_PREFIX + i);
        } catch (Exception _ti) {}
        for (var slot : SNAPSHOT_SLOTS) {
            try { sp.getPersistentData().m_128473_("origins_save_inveq_" + slot.m_20751_()); } catch (Exception _tie) {}
        }
        try { sp.getPersistentData().m_128473_("origins_save_pending"); } catch (Exception _tp) {}
        try { sp.getPersistentData().m_128473_("origins_quest_deaths"); } catch (Exception _qd) {}
        OriginsQuestDeathTracker.clear(sp);
    }

    /* advancement map: quest number -> advancement id */
    private static String advancementFor(int quest) {
        // Any quest number not listed maps to forest_veil_trial.
        if (quest == OriginsQuestState.Q_SHRINE) return "shrine_endless";
        if (quest == OriginsQuestState.Q_TIDE) return "tropical_tide";
        if (quest == OriginsQuestState.Q_HORDE) return "endless_horde";
        return "forest_veil_trial";
    }

    /* ---- scaled rewards per quest ---- */
    private static int xpFor(int quest, int waves) {
        // The cap is reached at 60 waves (500 + 1500 = 2000).
        if (quest == OriginsQuestState.Q_SHRINE) return Math.min(500 + waves * 25, 2000);
        // The cap is reached at 147 waves (600 + 4410 = 5010, capped to 5000). At 146 waves the
        // result is 4980.
        if (quest == OriginsQuestState.Q_HORDE)  return Math.min(600 + waves * 30, 5000);
        if (quest == OriginsQuestState.Q_TIDE)   return 800;
        return 500;
    }
    /**
     * Quests other than 103 and 104 get 4.
     */
    private static int boneMealFor(int quest) {
        if (quest == OriginsQuestState.Q_TIDE) return 6;
        if (quest == OriginsQuestState.Q_HORDE) return 8;
        return 4;
    }
    private static String completeMessage(int quest, int waves, int xp) {
        if (quest == OriginsQuestState.Q_SHRINE) return "§4Malevolent Shrine Endless — survived " + waves + " wave" + (waves==1?"":"s") + "! +" + xp + " EXP";
        if (quest == OriginsQuestState.Q_TIDE)   return "§bTide of the Captivating Skandha — Dagon exorcised! +" + xp + " EXP";
        if (quest == OriginsQuestState.Q_HORDE)  return "§5Endless Horde — survived " + waves + " wave" + (waves==1?"":"s") + "! +" + xp + " EXP";
        return "§2First Bloom — Maze Veil Complete! +" + xp + " EXP + Wooden Cage insight.";
    }

    /* ---- JJK attribute helpers ---- */
    private static void setAttr(Entity e, String id, double v) {
        try {
            // If the attribute is missing from the jujutsu_kaisen namespace, or the entity is not
            // living, nothing changes.
            var a = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("jujutsu_kaisen", id));
            if (a != null && e instanceof LivingEntity le) {
                var inst = le.m_21051_(a);
                if (inst != null) inst.m_22100_(v);
            }
        } catch (Exception _e) {}
    }
    /** Adds d to the attribute's base value. */
    private static void addAttr(Entity e, String id, double d) {
        try {
            var a = ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation("jujutsu_kaisen", id));
            if (a != null && e instanceof LivingEntity le) {
                var inst = le.m_21051_(a);
                // A base of 10 with d = 2.5 becomes 12.5. A negative d lowers the base.
                if (inst != null) inst.m_22100_(inst.m_22115_() + d);
            }
        } catch (Exception _e) {}
    }
}
