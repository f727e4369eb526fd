/*
 * Runs a Sukuna takeover of a vessel player: a Sukuna mob is spawned and linked to the player, the
 * player spectates it for a timed or permanent window, and a domain dimension can be reached by
 * holding Shift, by a lethal hit at four or more fingers, or through menu choices. Forge events
 * (server tick, level tick, damage, death, clone, command registration) and the public entry
 * methods drive everything. Lasting state sits in the player's persistent CompoundTag under
 * namespaced keys. Two static UUID-keyed maps hold Shift-hold progress in memory only.
 * startPossession sets the flags, the end tick and spectator mode and spawns the body;
 * onServerTick ends timed windows through endPossession, and onWorldTick mirrors health and ends
 * possession when the body dies.
 */
package com.Lansano.jujutsu_origins.handler;

import com.Lansano.jujutsu_origins.commands.SukunaDomainCommand;
import com.Lansano.jujutsu_origins.config.ConfigBridge;
import com.Lansano.jujutsu_origins.init.ModSounds;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.SukunaOpenGuiMessage;
import com.Lansano.jujutsu_origins.utils.StandaloneSukunaUtil;
import com.Lansano.jujutsu_origins.worldgen.SukunaDomainGenerator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.ChatFormatting;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Rotations;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDamageEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.server.ServerLifecycleHooks;

import virtuoel.pehkui.api.ScaleTypes;

/**
 * Sukuna possession flow for the King's Vessel (Itadori Yuji, not standalone):
 *  - First finger eaten: 15s possession.
 *  - Near death with fewer than 4 fingers: 50% chance of a 30s possession (10 min cooldown).
 *  - 4+ fingers: the first lethal hit is intercepted and the player is dragged into Sukuna's domain.
 *  - 5+ fingers: hold Shift for 45s to enter the domain; right-clicking Sukuna there opens the encounter menu.
 *  - While possessed the player spectates a Sukuna body whose HP is mirrored with the player's.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SukunaPossessionHandler {

    // ---------- DATA KEYS ----------
    public static final String KEY_POSSESSION_ACTIVE       = "jujutsu_origins:sukuna_possessing";
    /**
     * Server tick count at which a timed possession ends. Zero means no running timer, and
     * permanent possession stores Long.MAX_VALUE.
     */
    public static final String KEY_POSSESSION_END          = "jujutsu_origins:sukuna_possession_end";
    /**
     * Permanent possession flag. onServerTick never ends a window while it is set, and
     * onLivingDamage and onLivingDeath return early. endPossession leaves it untouched; only
     * /sukuna_reset clears it.
     */
    public static final String KEY_PERMA_POSSESSION        = "jujutsu_origins:sukuna_perma";
    public static final String KEY_TECHNIQUE_REWARD        = "jujutsu_origins:sukuna_tech_taught";
    /**
     * Near-death cooldown as wall-clock milliseconds from System.currentTimeMillis, not server
     * ticks. Both the near-death roll and the four-finger death intercept push it ten minutes
     * ahead.
     */
    public static final String KEY_NEAR_DEATH_CD           = "jujutsu_origins:sukuna_nd_cd_until";
    /**
     * Gate for onFirstFingerEaten so it fires once. onServerTick clears it again when the finger
     * count reads zero and no possession runs.
     */
    public static final String KEY_FIRST_FINGER_TAKEN      = "jujutsu_origins:sukuna_first_finger_taken";
    public static final String KEY_TECH_1PCT_CD            = "jujutsu_origins:sukuna_tech_1pct_cd_until";
    /**
     * Set when the pact is accepted and cleared by endPossession once the player is back in
     * survival.
     */
    public static final String KEY_PACT_RETURN_OW          = "jujutsu_origins:sukuna_pact_return_ow";
    /**
     * One-time gate for the four-finger death intercept. It is cleared only at zero fingers or by
     * /sukuna_reset.
     */
    public static final String KEY_4F_DONE                 = "jujutsu_origins:sukuna_4f_done";
    public static final String KEY_PACT_PENDING            = "jujutsu_origins:sukuna_pact_pending_until";
    /**
     * Set by the walk_away choice. While set, right-clicking Sukuna in the domain opens the
     * kill/heal/mock menu instead of the normal encounter.
     */
    public static final String KEY_STUCK_IN_DOMAIN         = "jujutsu_origins:sukuna_stuck_in_domain";

    // ---------- TIMINGS (seconds) ----------
    public static final int FIRST_FINGER_POSSESSION_SECONDS  = 15;
    /**
     * Applies to the near-death trigger only, and only below four fingers, because onLivingDamage
     * hands four or more fingers to the death intercept.
     */
    public static final int NEAR_DEATH_POSSESSION_SECONDS    = 30;
    /**
     * Sixty-second enchain window used by the pact path. startPossession also treats 60 and 600
     * seconds as the long-body cases when it computes its body flag.
     */
    public static final int PACT_DOMAIN_SECONDS              = 60;
    /**
     * A finger-count threshold rather than a time. onLivingDamage stops at it and onLivingDeath
     * starts at it, so the near-death and intercept paths never overlap.
     */
    public static final int FOURTH_FINGER_INTERCEPT_FINGERS  = 4;
    public static final int FIVE_FINGER_DOMAIN_FINGERS       = 5;
    /**
     * 600,000 ms is ten minutes, added to System.currentTimeMillis when the cooldown is set.
     */
    public static final long NEAR_DEATH_CD_MS                = 600_000L;
    /**
     * Compared in ticks as SHIFT_SECONDS * 20 = 900 consecutive eligible ticks.
     */
    public static final int SHIFT_SECONDS = 45;

    // ---------- CHANCES ----------
    private static final float NEAR_DEATH_TRIGGER_CHANCE     = 0.50f;
    /**
     * The teach branch succeeds only when its roll is below 0.01, about one attempt in a hundred.
     */
    private static final float TECH_TEACH_1PCT               = 0.01f;

    /**
     * All members are static; the class is used only through Forge event subscriptions and static
     * calls.
     */
    private SukunaPossessionHandler() {}

    // ---------- SHIFT TRACKING ----------
    private static final Map<UUID, Long> SHIFT_TICKS = new HashMap<>();
    /**
     * Server tick count until which Shift channeling is ignored after a successful entry; it is
     * compared against the same tick clock as now.
     */
    private static final Map<UUID, Long> SHIFT_CD    = new HashMap<>();

    /**
     * Wall-clock millisecond time at which the deferred enchain possession fires from
     * onServerTick. It is set by the pact choice and by the stuck-heal choice.
     */
    private static final String KEY_PACT_RANDOM_UNTIL      = "jujutsu_origins:sukuna_pact_random_until";
    /**
     * Scoreboard tag that marks a spawned possession body. onWorldTick selects bodies by this tag
     * plus the owner UUID string stored on the mob.
     */
    private static final String BODY_TAG                    = "sukuna_possess_body";
    /**
     * Together with KEY_CORPSE_DIM, this lets removeOverworldCorpse find the armor stand again,
     * even from another dimension.
     */
    private static final String KEY_CORPSE_UUID            = "jujutsu_origins:sukuna_corpse_uuid";
    private static final String KEY_CORPSE_DIM             = "jujutsu_origins:sukuna_corpse_dim";
    private static final String PACT_QUOTE =
        "I can let both of us live and heal you, but...\n" +
        "I have two conditions.\n" +
        "First, if I recite the chant 'Enchain,' you must lend me your body for one minute.\n" +
        "Second, you must forget about this agreement.";

    // ---------- HELPERS ----------
    public static boolean isPossessing(ServerPlayer p) {
        // Possession counts as active while a window is running or permanent possession is set.
        return p.getPersistentData().m_128471_(KEY_POSSESSION_ACTIVE)
            || p.getPersistentData().m_128471_(KEY_PERMA_POSSESSION);
    }
    /**
     * Reads the finger attribute and truncates it to an int, so 4.9 becomes 4. A missing attribute
     * or any exception yields 0, which onServerTick treats as a full reset of the first-finger and
     * four-finger flags.
     */
    public static int getFingers(ServerPlayer p) {
        try {
            Attribute a = JujutsuKaisenModAttributes.SUKUNAFINGERAMOUNT.get();
            AttributeInstance inst = p.m_21051_(a); return inst == null ? 0 : (int) inst.m_22135_();
        } catch (Exception e) { return 0; }
    }
    /**
     * A missing attribute becomes -1.0, which matches neither accepted value. The 0.01 tolerance
     * lets values like 10.999 still count as 11.
     */
    public static boolean isYuji(ServerPlayer p) {
        try {
            Attribute a = JujutsuKaisenModAttributes.CHARACTERNUMBER.get();
            double c = p.m_21051_(a) != null ? p.m_21051_(a).m_22135_() : -1.0;
            // Only character number 1 or 11 qualifies.
            return Math.abs(c - 1.0) < 0.01 || Math.abs(c - 11.0) < 0.01;
        } catch (Exception e) { return false; }
    }
    public static boolean isVessel(ServerPlayer p) {
        // Vessel = Yuji character number and NOT standalone Sukuna.
        try { return isYuji(p) && !StandaloneSukunaUtil.isStandalone(p); } catch (Exception e) { return false; }
    }
    /**
     * Compares the player's current dimension key with the domain key. Any exception counts as
     * outside the domain.
     */
    public static boolean inDomain(ServerPlayer p) {
        try { return p.m_9236_().m_46472_().equals(SukunaDomainCommand.DOMAIN_KEY); }
        catch (Exception e) { return false; }
    }

    // =====================================================================
    // PUBLIC ENTRY: first finger eaten
    // =====================================================================
    public static void onFirstFingerEaten(ServerPlayer p) {
        // Every entry point checks this config switch first, so turning it off freezes all
        // triggers.
        if (!ConfigBridge.sukunaChangesEnabled()) return;
        if (!isVessel(p)) return;
        CompoundTag d = p.getPersistentData();
        // Only triggers once; the flag resets when the finger count drops to 0
        if (d.m_128471_(KEY_FIRST_FINGER_TAKEN)) return;
        // Possession never nests; an active window or permanent mode blocks this trigger.
        if (isPossessing(p)) return;
        if (!p.m_6084_()) return;
        // The flag is set before startPossession is called and rolled back below if the possession
        // did not start.
        d.m_128379_(KEY_FIRST_FINGER_TAKEN, true);
        playLocalSound(p, ModSounds.SUKUNA_DIALOGUE_RYOMEN.get(), 1.0f, 1.0f);
        startPossession(p, FIRST_FINGER_POSSESSION_SECONDS, false);
        // startPossession can return early, for example for a standalone Sukuna or a dead player.
        // Clearing the flag then lets a later finger try again instead of losing the one-time
        // trigger.
        try { if (!isPossessing(p)) d.m_128379_(KEY_FIRST_FINGER_TAKEN, false); } catch (Exception ignored) {}
    }

    // =====================================================================
    // SERVER TICK
    // =====================================================================
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase runs, so each check happens once per server tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (!ConfigBridge.sukunaChangesEnabled()) return;
        // now is the server tick counter and is used only for the possession end tick and the
        // Shift cooldown. The pact, near-death and mock timers below use wall-clock milliseconds
        // instead.
        long now = ServerLifecycleHooks.getCurrentServer().m_129921_();
        for (ServerPlayer p : ServerLifecycleHooks.getCurrentServer().m_6846_().m_11314_()) {
            // Force vessel technique to number 1 for Yuji with a Sukuna technique
            if (ConfigBridge.sukunaChangesEnabled(p.m_9236_()) && isVessel(p) && !isPossessing(p)) {
                try {
                    Capability<JujutsuKaisenModVariables.PlayerVariables> cap = JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY;
                    LazyOptional<JujutsuKaisenModVariables.PlayerVariables> opt = p.getCapability(cap, null);
                    if (opt.isPresent()) {
                        JujutsuKaisenModVariables.PlayerVariables vars = opt.orElse(null);
                        // The technique name is matched case-insensitively on the substring
                        // "sukuna". The attribute, the stored variable and the client sync are
                        // rewritten every tick while it matches.
                        if (vars != null && vars.Technique_Name != null &&
                            vars.Technique_Name.toLowerCase().contains("sukuna")) {
                            // Lock technique number to 1
                            Attribute a = JujutsuKaisenModAttributes.TECHNIQUENUMBER.get();
                            AttributeInstance inst = p.m_21051_(a);
                            if (inst != null) inst.m_22100_(1.0);
                            vars.Technique_Number = 1.0;
                            vars.syncPlayerVariables(p);
                        }
                    }
                } catch (Exception ignored) {}
            }
            // All remaining checks read and write this same per-player tag, in order, within one
            // tick.
            CompoundTag d = p.getPersistentData();

            // Reset first finger / 4f flags when finger count hits 0
            // (allows re-triggering after a full reset)
            try {
                // getFingers returns 0 on errors too, so an unreadable attribute also resets these
                // gates. The possession check keeps an active window from being reset midway.
                if (getFingers(p) <= 0 && !isPossessing(p)) {
                    d.m_128379_(KEY_FIRST_FINGER_TAKEN, false);
                    d.m_128379_(KEY_4F_DONE, false);
                    // Zeroing the lock lets the four-finger intercept fire again after the reset.
                    d.m_128356_("jujutsu_origins:sukuna_4f_lock_until", 0L);
                }
            } catch (Exception ignored) {}

            // End possession on timer
            if (d.m_128471_(KEY_POSSESSION_ACTIVE) && !d.m_128471_(KEY_PERMA_POSSESSION)) {
                // A window started at tick 1000 for 15 s ends at 1300. The 20L*3600 bound is
                // 72,000 ticks (one hour), so a 600 s window of 12,000 ticks passes while a
                // corrupt far-future value is ended at once.
                long end = d.m_128454_(KEY_POSSESSION_END);
                // Missing, expired or implausibly far end time -> force-end
                if (end <= 0 || now >= end || (end - now) > 20L*3600) endPossession(p);
            }

            // =========================================================
            // FAILSAFE: a player who is no longer Yuji but still has a
            // temporary possession running gets released immediately.
            // =========================================================
            try {
                // Permanent possession is excluded, so only timed windows are cut short when the
                // character attribute no longer matches.
                if (!isYuji(p) && d.m_128471_(KEY_POSSESSION_ACTIVE) && !d.m_128471_(KEY_PERMA_POSSESSION)) {
                    endPossession(p);
                }
            } catch (Exception ignored) {}

            // =========================================================
            // SHIFT 45s DOMAIN ENTRY
            // =========================================================
            if (isVessel(p) && !isPossessing(p) && !inDomain(p) && getFingers(p) >= FIVE_FINGER_DOMAIN_FINGERS) {
                // Progress and cooldown are keyed by the player UUID, so each player channels
                // independently.
                UUID id = p.m_20148_();
                Long cd = SHIFT_CD.get(id);
                // With no cooldown entry, or once the tick clock has passed it, channeling may
                // count.
                if (cd == null || now > cd) {
                    // Both conditions must hold on every tick. A single tick where either fails
                    // goes to the else branch and wipes the count.
                    if (p.m_6144_() && p.m_20096_()) {
                        long cur = SHIFT_TICKS.getOrDefault(id, 0L) + 1;
                        SHIFT_TICKS.put(id, cur);
                        // A progress message every 100 ticks, i.e. every 5 s; sec = cur / 20, so
                        // cur 300 shows "15/45s".
                        if (cur % 100 == 0) {
                            int sec = (int)(cur / 20);
                            p.m_5661_(Component.m_237113_("Channeling innate domain... " + sec + "/" + SHIFT_SECONDS + "s (hold Shift)")
                                .m_130940_(ChatFormatting.DARK_PURPLE), true);
                        }
                        // 45 * 20 = 900 ticks. Progress is removed before the cooldown is set, so
                        // the next attempt starts from zero.
                        if (cur >= SHIFT_SECONDS * 20L) {
                            SHIFT_TICKS.remove(id);
                            // The 200-tick cooldown (about 10 s) keeps a player who is still
                            // holding Shift from re-entering on the next ticks.
                            SHIFT_CD.put(id, now + 200L);
                            enterDomain(p);
                        }
                    } else {
                        // The "broken" message appears only if more than 80 ticks (4 s) had been
                        // held, so brief crouches stay silent.
                        if (SHIFT_TICKS.getOrDefault(id, 0L) > 80L) {
                            p.m_5661_(Component.m_237113_("Channeling broken. Domain flickers away.")
                                .m_130940_(ChatFormatting.GRAY), true);
                        }
                        SHIFT_TICKS.remove(id);
                    }
                }
            } else {
                // Any disqualifying state, such as being in the domain, possessing or having fewer
                // than five fingers, discards progress, so the 45 s must be unbroken while
                // eligible.
                SHIFT_TICKS.remove(p.m_20148_());
            }

            // =========================================================
            // PACT RANDOM THRESHOLD TRIGGER
            // =========================================================
            if (d.m_128441_(KEY_PACT_RANDOM_UNTIL)) {
                // A player who stops being a vessel loses the pending pact trigger and the
                // ten-minute flag, so neither fires later.
                if (!isVessel(p)) {
                    d.m_128473_(KEY_PACT_RANDOM_UNTIL);
                    d.m_128473_("jujutsu_origins:sukuna_next_10min");
                } else {
                long until = d.m_128454_(KEY_PACT_RANDOM_UNTIL);
                // until was set as System.currentTimeMillis plus a delay by the pact or stuck-heal
                // choice.
                if (System.currentTimeMillis() >= until) {
                    // Only fire if not already possessing / dead / in the domain
                    if (!isPossessing(p) && p.m_6084_() && !inDomain(p)) {
                        // The key is removed before the possession starts, so the trigger fires
                        // once even if startPossession declines.
                        d.m_128473_(KEY_PACT_RANDOM_UNTIL);
                        // Yuji heals to full and gains Regeneration II before the possession.
                        p.m_21153_(p.m_21233_());
                        p.m_21219_();
                        p.m_7292_(new MobEffectInstance(
                            MobEffects.f_19605_, 200, 1, false, false));
                        // Set by the stuck-heal choice; it selects a 600 s window instead of the
                        // 60 s pact window and is consumed here.
                        boolean tenMin = d.m_128471_("jujutsu_origins:sukuna_next_10min");
                        if (tenMin) {  // 10-minute possession flag (set by the stuck-heal choice)
                            d.m_128473_("jujutsu_origins:sukuna_next_10min");
                            // The fourth argument enables the red "Enchain" action-bar message;
                            // 600 s is 12,000 ticks, well under the one-hour sanity bound.
                            startPossession(p, 600, false, true);
                        } else {
                            startPossession(p, PACT_DOMAIN_SECONDS, false, true);
                        }
                    } else if (System.currentTimeMillis() >= until + 60_000L) {
                        // Give up after 1 more minute of failed attempts
                        d.m_128473_(KEY_PACT_RANDOM_UNTIL);
                    }
                }
                }  // close else{ of vessel check
            }

            // =========================================================
            // MOCK LOOP — Sukuna kills the player in his domain
            // =========================================================
            // After the player picks "Mock", this flag is set. While alive in
            // the domain, the player is killed at most once every 3 seconds.
            if (d.m_128471_("jujutsu_origins:sukuna_mock_loop") && p.m_6084_() && inDomain(p)) {
                // A missing key reads as zero, so the first kill of the loop happens at once.
                long lastMockKill = d.m_128454_("jujutsu_origins:sukuna_mock_lastkill");
                // Wall-clock gate: at most one kill every 3000 ms while the player is alive in the
                // domain.
                if (System.currentTimeMillis() - lastMockKill > 3000) {
                    d.m_128356_("jujutsu_origins:sukuna_mock_lastkill", System.currentTimeMillis());
                    playLocalSound(p, ModSounds.SUKUNA_TAUNT_SHORT.get(), 1f, 1f);
                    // 1000 damage from the level's damage sources, then a direct kill call if the
                    // player is somehow still alive.
                    p.m_6469_(p.m_269291_().m_269425_(), 1000f);
                    if (p.m_6084_()) p.m_6074_();
                }
            }
            if (d.m_128471_(KEY_STUCK_IN_DOMAIN) && !p.m_6084_()) {
            }
        }
    }

    // =====================================================================
    // ENTER DOMAIN (5F only)
    // =====================================================================
    private static void enterDomain(ServerPlayer p) {
        // Returns without changes if the domain level cannot be resolved.
        ServerLevel domain = p.f_8924_.m_129880_(SukunaDomainCommand.DOMAIN_KEY);
        if (domain == null) return;
        CompoundTag d = p.getPersistentData();
        // Only saves a return point when none exists, so an earlier one (for example from the
        // death intercept) is kept as the way out.
        if (!d.m_128441_("jujutsu_origins:sukuna_return_dimension")) {
            d.m_128359_("jujutsu_origins:sukuna_return_dimension", p.m_9236_().m_46472_().m_135782_().toString());
            d.m_128347_("jujutsu_origins:sukuna_return_x", p.m_20185_());
            d.m_128347_("jujutsu_origins:sukuna_return_y", p.m_20186_());
            d.m_128347_("jujutsu_origins:sukuna_return_z", p.m_20189_());
            d.m_128350_("jujutsu_origins:sukuna_return_yaw", p.m_146908_());
            d.m_128350_("jujutsu_origins:sukuna_return_pitch", p.m_146909_());
        }
        // The generator supplies the entrance. Yaw and pitch are reset to 0 on arrival.
        Vec3 entrance = SukunaDomainGenerator.getEntrancePos(domain);
        p.m_8999_(domain, entrance.f_82479_, entrance.f_82480_, entrance.f_82481_, 0.0f, 0.0f);
        playLocalSound(p, ModSounds.SUKUNA_DOMAIN.get(), 0.8f, 0.9f);
    }

    // =====================================================================
    // POSSESSION START / END
    // =====================================================================
    public static void startPossession(ServerPlayer p, int seconds, boolean perma) {
        // Plain timed or permanent start with no Enchain message.
        startPossession(p, seconds, perma, false);
    }
    /**
     * The caller must pass perma=true for permanent mode; seconds is ignored then. Otherwise
     * seconds * 20 ticks is added to the current tick count.
     */
    public static void startPossession(ServerPlayer p, int seconds, boolean perma, boolean enchain) {
        CompoundTag d = p.getPersistentData();
        // Standalone Sukunas can never be possessed — they ARE the entity.
        try {
            // Any exception from the standalone check is swallowed, and the possession continues.
            if (StandaloneSukunaUtil.isStandalone(p)) return;
        } catch (Exception ignored) {}
        // Returning here keeps the current end tick, so a second trigger never extends or shortens
        // a running window.
        if (d.m_128471_(KEY_POSSESSION_ACTIVE) || d.m_128471_(KEY_PERMA_POSSESSION)) return;
        if (!p.m_6084_()) return;
        playLocalSound(p, ModSounds.HEARTBEAT.get(), 1.0f, 0.7f);
        // The active flag is set before the body spawns, so onWorldTick keeps the body as soon as
        // it sees it.
        d.m_128379_(KEY_POSSESSION_ACTIVE, true);
        if (perma) {
            d.m_128379_(KEY_PERMA_POSSESSION, true);
            // Long.MAX_VALUE is never reached, and the timer check in onServerTick skips permanent
            // mode anyway.
            d.m_128356_(KEY_POSSESSION_END, Long.MAX_VALUE);
        } else {
            // Example: current tick 5000 with seconds 15 gives an end of 5000 + 300 = 5300.
            d.m_128356_(KEY_POSSESSION_END, ServerLifecycleHooks.getCurrentServer().m_129921_() + (long) seconds * 20);
        }
        // Spectator mode hides the player; onWorldTick then attaches their view to the body.
        p.m_143403_(GameType.SPECTATOR);
        // Wipe all active effects
        p.m_21219_();
        // Always recorded as survival; endPossession switches to survival without reading this
        // key.
        d.m_128359_("jujutsu_origins:sukuna_prev_gamemode", "survival");
        // Same rule as enterDomain: an existing return point is kept, a missing one is filled from
        // the current position.
        if (!d.m_128441_("jujutsu_origins:sukuna_return_dimension")) {
            d.m_128359_("jujutsu_origins:sukuna_return_dimension", p.m_9236_().m_46472_().m_135782_().toString());
            d.m_128347_("jujutsu_origins:sukuna_return_x", p.m_20185_());
            d.m_128347_("jujutsu_origins:sukuna_return_y", p.m_20186_());
            d.m_128347_("jujutsu_origins:sukuna_return_z", p.m_20189_());
            d.m_128350_("jujutsu_origins:sukuna_return_yaw", p.m_146908_());
            d.m_128350_("jujutsu_origins:sukuna_return_pitch", p.m_146909_());
        }
        // Spawn the Sukuna body for every possession window
        boolean bodyPerma = (seconds == PACT_DOMAIN_SECONDS || seconds == 600);
        // If the body cannot be spawned, the player stays in spectator with the flags set until
        // the timer or a reset ends it.
        spawnSukunaBody(p, bodyPerma);
        if (enchain) {
            // Action-bar message
            try {
                p.m_5661_(Component.m_237113_("Enchain")
                    .m_130944_(ChatFormatting.DARK_RED, ChatFormatting.BOLD), true);
            } catch (Exception ignored) {}
        }
        playLocalSound(p, ModSounds.SUKUNA_DIALOGUE_RYOMEN.get(), 1.0f, 1.0f);
    }

    /**
     * Ends the current window: it restores survival, moves the player to where the body stood,
     * heals and clears the link. It is called from the timer, the failsafe, and the direct
     * callers.
     */
    public static void endPossession(ServerPlayer p) {
        CompoundTag d = p.getPersistentData();
        // Read before anything is changed, because it decides whether the end tick is reset and
        // whether the taunt plays.
        boolean wasPerma = d.m_128471_(KEY_PERMA_POSSESSION);
        // With the respawn-perma flag set, the possession flag stays on; otherwise it is cleared.
        boolean isRespawnPerma = d.m_128471_("jujutsu_origins:sukuna_perma_on_respawn");
        // With perma_on_respawn set the active flag stays true, so onWorldTick keeps treating the
        // player as possessed and respawns a body.
        if (isRespawnPerma) {
            d.m_128379_(KEY_POSSESSION_ACTIVE, true);
        } else {
            d.m_128379_(KEY_POSSESSION_ACTIVE, false);
            // The end tick is zeroed only for timed windows; permanent mode keeps Long.MAX_VALUE,
            // and the perma flag itself is left as it is.
            if (!wasPerma) d.m_128356_(KEY_POSSESSION_END, 0L);
        }
        playLocalSound(p, ModSounds.HEARTBEAT.get(), 1.0f, 1.0f);

        // Read the body's position from the entity directly.
        // If the body is already gone, fall back to the saved return position.
        double bx = Double.NaN, by = 0, bz = 0;
        float byaw = p.m_146908_(), bpitch = p.m_146909_();
        ServerLevel bLevel = null;
        try {
            // body_id sits in the sukuna_body_data sub-tag written by spawnSukunaBody.
            CompoundTag b = dataBody(p);
            if (b.m_128403_("body_id")) {
                UUID bid = b.m_128342_("body_id");
                // The lookup searches only the level the player is in now.
                Entity ent = p.m_284548_().m_8791_(bid);
                if (ent != null) {
                    bx = ent.m_20185_(); by = ent.m_20186_(); bz = ent.m_20189_();
                    byaw = ent.m_146908_(); bpitch = ent.m_146909_();
                    // bLevel stays null unless the body is in a server level; a null bLevel also
                    // forces the fallback.
                    if (ent.m_9236_() instanceof ServerLevel sl) bLevel = sl;
                }
            }
        } catch (Exception ignored) {}
        // The position has already been read, so despawning now is safe for the teleport below.
        despawnSukunaBody(p);
        // A dead player skips the restore steps; the flags above are still updated.
        if (p.m_6084_()) {
            p.m_143403_(GameType.SURVIVAL);
            // Teleport to the body's current position.
            if (!Double.isNaN(bx) && bLevel != null) {
                p.m_8999_(bLevel, bx, by, bz, byaw, bpitch);
            } else {
                // Fallback: saved return position
                String dimStr = d.m_128461_("jujutsu_origins:sukuna_return_dimension");
                try {
                    if (dimStr != null && !dimStr.isEmpty()) {
                        ResourceLocation loc = ResourceLocation.m_135820_(dimStr);
                        if (loc != null) {
                            ResourceKey<Level> key = ResourceKey.m_135785_(Registries.f_256858_, loc);
                            ServerLevel dest = p.f_8924_.m_129880_(key);
                            if (dest != null && !dest.equals(p.m_284548_())) {
                                double x = d.m_128459_("jujutsu_origins:sukuna_return_x");
                                double y = d.m_128459_("jujutsu_origins:sukuna_return_y");
                                double z = d.m_128459_("jujutsu_origins:sukuna_return_z");
                                p.m_8999_(dest, x, y, z, p.m_146908_(), p.m_146909_());
                            } else if (dest != null) {
                                p.m_8999_(dest,
                                    d.m_128459_("jujutsu_origins:sukuna_return_x"),
                                    d.m_128459_("jujutsu_origins:sukuna_return_y"),
                                    d.m_128459_("jujutsu_origins:sukuna_return_z"),
                                    p.m_146908_(), p.m_146909_());
                            }
                        }
                    }
                }
                catch (Exception ignored) {}
            }
            // The return point is kept while the player is still in the domain, so a later return
            // from the domain can still use it.
            if (!inDomain(p)) clearReturnPosition(d);
            // Health becomes at least half of max: with max 20 and health 3 it rises to 10, and
            // health 15 stays at 15.
            p.m_21153_(Math.max(p.m_21223_(), p.m_21233_() * 0.5f));
            // Clear effects, then Regeneration II for 5s (100 ticks).
            p.m_21219_();
            // 100 ticks of amplifier 1, i.e. Regeneration II for 5 s, applied after the clear so
            // it survives it.
            p.m_7292_(new MobEffectInstance(
                MobEffects.f_19605_, 100, 1, false, false));
            // Permanent endings skip the taunt sound.
            if (!wasPerma) {
                // Only play the taunt for temporary ends.
                playLocalSound(p, ModSounds.SUKUNA_TAUNT_SHORT.get(), 1.0f, 1.0f);
            }
            // Clear the pact-return flag now that the player is back.
            if (d.m_128471_(KEY_PACT_RETURN_OW)) {
                // Pact return completed; the flag is reset so it only marks the interval between
                // the pact and this return.
                d.m_128379_(KEY_PACT_RETURN_OW, false);
            }
        }
    }

    // =====================================================================
    // SUKUNA BOSS BODY (singleton + HP transfer)
    // =====================================================================
    private static void spawnSukunaBody(ServerPlayer p, boolean permanent) {
        // Creates the linked Sukuna mob at the player's position. Any failure is logged and no
        // body_id is written, so later lookups find nothing to despawn.
        try {
            // Clamped to 1..20: zero fingers spawn as 1, and 25 would spawn as 20.
            int fingers = Math.max(1, Math.min(20, getFingers(p)));
            // 15+ fingers spawn Sukuna 2, otherwise (or if unavailable) Sukuna 1.
            EntityType<?> type = null;
            // At 15 or more fingers the second Sukuna type is tried first; if it is unavailable
            // the first type is used, and if neither exists nothing spawns.
            if (fingers >= 15) try { type = (EntityType<?>) JujutsuKaisenModEntities.SUKUNA_2.get(); } catch (Exception ignored) {}
            if (type == null) try { type = (EntityType<?>) JujutsuKaisenModEntities.SUKUNA_1.get(); } catch (Exception ignored) {}
            if (type == null) return;
            ServerLevel lvl = p.m_284548_();
            Entity ent = type.m_20615_(lvl);
            // A non-Mob type is dropped before being added to the level.
            if (!(ent instanceof Mob mob)) return;
            mob.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0);
            // Finger count is passed through the (hidden) custom name
            mob.m_6593_(Component.m_237113_("SUKF_" + fingers));
            mob.m_20340_(false);
            mob.m_21557_(false);
            mob.m_21530_();
            // identify as the possession body
            mob.m_20049_(BODY_TAG);
            // Owner UUID as a string; onWorldTick parses it to find the player and removes the
            // body if it is missing or the owner is offline.
            mob.getPersistentData().m_128359_("sukuna_body_owner", p.m_20148_().toString());
            mob.getPersistentData().m_128405_("sukuna_body_fingers", fingers);
            // Scale the body up with the finger count (Pehkui HEIGHT/WIDTH).
            try {
                // s = 1 + (fingers - 1) * 0.035: 1 finger gives 1.0, 11 gives 1.35, 20 gives
                // 1.665. Throwable is caught so a scaling failure does not stop the spawn.
                float s = 1.0f + (fingers - 1) * 0.035f;
                ScaleTypes.HEIGHT.getScaleData(mob).setScale(s);
                ScaleTypes.WIDTH.getScaleData(mob).setScale(s);
            } catch (Throwable ignored) {}
            // Strength IV, Speed II, Resistance I.
            mob.m_7292_(new MobEffectInstance(
                MobEffects.f_19600_, 600, 3, false, false));
            mob.m_7292_(new MobEffectInstance(
                MobEffects.f_19596_, 600, 1, false, false));
            mob.m_7292_(new MobEffectInstance(
                MobEffects.f_19606_, 600, 0, false, false));
            // The mob is added to the level first, and its health is set afterwards.
            lvl.m_7967_(mob);
            // Set the body's HP to the same fraction as the player's.
            try {
                float pMax = p.m_21233_();
                float mMax = mob.m_21233_();
                if (pMax > 0 && mMax > 0) {
                    // Example: player at 10/20 is 0.5, so a body with max 300 gets 150. The
                    // fraction is clamped to [0, 1].
                    float frac = Math.max(0f, Math.min(1f, p.m_21223_() / pMax));
                    mob.m_21153_(frac * mMax);
                }
            } catch (Exception ignored) {}
            // Link the body to the player.
            dataBody(p).m_128362_("body_id", mob.m_20148_());
        } catch (Exception e) { System.out.println("[Possession] spawn body failed: " + e.getMessage()); }
    }

    /**
     * Removes the linked body from the player's current level and clears body_id. A body left in
     * another level is not found here; onWorldTick removes it once the owner's possession flags
     * are off.
     */
    private static void despawnSukunaBody(ServerPlayer p) {
        try {
            CompoundTag b = dataBody(p);
            if (!b.m_128403_("body_id")) return;
            UUID id = b.m_128342_("body_id");
            if (id == null) return;
            Entity ent = p.m_284548_().m_8791_(id);
            if (ent != null) ent.m_146870_();
            // body_id is cleared even if the entity was not found, so a stale link is not kept.
            b.m_128473_("body_id");
        } catch (Exception ignored) {}
    }

    /**
     * Returns the sukuna_body_data sub-tag, creating an empty one first if absent. All body_id
     * reads and writes go through this method.
     */
    private static CompoundTag dataBody(ServerPlayer p) {
        CompoundTag d = p.getPersistentData();
        if (!d.m_128441_("sukuna_body_data")) d.m_128365_("sukuna_body_data", new CompoundTag());
        return d.m_128469_("sukuna_body_data");
    }

    // =====================================================================
    // WORLD-LEVEL TICK: enforce while possessing:
    //   - HP is mirrored between player and body
    //   - Player in spectator is tethered to / spectates the body
    //   - Body death -> end possession and kill the player
    // =====================================================================
    @SubscribeEvent
    public static void onWorldTick(TickEvent.LevelTickEvent event) {
        // END phase on the server side only; each level sweeps its own entities once per tick.
        if (event.phase != TickEvent.Phase.END) return;
        if (event.level.m_5776_()) return;
        if (!(event.level instanceof ServerLevel lvl)) return;
        // Sweep the possession body entities in this level.
        List<Entity> bodies = new ArrayList<>();
        // Entities are copied into a list first, so removing bodies during the loop does not
        // change the collection being iterated.
        lvl.m_142646_().m_142273_().forEach(bodies::add);
        for (Entity ent : bodies) {
            if (!(ent instanceof Mob mob)) continue;
            // Only mobs carrying BODY_TAG are handled; arena bosses carry a different tag and are
            // skipped.
            if (!mob.m_19880_().contains(BODY_TAG)) continue;
            String ownerStr = mob.getPersistentData().m_128461_("sukuna_body_owner");
            if (ownerStr == null || ownerStr.isEmpty()) continue;
            UUID ownerUuid;
            // A malformed owner string skips the mob without removing it.
            try { ownerUuid = UUID.fromString(ownerStr); } catch (Exception e) { continue; }
            // Looks up the owner among online players only; logged-out owners count as missing.
            ServerPlayer p = lvl.m_7654_().m_6846_().m_11259_(ownerUuid);
            if (p == null) {
                // Owner vanished — despawn the body
                mob.m_146870_();
                continue;
            }
            // These literals are the same keys as KEY_POSSESSION_ACTIVE and KEY_PERMA_POSSESSION.
            boolean active = p.getPersistentData().m_128471_("jujutsu_origins:sukuna_possessing");
            boolean perma  = p.getPersistentData().m_128471_("jujutsu_origins:sukuna_perma");
            // A body whose owner is no longer possessed is removed, which also cleans up bodies
            // the despawn lookup missed.
            if (!active && !perma) { mob.m_146870_(); continue; }
            // HP mirror both ways: whichever side has the lower HP fraction
            // drags the other down to match.
            try {
                float pMax = p.m_21233_();
                float mMax = mob.m_21233_();
                if (pMax > 0 && mMax > 0) {
                    float pFrac = Math.max(0f, Math.min(1f, p.m_21223_() / pMax));
                    float mFrac = Math.max(0f, Math.min(1f, mob.m_21223_() / mMax));
                    // Example: the player is at 0.5 and the body falls to 120/300 = 0.4, so the
                    // player is set to 0.4 * 20 = 8. The 0.001 margin stops float rounding from
                    // bouncing health back and forth, and a dying body is left to the death branch
                    // below.
                    if (mFrac < pFrac - 0.001f && !mob.m_21224_()) {
                        // Body took damage — apply to player
                        p.m_21153_(Math.max(0f, mFrac * pMax));
                    } else if (pFrac < mFrac - 0.001f) {
                        // Player took damage — apply to body
                        mob.m_21153_(pFrac * mMax);
                    }
                }
            } catch (Exception ignored) {}
            // If the body just died, end the possession and kill the player.
            if (mob.m_21224_()) {
                // The dead body is removed and unlinked first, so the next sweep does not handle
                // it twice.
                try { mob.m_146870_(); } catch (Exception ignored) {}
                try { dataBody(p).m_128473_("body_id"); } catch (Exception ignored) {}
                CompoundTag pd = p.getPersistentData();
                // Only the active flag is cleared; the perma flag stays, and the end tick is
                // zeroed just for timed windows.
                pd.m_128379_("jujutsu_origins:sukuna_possessing", false);
                if (!pd.m_128471_("jujutsu_origins:sukuna_perma")) {
                    pd.m_128356_("jujutsu_origins:sukuna_possession_end", 0L);
                }
                // Survival is restored before the kill so the player does not die in spectator
                // mode.
                try { if (p.f_8941_.m_9290_() == GameType.SPECTATOR) p.m_143403_(GameType.SURVIVAL); } catch (Exception ignored) {}
                // The body's death kills the player.
                if (p.m_6084_()) p.m_6074_();
                continue;
            }
            // Spectator tether: teleport back if too far, otherwise spectate the body.
            if (p.f_8941_.m_9290_() == GameType.SPECTATOR) {
                // Beyond the 256 threshold the player is moved to 1.5 blocks above the body;
                // otherwise their camera is attached to it.
                if (p.m_20280_(mob) > 256) {
                    p.m_6021_(mob.m_20185_(), mob.m_20186_() + 1.5, mob.m_20189_());
                } else {
                    p.m_9213_(mob);
                }
            }
        }
        // ---- Perma-respawn auto-spawn: players in this level with both the perma and
        //      perma-on-respawn flags and no live body get a fresh body. ----
        if (!ConfigBridge.sukunaChangesEnabled()) return;
        // The second pass recreates bodies for players with both perma flags after a respawn,
        // because endPossession keeps the active flag set for them.
        for (ServerPlayer p : lvl.m_7654_().m_6846_().m_11314_()) {
            // Players in other levels are skipped; each level's tick handles only its own players.
            if (p.m_9236_() != lvl) continue;
            if (!p.getPersistentData().m_128471_("jujutsu_origins:sukuna_perma_on_respawn")) continue;
            if (!p.getPersistentData().m_128471_("jujutsu_origins:sukuna_perma")) continue;
            // A tracked body_id that still resolves in this level means the body exists, so the
            // player is skipped.
            if (dataBody(p).m_128441_("body_id")) {
                // Body is tracked and present — skip.
                UUID id = dataBody(p).m_128342_("body_id");
                if (id != null && lvl.m_8791_(id) != null) continue;
            }
            // Dead players wait until they respawn alive.
            if (!p.m_6084_()) continue;
            // Auto-spawn the perma body for this player
            p.m_143403_(GameType.SPECTATOR);
            p.m_21219_();
            p.m_21153_(p.m_21233_());
            spawnSukunaBody(p, true);
        }
    }

    // =====================================================================
    // PERMA RE-ENGAGE: set permanent possession and spawn a fresh body
    // at the player's current position.
    // =====================================================================
    private static void reengagePerma(ServerPlayer p) {
        // Unlike startPossession, this sets the permanent flags without checking the existing
        // state and always overwrites the saved return position with the current one.
        if (!p.m_6084_()) return;
        CompoundTag d = p.getPersistentData();
        d.m_128379_(KEY_PERMA_POSSESSION, true);
        d.m_128379_(KEY_POSSESSION_ACTIVE, true);
        d.m_128356_(KEY_POSSESSION_END, Long.MAX_VALUE);
        p.m_143403_(GameType.SPECTATOR);
        p.m_21219_();
        p.m_21153_(p.m_21233_());
        d.m_128359_("jujutsu_origins:sukuna_return_dimension", p.m_9236_().m_46472_().m_135782_().toString());
        d.m_128347_("jujutsu_origins:sukuna_return_x", p.m_20185_());
        d.m_128347_("jujutsu_origins:sukuna_return_y", p.m_20186_());
        d.m_128347_("jujutsu_origins:sukuna_return_z", p.m_20189_());
        d.m_128350_("jujutsu_origins:sukuna_return_yaw", p.m_146908_());
        d.m_128350_("jujutsu_origins:sukuna_return_pitch", p.m_146909_());
        spawnSukunaBody(p, true);
        playLocalSound(p, ModSounds.HEARTBEAT.get(), 1.0f, 0.7f);
    }

    // =====================================================================
    // LIVING DAMAGE: 50% near-death -> possession 30s (respects KEY_NEAR_DEATH_CD)
    // =====================================================================
    @SubscribeEvent
    public static void onLivingDamage(LivingDamageEvent event) {
        if (!ConfigBridge.sukunaChangesEnabled()) return;
        // Damage events on the client side are ignored.
        if (event.getEntity().m_9236_().m_5776_()) return;
        // Near-death 50% -> 30s possession (King's Vessel Yuji ONLY)
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (!isVessel(p)) return;
        // Continues only if the hit leaves 0.5 health or less: health 6 hit for 5.8 leaves 0.2 and
        // continues; hit for 5 leaves 1.0 and returns.
        if (p.m_21223_() - event.getAmount() > 0.5f) return; // not near-death
        // Domain damage and permanent possession never trigger this path.
        if (inDomain(p)) return;
        if (p.getPersistentData().m_128471_(KEY_PERMA_POSSESSION)) return; // already in perma possession
        // 4F+ handled exclusively by onLivingDeath intercept — skip near-death possession
        try { if (getFingers(p) >= FOURTH_FINGER_INTERCEPT_FINGERS) return; } catch (Exception ignored) {}
        long nowMs = System.currentTimeMillis();
        long cd = p.getPersistentData().m_128454_(KEY_NEAR_DEATH_CD);
        // The cooldown is in wall-clock milliseconds; a missing key reads as zero, so it is open
        // by default.
        if (nowMs < cd) return;
        // Roll a float in [0, 1) and skip if above 0.5.
        if (p.m_217043_().m_188501_() > NEAR_DEATH_TRIGGER_CHANCE) return;
        // The ten-minute cooldown starts before cancelling, so further hits in the same fight
        // cannot roll again.
        p.getPersistentData().m_128356_(KEY_NEAR_DEATH_CD, nowMs + NEAR_DEATH_CD_MS);
        // The damage is cancelled entirely, and health becomes at least 4: health 3 becomes 4,
        // health 10 becomes 5.
        event.setCanceled(true);
        p.m_21153_(Math.max(4.0f, p.m_21223_() * 0.5f));
        // defer possession start by 1 tick
        p.getPersistentData().m_128379_("jujutsu_origins:sukuna_pending_possession", true);
        // The start is deferred by one tick through the parent mod's work queue. The pending flag
        // plus the checks inside stop a start for a player who died or changed state meanwhile.
        JujutsuKaisenMod.queueServerWork(1, () -> {
            try {
                if (!p.m_6084_() || p.m_9232_()) return;
                if (!p.getPersistentData().m_128471_("jujutsu_origins:sukuna_pending_possession")) return;
                p.getPersistentData().m_128473_("jujutsu_origins:sukuna_pending_possession");
                // A normal 30 s timed window with no Enchain message.
                startPossession(p, NEAR_DEATH_POSSESSION_SECONDS, false);
            } catch (Exception ignored) {}
        });
    }

    // =====================================================================
    // LIVING DEATH: 4+ fingers intercepts the first lethal hit and drags the player into the domain
    // =====================================================================
    @SubscribeEvent
    public static void onLivingDeath(LivingDeathEvent event) {
        // Runs only on the server for vessel players, and only when the config is enabled.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        if (!ConfigBridge.sukunaChangesEnabled()) return;
        if (!isVessel(p)) return;
        // An event already cancelled by another listener is left alone.
        if (event.isCanceled()) return; // another handler already intercepted
        // Already perma'd — nothing to do here.
        if (p.getPersistentData().m_128471_(KEY_PERMA_POSSESSION)) return;
        // Dying while possessing: remove the body and clear the possession flags.
        // The saved return position is kept.
        if (isPossessing(p)) {
            // Dying while possessed removes the body and clears the active flag and timer; the
            // death itself goes ahead.
            try { despawnSukunaBody(p); } catch (Exception ignored) {}
            CompoundTag dd = p.getPersistentData();
            dd.m_128379_(KEY_POSSESSION_ACTIVE, false);
            if (!dd.m_128471_(KEY_PERMA_POSSESSION)) dd.m_128356_(KEY_POSSESSION_END, 0L);
            return;
        }
        int fingers = getFingers(p);
        // Fewer than four fingers: a normal death.
        if (fingers < FOURTH_FINGER_INTERCEPT_FINGERS) return;
        if (inDomain(p)) return; // already in domain
        // One-time gate
        if (p.getPersistentData().m_128471_(KEY_4F_DONE)) return;
        // The domain level and its entrance must both resolve before the event is cancelled;
        // otherwise the player dies normally.
        ServerLevel domain;
        try {
            domain = p.f_8924_.m_129880_(SukunaDomainCommand.DOMAIN_KEY);
        } catch (Exception e) { return; }
        if (domain == null) return;
        // Ensure entrance exists before we cancel — otherwise let death happen
        Vec3 entrance = null;
        try {
            entrance = SukunaDomainGenerator.getEntrancePos(domain);
        } catch (Exception e) {
            return;
        }
        // Without an entrance position the death is not intercepted.
        if (entrance == null) {
            return;
        }
        // =======================================================
        // SINGLE-FIRE LOCK — 10s lock so the intercept can't re-fire.
        // =======================================================
        long nowMs = System.currentTimeMillis();
        // Ten-second lock in wall-clock milliseconds; inside it the intercept does nothing and
        // death proceeds.
        long lockUntil = p.getPersistentData().m_128454_("jujutsu_origins:sukuna_4f_lock_until");
        if (nowMs < lockUntil) {
            // Already fired recently — no-op so death proceeds normally.
            return;
        }
        // The lock, the near-death cooldown and the one-time flag are all written before
        // cancelling, so a second death event in the same moment falls through.
        p.getPersistentData().m_128356_("jujutsu_origins:sukuna_4f_lock_until", nowMs + 10_000L);
        p.getPersistentData().m_128356_(KEY_NEAR_DEATH_CD, nowMs + NEAR_DEATH_CD_MS);
        p.getPersistentData().m_128379_(KEY_4F_DONE, true);
        // Cancelling the death keeps the player alive. Health becomes at least half of max, e.g.
        // max 20 gives 10, and all effects are removed.
        event.setCanceled(true);
        p.m_21153_(Math.max(4.0f, p.m_21233_() * 0.5f));
        p.m_21219_();
        // Save return position
        CompoundTag d = p.getPersistentData();
        // The return point is saved only if none exists, so the death location becomes the way
        // back only on a first visit.
        if (!d.m_128441_("jujutsu_origins:sukuna_return_dimension")) {
            d.m_128359_("jujutsu_origins:sukuna_return_dimension", p.m_9236_().m_46472_().m_135782_().toString());
            d.m_128347_("jujutsu_origins:sukuna_return_x", p.m_20185_());
            d.m_128347_("jujutsu_origins:sukuna_return_y", p.m_20186_());
            d.m_128347_("jujutsu_origins:sukuna_return_z", p.m_20189_());
            d.m_128350_("jujutsu_origins:sukuna_return_yaw", p.m_146908_());
            d.m_128350_("jujutsu_origins:sukuna_return_pitch", p.m_146909_());
        }
        // spawn corpse/armor stand at fatal hit location as 'your death'
        spawnOverworldCorpse(p);
        // teleport to the domain
        p.m_8999_(domain, entrance.f_82479_, entrance.f_82480_, entrance.f_82481_, 0, 0);
        // The player arrives at the entrance before the heartbeat sound and the message.
        playLocalSound(p, ModSounds.HEARTBEAT.get(), 1.0f, 0.7f);
        try { p.m_5661_(Component.m_237113_("Sukuna drags you into his innate domain...")
            .m_130940_(ChatFormatting.DARK_RED), true); } catch (Exception ignored) {}
    }

    // =====================================================================
    // SPAWN OVERWORLD CORPSE — named armor stand posed as the player's body.
    // =====================================================================
    private static void spawnOverworldCorpse(ServerPlayer p) {
        // Replaces any earlier corpse, then builds a named, posed armor stand at the player's
        // position. Any failure is swallowed and no link is saved.
        try {
            // Always replace prior corpse
            removeOverworldCorpse(p);
            // The stand spawns in the player's current level, before the teleport to the domain.
            ServerLevel lvl = p.m_284548_();
            // Creating the stand can return null, in which case nothing is spawned.
            ArmorStand stand = EntityType.f_20529_.m_20615_(lvl);
            if (stand == null) return;
            stand.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0);
            // ---- Visible, no gravity, invulnerable, named after the player ----
            stand.m_6842_(false);
            stand.m_31678_(true);
            stand.m_31675_(true);
            stand.m_20242_(true);
            stand.m_20331_(true);
            stand.m_6593_(Component.m_237113_(p.m_36316_().getName()));
            stand.m_20340_(true);
            // ---- Slumped corpse pose ----
            stand.m_31597_(new Rotations(35.0f, 15.0f, 10.0f));
            stand.m_31616_(new Rotations(85.0f, 0.0f, 0.0f));
            stand.m_31623_(new Rotations(-20.0f, 0.0f, -35.0f));
            stand.m_31628_(new Rotations(-20.0f, 0.0f, 35.0f));
            stand.m_31639_(new Rotations(8.0f, 0.0f, -8.0f));
            stand.m_31651_(new Rotations(5.0f, 0.0f, 12.0f));
            // ---- Equipment: player head + copies of the player's armor/hands ----
            try {
                // Player head item with SkullOwner set to the profile name so it shows the
                // player's skin.
                ItemStack head = new ItemStack(Items.f_42680_);
                CompoundTag tag = head.m_41784_();
                tag.m_128359_("SkullOwner", p.m_36316_().getName());
                head.m_41751_(tag);
                stand.m_8061_(EquipmentSlot.HEAD, head);
                // Copies of the player's armor and held items, so the originals stay with the
                // player.
                stand.m_8061_(EquipmentSlot.CHEST, p.m_6844_(EquipmentSlot.CHEST).m_41777_());
                stand.m_8061_(EquipmentSlot.LEGS,  p.m_6844_(EquipmentSlot.LEGS).m_41777_());
                stand.m_8061_(EquipmentSlot.FEET,  p.m_6844_(EquipmentSlot.FEET).m_41777_());
                stand.m_8061_(EquipmentSlot.MAINHAND, p.m_21205_().m_41777_());
                stand.m_8061_(EquipmentSlot.OFFHAND,  p.m_21206_().m_41777_());
            } catch (Exception ignored) {}
            // Added to the level before the link is stored; onPlayerClone carries both link keys
            // across a death respawn.
            lvl.m_7967_(stand);
            // persist link
            CompoundTag d = p.getPersistentData();
            // Both the UUID and the dimension are needed, because removal may happen while the
            // player is in another level.
            d.m_128362_(KEY_CORPSE_UUID, stand.m_20148_());
            d.m_128359_(KEY_CORPSE_DIM, lvl.m_46472_().m_135782_().toString());
            // A failure of the echo does not undo the corpse that was just placed.
            try { spawnYujiDeathEcho(p); } catch (Exception ignored) {}
        } catch (Exception ignored) {}
    }

    /**
     * Spawns an Itadori Yuji entity (looked up by registry name) at the
     * player's position with no AI and kills it immediately.
     */
    private static void spawnYujiDeathEcho(ServerPlayer p) {
        ServerLevel lvl = p.m_284548_();
        EntityType<?> type = null;
        // Scans every registered entity type and takes the first whose key contains either
        // spelling, in registry iteration order.
        for (var entry : ForgeRegistries.ENTITY_TYPES.getEntries()) {
            String key = entry.getKey().m_135782_().toString().toLowerCase();
            if (key.contains("itadoriyuji") || key.contains("itadori_yuji") || key.equals("jujutsu_kaisen:itadoriyuji")) {
                Object v = entry.getValue();
                if (v instanceof EntityType<?> et) { type = et; break; }
            }
        }
        // With no matching type installed, nothing spawns.
        if (type == null) return;
        Entity ent = type.m_20615_(lvl);
        if (!(ent instanceof LivingEntity living)) return;
        // Placed at the player's position and yaw; for mobs, AI is disabled before the entity is
        // added.
        living.m_7678_(p.m_20185_(), p.m_20186_(), p.m_20189_(), p.m_146908_(), 0);
        if (living instanceof Mob mob) {
            try { mob.m_21530_(); } catch (Exception ignored) {}
            try { mob.m_21557_(true); } catch (Exception ignored) {}
        }
        lvl.m_7967_(living);
        // Killed right after being added to the level, so only its death plays out.
        living.m_6074_();
    }

    /**
     * Removes the linked armor stand. The UUID key is dropped before the lookup, so a failed
     * lookup never leaves a stale link.
     */
    public static void removeOverworldCorpse(ServerPlayer p) {
        try {
            CompoundTag d = p.getPersistentData();
            if (!d.m_128403_(KEY_CORPSE_UUID)) return;
            UUID id = d.m_128342_(KEY_CORPSE_UUID);
            d.m_128473_(KEY_CORPSE_UUID);
            if (id == null) return;
            // KEY_CORPSE_DIM is read but left in place; the UUID alone decides whether a corpse is
            // linked.
            String dimStr = d.m_128461_(KEY_CORPSE_DIM);
            ServerLevel lvl = null;
            try {
                if (dimStr != null && !dimStr.isEmpty()) {
                    ResourceLocation loc = ResourceLocation.m_135820_(dimStr);
                    if (loc != null) {
                        ResourceKey<Level> key = ResourceKey.m_135785_(
                            Registries.f_256858_, loc);
                        lvl = p.f_8924_.m_129880_(key);
                    }
                }
            } catch (Exception ignored) {}
            // If the stored dimension cannot be resolved, the player's current level is searched
            // instead.
            if (lvl == null) lvl = p.m_284548_();
            Entity ent = lvl.m_8791_(id);
            if (ent != null) ent.m_146870_();
        } catch (Exception ignored) {}
    }

    // =====================================================================
    // RIGHT-CLICK SUKUNA IN THE DOMAIN
    //   Stuck in domain -> kill / heal (10 min control) / mock
    // =====================================================================
    public static void onRightClickSukunaInDomain(ServerPlayer p) {
        // Works only for vessels inside the domain with the config enabled.
        if (!ConfigBridge.sukunaChangesEnabled()) return;
        if (!isVessel(p)) return;
        if (!inDomain(p)) return;
        // Stuck-in-domain branch (right-click picked "walk away" earlier)
        if (p.getPersistentData().m_128471_(KEY_STUCK_IN_DOMAIN)) {
            // The pending flag and a 20 s deadline make handleClientChoice send the next answer to
            // handleStuckChoice.
            p.getPersistentData().m_128379_("jujutsu_origins:sukuna_stuck_choice_pending", true);
            p.getPersistentData().m_128356_("jujutsu_origins:sukuna_stuck_choice_until",
                System.currentTimeMillis() + 20_000L);
            sendEncounterGui(p, "Ryomen Sukuna", "", "", List.of(
                encChoice("stuck_kill", "Ask Sukuna to kill you", 0xFFFF5555),
                encChoice("stuck_heal", "Heal me - 10 min control", 0xFF55FF55),
                encChoice("stuck_mock", "Mock Sukuna", 0xFFAA55FF)
            ));
            return;
        }
        // Normal domain right-click: encounter only at 4+ fingers.
        int fingers = getFingers(p);
        // Below four fingers there is no encounter.
        if (fingers < 4) return;
        // 5+ fingers: challenge/teach/full control/walk away; 4 fingers: pact offer
        p.getPersistentData().m_128379_("jujutsu_origins:sukuna_domain_choice_pending", true);
        // Same 20 s window for the domain menu; an answer after it is dropped.
        p.getPersistentData().m_128356_("jujutsu_origins:sukuna_domain_choice_until",
            System.currentTimeMillis() + 20_000L);
        // Five or more fingers get the four-option menu, exactly four fingers get the pact menu.
        if (fingers >= 5) {
            sendEncounterGui(p, "Ryomen Sukuna", "", "", List.of(
                encChoice("challenge",  "Challenge Sukuna", 0xFFFF4500),
                encChoice("teach",      "Ask to be Taught", 0xFF55AAFF),
                encChoice("full_control","Give Full Control [WIP]", 0xFFAA55FF),
                encChoice("walk_away",  "Walk Away", 0xFF888888)
            ));
        } else {
            // 4f Sukuna — pact/refuse/WIP
            sendEncounterGui(p, "Ryomen Sukuna", "",
                "I can let both of us live and heal you, but...\n" +
                "I have two conditions.\n" +
                "First, if I recite the chant 'Enchain,' you must lend me your body for one minute.\n" +
                "Second, you must forget about this agreement.", List.of(
                encChoice("pact",        "Make a Pact", 0xFF55FF55),
                encChoice("refuse",      "Refuse", 0xFFFF5555),
                encChoice("wip_full",    "Give Full Control [WIP]", 0xFFAA55FF)
            ));
        }
    }

    // 5-finger entry point: marks the encounter as done, then opens the right-click menu
    public static void onDomainEncounter(ServerPlayer p) {
        // Runs only for vessels with five or more fingers inside the domain.
        if (!ConfigBridge.sukunaChangesEnabled()) return;
        if (!isVessel(p)) return;
        if (!inDomain(p)) return;
        if (getFingers(p) < 5) return;
        // Records that the five-finger encounter happened; the menu opens either way.
        if (!p.getPersistentData().m_128471_("jujutsu_origins:sukuna_5f_encounter_done")) {
            p.getPersistentData().m_128379_("jujutsu_origins:sukuna_5f_encounter_done", true);
        }
        onRightClickSukunaInDomain(p);
    }

    // --- NETWORK helpers ---
    private record EncChoice(String id, String label, int color) {}
    /**
     * Colors are ARGB ints; the leading FF is full opacity.
     */
    private static EncChoice encChoice(String id, String label, int color) { return new EncChoice(id, label, color); }
    /**
     * Copies each local choice into the network message type and sends the message only to this
     * player.
     */
    private static void sendEncounterGui(ServerPlayer p, String title, String subtitle, String quote, List<EncChoice> choices) {
        List<SukunaOpenGuiMessage.Choice> netChoices = new ArrayList<>();
        for (EncChoice c : choices) netChoices.add(new SukunaOpenGuiMessage.Choice(c.id, c.label, c.color));
        SukunaOpenGuiMessage msg = new SukunaOpenGuiMessage(title, subtitle, quote, netChoices);
        AddonNetworkHandler.CHANNEL.send(
            PacketDistributor.PLAYER.with(() -> p), msg);
    }
    /**
     * Routes a menu answer by which pending flag is set, checked in a fixed priority: stuck menu,
     * then domain menu, then the five-finger follow-up. Null ids are ignored.
     */
    public static void handleClientChoice(ServerPlayer p, String id) {
        if (id == null) return;
        // Ids are lower-cased here, so the branches below compare against lower-case literals.
        final String lowerId = id.toLowerCase();
        // Stuck-in-domain choice (kill / heal / mock)
        if (p.getPersistentData().m_128471_("jujutsu_origins:sukuna_stuck_choice_pending")) {
            long until = p.getPersistentData().m_128454_("jujutsu_origins:sukuna_stuck_choice_until");
            // Expired answers clear the pending flag and are ignored.
            if (System.currentTimeMillis() > until) { p.getPersistentData().m_128379_("jujutsu_origins:sukuna_stuck_choice_pending", false); return; }
            // The flag is cleared before acting, so a repeated packet is not handled twice.
            p.getPersistentData().m_128379_("jujutsu_origins:sukuna_stuck_choice_pending", false);
            handleStuckChoice(p, lowerId);
            return;
        }
        // Domain right-click choice (4f pact vs 5f challenge/teach/full_control/walk_away)
        if (p.getPersistentData().m_128471_("jujutsu_origins:sukuna_domain_choice_pending")) {
            long until = p.getPersistentData().m_128454_("jujutsu_origins:sukuna_domain_choice_until");
            if (System.currentTimeMillis() > until) { p.getPersistentData().m_128379_("jujutsu_origins:sukuna_domain_choice_pending", false); return; }
            p.getPersistentData().m_128379_("jujutsu_origins:sukuna_domain_choice_pending", false);
            // Pact: full heal, Regeneration II for 10 s, teleport back, then schedule the enchain
            // possession.
            if (lowerId.equals("pact") || lowerId.equals("make_pact")) {
                // Heal player, teleport back to the saved return position
                p.m_21153_(p.m_21233_());
                p.m_21219_();
                p.m_7292_(new MobEffectInstance(
                    MobEffects.f_19605_, 200, 1, false, false));
                playLocalSound(p, ModSounds.HEARTBEAT.get(), 1f, 0.8f);
                teleportToOverworldReturn(p);
                // Pending possession after a random 30-300s delay, fired from onServerTick.
                long delay = 30_000L + p.m_217043_().m_188503_(270_000);
                p.getPersistentData().m_128356_(KEY_PACT_RANDOM_UNTIL, System.currentTimeMillis() + delay);
                p.getPersistentData().m_128379_(KEY_PACT_RETURN_OW, true);
            } else if (lowerId.equals("refuse")) {
                // Teleport player to the throne floor and spawn a hostile Sukuna 6 blocks away.
                teleportToFightArena(p, "south");
                // Refusal puts the player on the throne floor and spawns the hostile Sukuna six
                // blocks along +z.
                spawnHostileSukunaForArena(p, 6.0);
                playLocalSound(p, ModSounds.SUKUNA_DIALOGUE_DISMANTLE.get(), 1f, 1f);
            } else if (lowerId.equals("wip_full") || lowerId.equals("give_full_control") || lowerId.equals("full_control")) {
                // GIVE FULL CONTROL — set the respawn-perma flag, return, start permanent possession.
                p.getPersistentData().m_128379_("jujutsu_origins:sukuna_perma_on_respawn", true);
                // Full control returns the player first, so permanent possession and the body
                // start at the return point, with seconds unused.
                teleportToOverworldReturn(p);
                startPossession(p, 0, true);
                playLocalSound(p, ModSounds.HEARTBEAT.get(), 1f, 0.8f);
            } else if (lowerId.equals("challenge") || lowerId.equals("teach") || lowerId.equals("walk_away")) {
                // 5f choices — re-dispatch through the 5f choice flow
                p.getPersistentData().m_128379_("jujutsu_origins:sukuna_5f_choice_pending", true);
                // The five-finger pending flag and its 20 s deadline are set here, because
                // makeEncounterChoice returns immediately without them.
                p.getPersistentData().m_128356_("jujutsu_origins:sukuna_5f_choice_until", System.currentTimeMillis() + 20_000L);
                makeEncounterChoice(p, lowerId);
            }
            // A domain-menu answer never falls through to the five-finger check below.
            return;
        }
        // Pending 5f choice
        if (p.getPersistentData().m_128471_("jujutsu_origins:sukuna_5f_choice_pending")) {
            // makeEncounterChoice re-checks its own deadline before acting.
            makeEncounterChoice(p, lowerId);
        }
    }

    // --- handle "stuck" follow-up choices (kill/heal/mock) ---
    private static void handleStuckChoice(ServerPlayer p, String id) {
        // Handles the kill/heal/mock menu shown to a player who walked away; unknown ids do
        // nothing.
        if (id.equals("stuck_kill") || id.equals("ask_kill")) {
            // set respawn to overworld spawn and kill
            try { p.m_9158_(p.f_8924_.m_129783_().m_46472_(), p.f_8924_.m_129783_().m_220360_(), 0f, false, false); } catch (Exception ignored) {}
            // The stuck flag is cleared before the kill, so the respawned player gets the normal
            // menu again.
            p.getPersistentData().m_128379_(KEY_STUCK_IN_DOMAIN, false);
            p.getPersistentData().m_128473_("jujutsu_origins:sukuna_stuck_choice_pending");
            playLocalSound(p, ModSounds.SUKUNA_DIALOGUE_DISMANTLE.get(), 1f, 1f);
            // 1000 damage, then a direct kill if still alive; respawn was first pointed at the
            // overworld spawn.
            p.m_6469_(p.m_269291_().m_269425_(), 1000f);
            if (p.m_6084_()) p.m_6074_();
        } else if (id.equals("stuck_heal") || id.equals("heal_10min")) {
            // Heal player + Regeneration II, drop them at the saved return position, then
            // start a 10 min possession 5s later through the pact pipeline.
            p.m_21153_(p.m_21233_());
            // The heal sequence matches the pact path: clear effects, then Regeneration II for 200
            // ticks.
            p.m_21219_();
            p.m_7292_(new MobEffectInstance(
                MobEffects.f_19605_, 200, 1, false, false));
            // The return teleport also removes the corpse and clears the saved return position.
            teleportToOverworldReturn(p);
            p.getPersistentData().m_128379_(KEY_STUCK_IN_DOMAIN, false);
            try { p.m_9158_(p.f_8924_.m_129783_().m_46472_(), p.f_8924_.m_129783_().m_220360_(), 0f, false, false); } catch (Exception ignored) {}
            // This separate ten-minute key is written, but the tick path uses sukuna_next_10min
            // below.
            p.getPersistentData().m_128356_("jujutsu_origins:sukuna_stuck_heal_10min", System.currentTimeMillis() + 5_000L);
            // Use the same pact-spawn path: set random_until 5s from now
            p.getPersistentData().m_128356_(KEY_PACT_RANDOM_UNTIL, System.currentTimeMillis() + 5_000L);
            // Combined with a pact trigger 5 s out, onServerTick starts a 600 s enchain window.
            p.getPersistentData().m_128379_("jujutsu_origins:sukuna_next_10min", true);
            playLocalSound(p, ModSounds.HEARTBEAT.get(), 1f, 0.8f);
        } else if (id.equals("stuck_mock") || id.equals("mock")) {
            // MOCK LOOP — respawn point set to the domain entrance, then repeated kills from onServerTick.
            p.getPersistentData().m_128379_("jujutsu_origins:sukuna_mock_loop", true);
            // Mock: the loop flag is set first so onServerTick keeps killing the player while they
            // are in the domain.
            playLocalSound(p, ModSounds.SUKUNA_TAUNT_LONG.get(), 1f, 1f);
            try {
                ServerLevel domain = p.f_8924_.m_129880_(SukunaDomainCommand.DOMAIN_KEY);
                if (domain != null) {
                    Vec3 entrance = SukunaDomainGenerator.getEntrancePos(domain);
                    BlockPos pos = BlockPos.m_274446_(entrance);
                    // The respawn point is forced to the domain entrance, so every death in the
                    // loop respawns the player inside the domain.
                    p.m_9158_(domain.m_46472_(), pos, 0f, true, false);
                }
            } catch (Exception ignored) {}
            // kill them so respawn brings them back to domain.
            p.m_6469_(p.m_269291_().m_269425_(), 1000f);
            // The first kill happens here; onServerTick repeats it every 3 s after respawn.
            if (p.m_6084_()) p.m_6074_();
        }
    }

    // --- teleport to the saved return location (or the destination's spawn) ---
    private static void teleportToOverworldReturn(ServerPlayer p) {
        // remove overworld corpse if exists
        try { removeOverworldCorpse(p); } catch (Exception ignored) {}
        // The corpse is removed first, then the player is sent to the saved return point, or to
        // the spawn of the resolved dimension when coordinates are missing.
        try {
            CompoundTag d = p.getPersistentData();
            // Default to the overworld; the saved return dimension is used if it resolves.
            ServerLevel dest = p.f_8924_.m_129783_();
            String dimStr = d.m_128461_("jujutsu_origins:sukuna_return_dimension");
            // NaN marks missing coordinates; yaw and pitch default to the player's current facing.
            double x = Double.NaN, y = Double.NaN, z = Double.NaN;
            float yaw = p.m_146908_();
            float pitch = p.m_146909_();
            if (dimStr != null && !dimStr.isEmpty()) {
                try {
                    ResourceLocation loc = ResourceLocation.m_135820_(dimStr);
                    if (loc != null) {
                        ResourceKey<Level> k = ResourceKey.m_135785_(Registries.f_256858_, loc);
                        ServerLevel s = p.f_8924_.m_129880_(k);
                        if (s != null) dest = s;
                    }
                } catch (Exception ignored) {}
                if (d.m_128441_("jujutsu_origins:sukuna_return_x")) x = d.m_128459_("jujutsu_origins:sukuna_return_x");
                if (d.m_128441_("jujutsu_origins:sukuna_return_y")) y = d.m_128459_("jujutsu_origins:sukuna_return_y");
                if (d.m_128441_("jujutsu_origins:sukuna_return_z")) z = d.m_128459_("jujutsu_origins:sukuna_return_z");
                if (d.m_128441_("jujutsu_origins:sukuna_return_yaw")) yaw = d.m_128457_("jujutsu_origins:sukuna_return_yaw");
                if (d.m_128441_("jujutsu_origins:sukuna_return_pitch")) pitch = d.m_128457_("jujutsu_origins:sukuna_return_pitch");
            }
            // If any coordinate is missing, the level's spawn block is used, centered with +0.5 on
            // x and z.
            if (Double.isNaN(x) || Double.isNaN(y) || Double.isNaN(z)) {
                BlockPos sp = dest.m_220360_();
                x = sp.m_123341_() + 0.5; y = sp.m_123342_(); z = sp.m_123343_() + 0.5;
            }
            p.m_8999_(dest, x, y, z, yaw, pitch);
            // The return point is cleared after the teleport, so the next trip saves a new one.
            clearReturnPosition(d);
        } catch (Exception e) {
            System.out.println("[Possession] overworld return failed: " + e.getMessage());
            // Last-ditch fallback
            try {
                // On any exception, the player goes to the overworld spawn with zero rotation.
                p.m_8999_(p.f_8924_.m_129783_(),
                    p.f_8924_.m_129783_().m_220360_().m_123341_() + 0.5,
                    p.f_8924_.m_129783_().m_220360_().m_123342_(),
                    p.f_8924_.m_129783_().m_220360_().m_123343_() + 0.5, 0f, 0f);
            } catch (Exception ignored) {}
        }
    }

    // =====================================================================
    // CHALLENGE ARENA — teleport the player onto the throne floor and spawn
    // a hostile Sukuna in front of them.
    // =====================================================================
    /**
     * Teleports the player onto the domain's throne floor.
     * The direction argument is currently unused.
     */
    private static void teleportToFightArena(ServerPlayer p, String direction) {
        // The player is placed one block above the throne floor, then raised until two blocks of
        // air fit.
        try {
            ServerLevel domain = p.f_8924_.m_129880_(SukunaDomainCommand.DOMAIN_KEY);
            if (domain == null) return;
            BlockPos floor = SukunaDomainGenerator.getThroneFloor(domain);
            double playerX = floor.m_123341_() + 0.5;
            double playerZ = floor.m_123343_() + 0.5;
            double py = floor.m_123342_() + 1;                    // on top of the throne floor
            // move up (at most 3 blocks) until there are 2 blocks of air
            for (int i = 0; i < 3; i++) {
                // At most three steps: with the floor at y 64 the check starts at 65, so the
                // player ends no higher than 68 even if no clearance is found.
                if (!domain.m_8055_(new BlockPos((int) Math.floor(playerX), (int) py, (int) Math.floor(playerZ))).m_60795_()
                    || !domain.m_8055_(new BlockPos((int) Math.floor(playerX), (int) py + 1, (int) Math.floor(playerZ))).m_60795_()) {
                    py++;
                } else break;
            }
            p.m_8999_(domain, playerX, py, playerZ, 0f, 0f);
        } catch (Exception e) {
            System.out.println("[Possession] arena teleport failed: " + e.getMessage());
        }
    }

    /**
     * The hostile boss uses the same finger clamp and type fallback as the possession body.
     */
    private static void spawnHostileSukunaForArena(ServerPlayer p, double distance) {
        try {
            ServerLevel domain = p.f_8924_.m_129880_(SukunaDomainCommand.DOMAIN_KEY);
            if (domain == null) return;
            int fingers = Math.max(1, Math.min(20, getFingers(p)));
            EntityType<?> type = null;
            if (fingers >= 15) try { type = (EntityType<?>) JujutsuKaisenModEntities.SUKUNA_2.get(); } catch (Exception ignored) {}
            if (type == null) try { type = (EntityType<?>) JujutsuKaisenModEntities.SUKUNA_1.get(); } catch (Exception ignored) {}
            if (type == null) return;
            // Spawn `distance` blocks south of the player, facing north
            double sx = p.m_20185_();
            // Offset only along +z by distance; x and y are the player's, so with distance 6 it
            // appears six blocks south.
            double sz = p.m_20189_() + distance;
            Entity ent = type.m_20615_(domain);
            if (!(ent instanceof Mob mob)) return;
            // Yaw 180 faces north, back toward the player.
            mob.m_7678_(sx, p.m_20186_(), sz, 180f, 0);
            mob.m_6593_(Component.m_237113_("SUKF_" + fingers));
            mob.m_20340_(false);
            mob.m_21530_();
            mob.m_21557_(false);
            // A different tag from BODY_TAG, so onWorldTick's HP mirror and cleanup never touch
            // the arena boss.
            mob.m_20049_("sukuna_arena_boss");
            mob.getPersistentData().m_128359_("sukuna_arena_owner", p.m_20148_().toString());
            domain.m_7967_(mob);
            // target the player right away
            try {
                // Targets the player, turns aggression on and starts pathing at speed 1.2;
                // failures are swallowed after the spawn.
                mob.m_6710_(p);
                mob.m_21561_(true);
                mob.m_21573_().m_5624_(p, 1.2);
            } catch (Exception ignored) {}
        } catch (Exception e) {
            System.out.println("[Possession] arena sukuna failed: " + e.getMessage());
        }
    }

    /** Handles a pending 5-finger encounter choice (challenge/teach/full_control/walk_away). */
    public static void makeEncounterChoice(ServerPlayer p, String choice) {
        // Requires the pending flag set by handleClientChoice; otherwise the call does nothing.
        if (!p.getPersistentData().m_128471_("jujutsu_origins:sukuna_5f_choice_pending")) return;
        long until = p.getPersistentData().m_128454_("jujutsu_origins:sukuna_5f_choice_until");
        // A deadline passed by even one millisecond cancels the choice.
        if (System.currentTimeMillis() > until) {
            p.getPersistentData().m_128379_("jujutsu_origins:sukuna_5f_choice_pending", false);
            return;
        }
        p.getPersistentData().m_128379_("jujutsu_origins:sukuna_5f_choice_pending", false);
        // Choices are compared case-insensitively; an unknown id just consumes the pending flag.
        if (choice.equalsIgnoreCase("challenge")) {
            // Teleport to the arena and spawn a hostile Sukuna 6 blocks away.
            teleportToFightArena(p, "south");
            spawnHostileSukunaForArena(p, 6.0);
            playLocalSound(p, ModSounds.SUKUNA_DIALOGUE_DISMANTLE.get(), 1f, 1f);
        } else if (choice.equalsIgnoreCase("teach")) {
            // 1% to be taught
            float roll = p.m_217043_().m_188501_();
            // About 1% of attempts: the reward flag is set, the technique number attribute becomes
            // 12, and a three-minute cooldown time is recorded.
            if (roll < TECH_TEACH_1PCT) {
                p.getPersistentData().m_128379_(KEY_TECHNIQUE_REWARD, true);
                try {
                    Attribute a = JujutsuKaisenModAttributes.TECHNIQUENUMBER.get();
                    AttributeInstance inst = p.m_21051_(a); if (inst != null) inst.m_22100_(12);
                } catch (Exception ignored) {}
                p.getPersistentData().m_128356_(KEY_TECH_1PCT_CD, System.currentTimeMillis() + 180_000L);
            } else {
                playLocalSound(p, ModSounds.SUKUNA_DIALOGUE_DISMANTLE.get(), 1f, 0.6f);
                // A failed roll costs 1000 damage, and the boss is spawned near the player's
                // current position.
                p.m_6469_(p.m_269291_().m_269425_(), 1000f);
                // Sukuna spawns for a fight anyway
                spawnHostileSukunaForArena(p, 6.0);
            }
        } else if (choice.equalsIgnoreCase("full_control")) {
            // Permanent possession with the respawn-perma flag
            p.getPersistentData().m_128379_("jujutsu_origins:sukuna_perma_on_respawn", true);
            // Same as the domain menu's full-control branch: return, then start permanent
            // possession with the respawn flag set.
            teleportToOverworldReturn(p);
            startPossession(p, 0, true);
        } else if (choice.equalsIgnoreCase("walk_away")) {
            // STUCK in domain — right-click Sukuna later to pick kill/heal/mock
            p.getPersistentData().m_128379_(KEY_STUCK_IN_DOMAIN, true);
            // set the respawn point to the domain entrance
            try {
                // The respawn point is forced to the domain entrance, so dying while stuck brings
                // the player back into the domain.
                ServerLevel domain = p.f_8924_.m_129880_(SukunaDomainCommand.DOMAIN_KEY);
                if (domain != null) {
                    Vec3 entrance = SukunaDomainGenerator.getEntrancePos(domain);
                    BlockPos pos = BlockPos.m_274446_(entrance);
                    p.m_9158_(domain.m_46472_(), pos, 0f, true, false);
                }
            } catch (Exception ignored) {}
            // Action-bar message telling the player the next step is another right-click on
            // Sukuna.
            p.m_5661_(Component.m_237113_("You turn away. The gates seal shut. You are stuck. Right-click Sukuna again.")
                .m_130940_(ChatFormatting.GRAY), true);
            playLocalSound(p, ModSounds.SUKUNA_DIALOGUE_WSP.get(), 1f, 0.9f);
        }
    }
    /**
     * Alias that routes through the same dispatch as handleClientChoice.
     */
    public static void makeChoice(ServerPlayer p, String choice) { handleClientChoice(p, choice); }

    // =====================================================================
    // COMMANDS
    // =====================================================================
    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        // /sukuna_reset — clears all Sukuna possession/state/gui flags on yourself
        event.getDispatcher().register(
            Commands.m_82127_("sukuna_reset")
                .requires(src -> src.m_6761_(2))
                .executes(ctx -> {
                    // /sukuna_reset needs permission level 2 and acts on the command sender only.
                    ServerPlayer p;
                    // Non-player senders get an error and a 0 result.
                    try { p = ctx.getSource().m_81375_(); }
                    catch (Exception e) { ctx.getSource().m_81352_(Component.m_237113_("Players only.")); return 0; }
                    CompoundTag d = p.getPersistentData();
                    // Clears every possession, gate, cooldown and menu flag, so all triggers can
                    // fire again from scratch.
                    d.m_128379_("jujutsu_origins:sukuna_possessing", false);
                    d.m_128356_("jujutsu_origins:sukuna_possession_end", 0L);
                    d.m_128379_("jujutsu_origins:sukuna_perma", false);
                    d.m_128379_("jujutsu_origins:sukuna_perma_on_respawn", false);
                    d.m_128379_("jujutsu_origins:sukuna_first_finger_taken", false);
                    d.m_128379_("jujutsu_origins:sukuna_4f_done", false);
                    d.m_128356_("jujutsu_origins:sukuna_4f_lock_until", 0L);
                    d.m_128356_("jujutsu_origins:sukuna_nd_cd_until", 0L);
                    d.m_128473_(KEY_PACT_RANDOM_UNTIL);
                    d.m_128379_("jujutsu_origins:sukuna_mock_loop", false);
                    d.m_128379_(KEY_STUCK_IN_DOMAIN, false);
                    d.m_128379_(KEY_PACT_RETURN_OW, false);
                    d.m_128473_("body_id");
                    d.m_128473_("sukuna_body_data");
                    // Body and corpse removal are each guarded, so one failure does not stop the
                    // rest of the reset.
                    try { despawnSukunaBody(p); } catch (Exception ignored) {}
                    try { removeOverworldCorpse(p); } catch (Exception ignored) {}
                    try {
                        // A spectating player is put back into survival.
                        if (p.f_8941_.m_9290_() == GameType.SPECTATOR)
                            p.m_143403_(GameType.SURVIVAL);
                    } catch (Exception ignored) {}
                    p.m_5661_(Component.m_237113_("Sukuna state reset. Eat a finger to re-trigger.")
                        .m_130940_(ChatFormatting.GREEN), false);
                    // Returns 1 for success after telling the player the state was reset.
                    return 1;
                })
        );
    }

    // =====================================================================
    // PLAYER CLONE: carry the standalone marker, clean up after death
    // =====================================================================
    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // The standalone marker is copied on every clone, not only after deaths.
        if (!(event.getEntity() instanceof ServerPlayer p)) return;
        // Carry the standalone Sukuna marker across the clone.
        try {
            if (event.getOriginal().getPersistentData().m_128471_("jujutsu_origins:sukuna_standalone")) {
                p.getPersistentData().m_128379_("jujutsu_origins:sukuna_standalone", true);
            }
        } catch (Exception ignored) {}
        // Clones that are not deaths stop here.
        if (!event.isWasDeath()) return;
        // Carry the corpse link across the death respawn.
        try {
            CompoundTag od = event.getOriginal().getPersistentData();
            CompoundTag nd = p.getPersistentData();
            for (String k : new String[] {KEY_CORPSE_UUID, KEY_CORPSE_DIM}) {
                // Copies the corpse link keys onto the new player so the old stand can be found
                // and removed just below.
                if (od.m_128441_(k)) nd.m_128365_(k, od.m_128423_(k).m_6426_());
            }
        } catch (Exception ignored) {}
        // Any respawn after death removes the corpse stand.
        try { removeOverworldCorpse(p); } catch (Exception ignored) {}
        // Make sure NO active possession is left on death
        try {
            // A timed possession never survives death. Permanent states keep their flags, so
            // onWorldTick can respawn the body.
            CompoundTag d = p.getPersistentData();
            // If we're NOT in perma mode and NOT already a perma-on-respawn, clear any
            // stale possession state
            if (!d.m_128471_("jujutsu_origins:sukuna_perma")
                && !d.m_128471_("jujutsu_origins:sukuna_perma_on_respawn")) {
                d.m_128379_("jujutsu_origins:sukuna_possessing", false);
                d.m_128356_("jujutsu_origins:sukuna_possession_end", 0L);
            }
        } catch (Exception ignored) {}
    }

    // =====================================================================
    // HELPERS
    // =====================================================================
    private static void clearReturnPosition(CompoundTag d) {
        // Removes all six return-position keys; the next save fills them from the player's current
        // position.
        d.m_128473_("jujutsu_origins:sukuna_return_dimension");
        d.m_128473_("jujutsu_origins:sukuna_return_x");
        d.m_128473_("jujutsu_origins:sukuna_return_y");
        d.m_128473_("jujutsu_origins:sukuna_return_z");
        d.m_128473_("jujutsu_origins:sukuna_return_yaw");
        d.m_128473_("jujutsu_origins:sukuna_return_pitch");
    }

    private static void playLocalSound(ServerPlayer p, SoundEvent ev, float vol, float pitch) {
        // Plays at the player's position in the HOSTILE category; any exception is swallowed so
        // sound never interrupts the flow.
        try { p.m_9236_().m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(), ev, SoundSource.HOSTILE, vol, pitch); }
        catch (Exception ignored) {}
    }
}
