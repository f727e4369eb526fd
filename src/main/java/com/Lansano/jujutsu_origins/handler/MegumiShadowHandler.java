/*
 * Runs a shadow-hiding ability set for players whose CHARACTERNUMBER attribute equals 12.0, driven
 * by Forge events and a per-player state number kept in the player's persistent data. onPlayerTick
 * sends each server tick to tickNormal, tickShadowTravel or tickShikigamiMerged according to that
 * state. Holding m_6047_ in tickNormal fills a bar and then enters travel in spectator mode, while
 * interacting with an owned Ten Shadows entity enters the merged state. Every exit goes through
 * restoreGameMode, which reads the game mode saved on entry, so that save must happen before any
 * mode switch. Death and logout clear the state, and the static AUTO_DODGING set tracks players
 * briefly put in spectator by the in-domain dodge.
 */
package com.Lansano.jujutsu_origins.handler;

import com.Lansano.jujutsu_origins.init.ModSounds;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.minecraft.ChatFormatting;
import net.minecraft.advancements.Advancement;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber
public class MegumiShadowHandler {

    /**
     * All of these keys are written to the player's persistent data. NBT_STATE holds one of the
     * STATE_ constants. The travel keys, the merge keys and the auto-ambush keys are each cleared
     * by the exit routine of their own state, and cleanupState clears all of them together.
     */
    private static final String NBT_STATE              = "JujutsuOriginsShadowState";
    private static final String NBT_SNEAK_TICKS        = "JujutsuOriginsSneakTicks";
    private static final String NBT_PREV_GAMEMODE      = "JujutsuOriginsPrevGameMode"; // MC game mode
    private static final String NBT_MERGED_UUID        = "JujutsuOriginsMergedId";
    private static final String NBT_MERGED_TIME        = "JujutsuOriginsMergedTime";
    private static final String NBT_TRAVEL_TIME        = "JujutsuOriginsTravelTime";   // total phasing ticks
    private static final String NBT_AUTO_AMBUSH_TARGET = "JujutsuOriginsAutoAmbush";   // int entityId
    private static final String NBT_AUTO_AMBUSH_TICKS  = "JujutsuOriginsAutoAmbushTicks"; // counts up to 20
    private static final String NBT_DOMAIN_ENTER       = "JujutsuOriginsDomainEnter";
    /**
     * UUIDs of players whose dodge task is still pending. Death and logout remove the entry and
     * restore the game mode, because the dodge leaves NBT_STATE at STATE_NONE and cleanupState
     * would skip the player.
     */
    private static final Set<UUID> AUTO_DODGING = new HashSet<>();

    /**
     * Compared against NBT_MERGED_TIME, which grows by one for each merged tick.
     */
    private static final int MAX_MERGED_TICKS       = 1200; // 60s
    private static final int MAX_TRAVEL_TICKS        = 600;  // 30s normal
    private static final int MAX_TRAVEL_TICKS_DOMAIN = 1200; // 60s inside domain
    /**
     * State values stored under NBT_STATE. A player with no key at all is treated the same as
     * STATE_NONE in every comparison in this class.
     */
    private static final int STATE_NONE     = 0;
    private static final int STATE_TRAVEL   = 1;
    private static final int STATE_MERGED   = 2;
    /**
     * The number of m_6047_ ticks needed before tickNormal enters travel. The domain effect
     * chooses the shorter of the two values.
     */
    private static final int ENTER_TICKS        = 200; // 10s
    private static final int ENTER_TICKS_DOMAIN = 60;  // 3s inside domain

    /**
     * Prefix for the registry ids below. Each set entry is compared against the full
     * "namespace:path" string of an entity type's registry key.
     */
    private static final String NS = "jujutsu_kaisen";
    /**
     * Ten Shadows entity types. They are the only valid merge targets, and findNearestAmbushTarget
     * never picks one of them.
     */
    private static final Set<String> TEN_SHADOWS_ENTITIES = new HashSet<>(Arrays.asList(
            NS + ":divinedogblack",
            NS + ":divinedogwhite",
            NS + ":nue",
            NS + ":toad",
            NS + ":great_serpent",
            NS + ":rabbit_escape",
            NS + ":max_elephant",
            NS + ":thewellsunknownabyss"
    ));

    /**
     * Per-ability switches are stored as booleans under "ability_disabled_" plus the key, so the
     * keys used here are "ability_disabled_megumi_shadow_merge",
     * "ability_disabled_megumi_shadow_travel" and "ability_disabled_megumi_auto_dodge".
     */
    private static boolean isAbilityDisabled(ServerPlayer player, String key) {
        return player.getPersistentData().m_128471_("ability_disabled_" + key);
    }

    /**
     * Central per-tick dispatch. It runs only in the START phase and only for ServerPlayer, so
     * every state change happens server side once per tick.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.START) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // A player who stops passing isMegumi while in a non-NONE state is reset here, restoring
        // the saved game mode. Otherwise they would stay in spectator with no routine running.
        if (!isMegumi(player)) {
            if (player.getPersistentData().m_128451_(NBT_STATE) != STATE_NONE) cleanupState(player);
            return;
        }
        // A stored value other than 0, 1 or 2 matches no case, so nothing runs for that player.
        switch (player.getPersistentData().m_128451_(NBT_STATE)) {
            case STATE_NONE   -> tickNormal(player);
            case STATE_TRAVEL -> tickShadowTravel(player);
            case STATE_MERGED -> tickShikigamiMerged(player);
        }
    }

    // ──────────────────────── Shift + right-click shikigami to enter merged hide ────────────────────────

    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        // The checks run cheapest first. Ownership is tested last, so a shikigami owned by another
        // player is ignored and its normal interaction goes ahead.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isMegumi(player)) return;
        if (isAbilityDisabled(player, "megumi_shadow_merge")) return;
        if (!player.m_36341_()) return;
        if (!(event.getTarget() instanceof LivingEntity target)) return;
        if (!isTenShadowsEntity(target)) return;
        if (!ownerMatches(target, player)) return;

        // Cancelled before the advancement and same-target checks, so once every gate above has
        // passed the click never reaches the entity's own interaction, even if the merge does not
        // happen.
        event.setCanceled(true);

        // Already merged with this shikigami — just cancel
        if (player.getPersistentData().m_128451_(NBT_STATE) == STATE_MERGED) {
            // Clicking the shikigami the player is already merged with leaves the merge unchanged.
            UUID current = player.getPersistentData().m_128403_(NBT_MERGED_UUID)
                    ? player.getPersistentData().m_128342_(NBT_MERGED_UUID) : null;
            if (current != null && current.equals(target.m_20148_())) return;
        }

        // Exit current state and enter merge for new target
        if (player.getPersistentData().m_128451_(NBT_STATE) != STATE_NONE) {
            // Switching targets exits the old state first, so the game mode is restored and the
            // old keys are cleared before enterShikigamiMerge saves the mode again. In the merged
            // case, doExitMerge also teleports the player out before the new merge moves them onto
            // the new target.
            exitCurrentState(player);
        }

        // The advancement is checked after the exit, so a player without it ends up in STATE_NONE
        // with only the red message shown.
        if (!hasShadowMergeAdvancement(player)) {
            player.m_213846_(Component.m_237115_("msg.jujutsu_origins.shadow_not_unlocked")
                    .m_130940_(ChatFormatting.RED));
            return;
        }
        // Enters the merge on the clicked target.
        enterShikigamiMerge(player, target);
    }

    // ──────────────────────── Right-click item to exit ────────────────────────

    @SubscribeEvent
    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        // While the player is in either state, right-clicking any item is used as the exit
        // command, and the item's own use is cancelled.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!isMegumi(player)) return;
        int state = player.getPersistentData().m_128451_(NBT_STATE);
        if (state == STATE_NONE) return;

        event.setCanceled(true);
        exitCurrentState(player);
    }

    /**
     * Exits whichever state is active and does nothing in STATE_NONE. Travel always uses the
     * forced exit. A merge uses doExitMerge, which places the player beside the shikigami, when
     * the stored UUID resolves to a living entity in the current ServerLevel, and falls back to
     * forceExitMerged otherwise.
     */
    private static void exitCurrentState(ServerPlayer player) {
        int state = player.getPersistentData().m_128451_(NBT_STATE);
        if (state == STATE_TRAVEL) {
            forceExitShadowTravel(player);
        } else if (state == STATE_MERGED) {
            UUID shikigamiId = player.getPersistentData().m_128403_(NBT_MERGED_UUID)
                    ? player.getPersistentData().m_128342_(NBT_MERGED_UUID) : null;
            if (shikigamiId != null && player.m_9236_() instanceof ServerLevel level) {
                Entity raw = level.m_8791_(shikigamiId);
                if (raw instanceof LivingEntity shikigami) {
                    doExitMerge(player, level, shikigami);
                    return;
                }
            }
            // Shikigami was dead/missing
            forceExitMerged(player);
        }
    }

    // ──────────────────────── Normal state ────────────────────────

    private static void tickNormal(ServerPlayer player) {
        // Runs every normal tick, so the shadow_merge advancement is granted as soon as the
        // prerequisite is met, even before any ability use.
        checkGrantShadowMergeAdvancement(player);

        // When the ability is disabled or locked, an empty action-bar message is sent only if the
        // counter was non-zero. That clears a half-filled bar once instead of on every tick.
        if (isAbilityDisabled(player, "megumi_shadow_travel")) {
            if (player.getPersistentData().m_128451_(NBT_SNEAK_TICKS) > 0) {
                player.getPersistentData().m_128405_(NBT_SNEAK_TICKS, 0);
                player.m_5661_(Component.m_237113_(""), true);
            }
            return;
        }

        if (!hasShadowMergeAdvancement(player)) {
            if (player.getPersistentData().m_128451_(NBT_SNEAK_TICKS) > 0) {
                player.getPersistentData().m_128405_(NBT_SNEAK_TICKS, 0);
                player.m_5661_(Component.m_237113_(""), true);
            }
            return;
        }

        // In the domain the threshold is ENTER_TICKS_DOMAIN (60) instead of ENTER_TICKS (200).
        boolean inDomain = player.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get());
        int enterThreshold = inDomain ? ENTER_TICKS_DOMAIN : ENTER_TICKS;

        // The counter grows for each consecutive tick that m_6047_ holds and drops to zero on the
        // first tick it doesn't, so the hold must be continuous.
        if (player.m_6047_()) {
            int ticks = player.getPersistentData().m_128451_(NBT_SNEAK_TICKS) + 1;
            player.getPersistentData().m_128405_(NBT_SNEAK_TICKS, ticks);

            // Integer division gives ten steps. With a threshold of 200 and ticks 50, 500/200 = 2
            // cells are filled and 8 are empty. With a threshold of 60 and ticks 30, 300/60 = 5.
            // The min keeps the bar at 10 if ticks run past the threshold.
            int filled = Math.min(10, (ticks * 10) / enterThreshold);
            // The filled and unfilled characters add up to exactly 10 cells, wrapped in brackets
            // with formatting codes.
            String bar = "§8[§0" + "█".repeat(filled) + "§8" + "░".repeat(10 - filled) + "§8]";
            player.m_5661_(Component.m_237110_("msg.jujutsu_origins.entering_shadow", bar), true);

            // At the threshold the player looks for a target, then enters travel.
            if (ticks >= enterThreshold) {
                // Inside domain: attempt auto-ambush toward whatever entity the player looks at
                LivingEntity target = null;
                // Only in the domain does the looked-at entity, within 30 blocks, get stored by
                // its numeric entity id. tickShadowTravel counts NBT_AUTO_AMBUSH_TICKS up from 0
                // toward an ambush on it.
                if (inDomain) {
                    target = findEntityLookingAt(player, 30.0);
                    if (target != null) {
                        player.getPersistentData().m_128405_(NBT_AUTO_AMBUSH_TARGET, target.m_19879_());
                        player.getPersistentData().m_128405_(NBT_AUTO_AMBUSH_TICKS, 0);
                    }
                }
                // enterShadowTravel resets NBT_SNEAK_TICKS, so the next tick starts from
                // STATE_TRAVEL rather than re-entering.
                enterShadowTravel(player);
            }
        } else if (player.getPersistentData().m_128451_(NBT_SNEAK_TICKS) > 0) {
            // Letting go resets progress and clears the bar.
            player.getPersistentData().m_128405_(NBT_SNEAK_TICKS, 0);
            player.m_5661_(Component.m_237113_(""), true);
        }
    }

    /**
     * The advancement holder is looked up by id on each call. If "jujutsu_origins:shadow_merge" is
     * not loaded, this returns false and every gated ability stays locked.
     */
    private static boolean hasShadowMergeAdvancement(ServerPlayer player) {
        Advancement adv = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("jujutsu_origins", "shadow_merge"));
        return adv != null && player.m_8960_().m_135996_(adv).m_8193_();
    }

    // ──────────────────────── Enter shadow travel ────────────────────────

    private static void enterShadowTravel(ServerPlayer player) {
        // A failed check resets the sneak counter, so the player must fill the bar again.
        if (!hasShadowMergeAdvancement(player)) {
            player.m_5661_(Component.m_237115_("msg.jujutsu_origins.shadow_not_unlocked")
                    .m_130940_(ChatFormatting.RED), true);
            player.getPersistentData().m_128405_(NBT_SNEAK_TICKS, 0);
            return;
        }

        // The current game mode id is saved before switching to spectator. restoreGameMode reads
        // this key on every exit path.
        player.getPersistentData().m_128405_(NBT_PREV_GAMEMODE, player.f_8941_.m_9290_().m_46392_());
        player.getPersistentData().m_128405_(NBT_STATE, STATE_TRAVEL);
        player.getPersistentData().m_128405_(NBT_SNEAK_TICKS, 0);
        player.getPersistentData().m_128405_(NBT_TRAVEL_TIME, 0);

        // Spectator mode is what lets the player pass through terrain while travelling.
        player.m_143403_(GameType.SPECTATOR);
        burstParticles(player, 40);
        playSound(player, ModSounds.SHADOW_ENTER.get(), 0.8f, 1.0f);
        player.m_5661_(Component.m_237115_("msg.jujutsu_origins.dissolve_shadow"), true);
    }

    // ──────────────────────── Shadow travel tick ────────────────────────

    private static void tickShadowTravel(ServerPlayer player) {
        // Ambient shadow particles
        if (player.f_19797_ % 6 == 0 && player.m_9236_() instanceof ServerLevel level) {
            // Every 6 ticks two particles drift at waist height. Every 12th tick, which is also a
            // multiple of 6, one more appears lower down.
            spawnParticle(level, JujutsuKaisenModParticleTypes.WATERBLACKPARTICLE.get(),
                    player.m_20185_(), player.m_20186_() + 0.5, player.m_20189_(),
                    2, 0.3, 0.2, 0.3, 0.02);
            if (player.f_19797_ % 12 == 0) {
                spawnParticle(level, JujutsuKaisenModParticleTypes.WATERBLACKPARTICLE.get(),
                        player.m_20185_(), player.m_20186_() + 0.2, player.m_20189_(),
                        1, 0.1, 0.0, 0.1, 0.01);
            }
        }

        // Overall travel timeout
        boolean inDomain = player.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get());
        // The domain effect is checked each tick, so gaining or losing it mid-travel changes the
        // limit at once, between 600 and 1200.
        int maxTicks = inDomain ? MAX_TRAVEL_TICKS_DOMAIN : MAX_TRAVEL_TICKS;

        // The timeout is checked before any other exit, so at the limit the player is ejected even
        // if an ambush or surfacing would also apply that tick.
        int travelTime = player.getPersistentData().m_128451_(NBT_TRAVEL_TIME) + 1;
        player.getPersistentData().m_128405_(NBT_TRAVEL_TIME, travelTime);
        if (travelTime >= maxTicks) {
            player.m_213846_(Component.m_237115_("msg.jujutsu_origins.force_eject"));
            forceExitShadowTravel(player);
            return;
        }

        // Auto-ambush: accumulate ticks against player-selected target
        if (player.getPersistentData().m_128441_(NBT_AUTO_AMBUSH_TARGET)) {
            // The counter rises before the target is looked up. The ambush fires on the 20th
            // travel tick after entry while the target is still loaded and passes m_6084_. Before
            // then, the checks below still run and can end travel first.
            int ambushTicks = player.getPersistentData().m_128451_(NBT_AUTO_AMBUSH_TICKS) + 1;
            player.getPersistentData().m_128405_(NBT_AUTO_AMBUSH_TICKS, ambushTicks);

            int targetId = player.getPersistentData().m_128451_(NBT_AUTO_AMBUSH_TARGET);
            if (player.m_9236_() instanceof ServerLevel level) {
                // The lookup uses the stored numeric id. If that id no longer resolves to a living
                // entity that passes m_6084_, both auto-ambush keys are removed and travel goes
                // on.
                Entity raw = level.m_6815_(targetId);
                if (raw instanceof LivingEntity livingTarget && livingTarget.m_6084_()) {
                    // Both keys are removed before performShadowAmbush, which also clears them and
                    // sets STATE_NONE.
                    if (ambushTicks >= 20) {
                        player.getPersistentData().m_128473_(NBT_AUTO_AMBUSH_TARGET);
                        player.getPersistentData().m_128473_(NBT_AUTO_AMBUSH_TICKS);
                        performShadowAmbush(player, livingTarget);
                        return;
                    }
                } else {
                    // Target gone, clear auto-ambush
                    player.getPersistentData().m_128473_(NBT_AUTO_AMBUSH_TARGET);
                    player.getPersistentData().m_128473_(NBT_AUTO_AMBUSH_TICKS);
                }
            }
        }

        // Technique active: burst out
        if (isTechniqueActivated(player)) {
            // While TECHNIQUENUMBER is above zero, the player is pushed out of travel at their
            // current spot.
            forceExitShadowTravel(player);
            return;
        }

        // Proximity auto-ambush
        LivingEntity target = findNearestAmbushTarget(player, 3.5);
        if (target != null) {
            performShadowAmbush(player, target);
            return;
        }

        // Surfaced
        if (isAboveGround(player)) {
            forceExitShadowTravel(player);
            player.m_5661_(Component.m_237115_("msg.jujutsu_origins.surfaced"), true);
            return;
        }

        // Whole seconds left, rounded down. With maxTicks 600 and travelTime 101, (600 - 101) / 20
        // = 24.
        int sec = (maxTicks - travelTime) / 20;
        player.m_5661_(Component.m_237110_("msg.jujutsu_origins.phasing", sec), true);
    }

    /**
     * Places the player 1.5 blocks from the target along the direction set by the target's yaw,
     * facing yaw + 180. At yaw 0, sin is 0 and cos is 1, so the point is 1.5 blocks toward
     * negative Z. At yaw 90 it is 1.5 toward positive X. Y is the target's own.
     */
    private static void performShadowAmbush(ServerPlayer player, LivingEntity target) {
        float yaw = target.m_146908_();
        double yawRad = Math.toRadians(yaw);
        double behindX = target.m_20185_() + Math.sin(yawRad) * 1.5;
        double behindZ = target.m_20189_() - Math.cos(yawRad) * 1.5;
        double behindY = target.m_20186_();

        // The game mode is restored before the teleport, so the player arrives out of spectator.
        restoreGameMode(player);

        if (player.m_9236_() instanceof ServerLevel level) {
            // The yaw is flipped by 180 so the player faces the same way as the offset points.
            // Pitch is kept.
            player.m_264318_(level, behindX, behindY, behindZ,
                    Collections.emptySet(), yaw + 180f, player.m_146909_());
            shadowEmergenceBurst(level, behindX, behindY, behindZ);
        }

        // The travel state is cleared directly instead of through forceExitShadowTravel, which
        // would emit a second burst, sound and message. NBT_TRAVEL_TIME stays, and
        // enterShadowTravel zeroes it on the next entry.
        player.getPersistentData().m_128405_(NBT_STATE, STATE_NONE);
        player.getPersistentData().m_128405_(NBT_SNEAK_TICKS, 0);
        player.getPersistentData().m_128473_(NBT_MERGED_TIME);
        player.getPersistentData().m_128473_(NBT_AUTO_AMBUSH_TARGET);
        player.getPersistentData().m_128473_(NBT_AUTO_AMBUSH_TICKS);

        playSound(player, ModSounds.SHADOW_EMERGE.get(), 1.0f, 1.0f);
        // Same naming rule as shikigamiDisplayName.
        String name = target.m_8077_() ? target.m_7770_().getString()
                : target.m_6095_().m_20676_().getString();
        player.m_5661_(Component.m_237110_("msg.jujutsu_origins.ambush", name), true);
    }

    // ──────────────────────── Shikigami merge ────────────────────────

    private static void enterShikigamiMerge(ServerPlayer player, LivingEntity shikigami) {
        // Merging saves the current game mode but does not switch to spectator. The exit paths
        // call restoreGameMode with the saved id.
        player.getPersistentData().m_128405_(NBT_PREV_GAMEMODE, player.f_8941_.m_9290_().m_46392_());
        // The UUID is stored rather than the entity id, so tickShikigamiMerged can look the
        // shikigami up through the ServerLevel by UUID on each tick.
        player.getPersistentData().m_128405_(NBT_STATE, STATE_MERGED);
        player.getPersistentData().m_128362_(NBT_MERGED_UUID, shikigami.m_20148_());
        player.getPersistentData().m_128405_(NBT_MERGED_TIME, 0);

        // The first move onto the shikigami. tickShikigamiMerged repeats it every tick to keep the
        // player locked there.
        player.m_6021_(shikigami.m_20185_(), shikigami.m_20186_(), shikigami.m_20189_());

        burstParticles(player, 15);
        // A fixed vanilla sound, quiet and low-pitched.
        playSound(player, SoundEvents.f_215750_, 0.3f, 0.3f);

        String name = shikigamiDisplayName(shikigami);
        player.m_213846_(Component.m_237110_("msg.jujutsu_origins.merged_hide", name));
    }

    /**
     * Order each merged tick: validate the stored UUID, check the shikigami, lock position, emit
     * particles, advance the timer and expel at the limit, check the technique exit, then show the
     * countdown.
     */
    private static void tickShikigamiMerged(ServerPlayer player) {
        // A missing UUID key cannot be resolved, so the merge is ended at once.
        if (!player.getPersistentData().m_128403_(NBT_MERGED_UUID)) {
            forceExitMerged(player);
            return;
        }
        UUID shikigamiId = player.getPersistentData().m_128342_(NBT_MERGED_UUID);

        // Outside a ServerLevel the tick is skipped entirely. The timer does not advance and the
        // player is not moved.
        if (!(player.m_9236_() instanceof ServerLevel level)) return;
        Entity raw = level.m_8791_(shikigamiId);
        // If the shikigami is unloaded, has despawned or fails m_6084_, the player is released
        // where they stand through forceExitMerged, since no exit point can be worked out.
        if (!(raw instanceof LivingEntity shikigami) || !shikigami.m_6084_()) {
            player.m_213846_(Component.m_237115_("msg.jujutsu_origins.shikigami_fell"));
            burstParticles(player, 25);
            forceExitMerged(player);
            return;
        }

        // Lock position to shikigami
        player.m_6021_(shikigami.m_20185_(), shikigami.m_20186_(), shikigami.m_20189_());

        // One faint particle at the shikigami every 12 ticks.
        if (player.f_19797_ % 12 == 0) {
            spawnParticle(level, JujutsuKaisenModParticleTypes.WATERBLACKPARTICLE.get(),
                    shikigami.m_20185_(), shikigami.m_20186_() + 0.3, shikigami.m_20189_(),
                    1, 0.2, 0.1, 0.2, 0.01);
        }

        // Ends on the 1200th merged tick. The expulsion uses forceExitMerged, so the player stays
        // at the shikigami's position rather than being placed beside it.
        int mergedTime = player.getPersistentData().m_128451_(NBT_MERGED_TIME) + 1;
        player.getPersistentData().m_128405_(NBT_MERGED_TIME, mergedTime);
        if (mergedTime >= MAX_MERGED_TICKS) {
            player.m_213846_(Component.m_237115_("msg.jujutsu_origins.merge_expelled"));
            burstParticles(player, 25);
            forceExitMerged(player);
            return;
        }

        // A technique activation is the voluntary way out and places the player beside the
        // shikigami.
        if (isTechniqueActivated(player)) {
            doExitMerge(player, level, shikigami);
            return;
        }

        // With mergedTime 100, (1200 - 100) / 20 = 55 seconds are shown.
        int sec = (MAX_MERGED_TICKS - mergedTime) / 20;
        player.m_5661_(Component.m_237110_("msg.jujutsu_origins.inside_shadow",
                shikigamiDisplayName(shikigami), sec), true);
    }

    /**
     * Exits 2 blocks from the shikigami on the side opposite the ambush offset, because 180 is
     * added to the yaw first. At yaw 0, sin(180°) ≈ 0 and cos(180°) = -1, so exitZ = z + 2. The
     * player takes the shikigami's yaw and keeps their own pitch.
     */
    private static void doExitMerge(ServerPlayer player, ServerLevel level, LivingEntity shikigami) {
        double yawRad = Math.toRadians(shikigami.m_146908_() + 180f);
        double exitX = shikigami.m_20185_() + Math.sin(yawRad) * 2.0;
        double exitZ = shikigami.m_20189_() - Math.cos(yawRad) * 2.0;

        // The game mode is restored before the teleport. The merge never switched modes, so this
        // normally sets back the mode that was saved at entry.
        restoreGameMode(player);
        player.m_264318_(level, exitX, shikigami.m_20186_(), exitZ,
                Collections.emptySet(), shikigami.m_146908_(), player.m_146909_());

        // Clears only the merge keys.
        shadowEmergenceBurst(level, exitX, shikigami.m_20186_(), exitZ);
        player.getPersistentData().m_128405_(NBT_STATE, STATE_NONE);
        player.getPersistentData().m_128473_(NBT_MERGED_UUID);
        player.getPersistentData().m_128473_(NBT_MERGED_TIME);

        burstParticles(player, 20);
        playSound(player, ModSounds.SHADOW_EMERGE.get(), 0.6f, 1.0f);
        player.m_5661_(Component.m_237115_("msg.jujutsu_origins.emerge_merge"), true);
    }

    // ──────────────────────── Force-exit helpers ────────────────────────

    private static void forceExitShadowTravel(ServerPlayer player) {
        // Releases the player in place. It clears only the travel and sneak keys, so merge keys
        // are not touched.
        restoreGameMode(player);
        player.getPersistentData().m_128405_(NBT_STATE, STATE_NONE);
        player.getPersistentData().m_128405_(NBT_SNEAK_TICKS, 0);
        player.getPersistentData().m_128473_(NBT_TRAVEL_TIME);
        player.getPersistentData().m_128473_(NBT_AUTO_AMBUSH_TARGET);
        player.getPersistentData().m_128473_(NBT_AUTO_AMBUSH_TICKS);
        burstParticles(player, 20);
        playSound(player, ModSounds.SHADOW_EMERGE.get(), 0.6f, 1.0f);
        player.m_5661_(Component.m_237115_("msg.jujutsu_origins.emerge_shadow"), true);
    }

    private static void forceExitMerged(ServerPlayer player) {
        // Merge counterpart of forceExitShadowTravel. The player stays where they are, usually on
        // top of the shikigami's position.
        restoreGameMode(player);
        player.getPersistentData().m_128405_(NBT_STATE, STATE_NONE);
        player.getPersistentData().m_128473_(NBT_MERGED_UUID);
        player.getPersistentData().m_128473_(NBT_MERGED_TIME);
        burstParticles(player, 20);
        playSound(player, ModSounds.SHADOW_EMERGE.get(), 0.6f, 1.0f);
        player.m_5661_(Component.m_237115_("msg.jujutsu_origins.emerge_merge"), true);
    }

    // ──────────────────────── Death cleanup ────────────────────────

    @SubscribeEvent
    public static void onPlayerDeath(LivingDeathEvent event) {
        // For any ServerPlayer death, a pending dodge is undone first, because cleanupState
        // returns early in STATE_NONE.
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Removing the UUID here also makes the queued dodge task's own removal a no-op.
        if (AUTO_DODGING.remove(player.m_20148_())) restoreGameMode(player);
        cleanupState(player);
    }

    // ──────────────────────── Auto-dodge inside domain ────────────────────────

    @SubscribeEvent
    public static void onPlayerHurt(LivingHurtEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Returns early when m_5776_ holds for the player's level.
        if (player.m_9236_().m_5776_()) return;
        if (!isMegumi(player)) return;

        // The gates below are all required: ability enabled, advancement unlocked, domain effect
        // present, STATE_NONE, and a value from m_188500_ below 0.20.
        if (isAbilityDisabled(player, "megumi_auto_dodge")) return;
        if (!hasShadowMergeAdvancement(player)) return;

        boolean inDomain = player.m_21023_(JujutsuKaisenModMobEffects.DOMAINEXPANTION.get());
        if (!inDomain) return;
        // A player already travelling or merged never dodges, so the saved game mode from that
        // state is never overwritten here.
        if (player.getPersistentData().m_128451_(NBT_STATE) != STATE_NONE) return;
        if (player.m_217043_().m_188500_() >= 0.20) return;

        // Only a living attacker that passes m_6084_ qualifies, so damage without a living causing
        // entity always lands normally.
        Entity attacker = event.getSource().m_7639_();
        if (!(attacker instanceof LivingEntity livingTarget) || !livingTarget.m_6084_()) return;

        // Cancelling the LivingHurtEvent means this hit deals no damage.
        event.setCanceled(true);

        // The dodge switches to spectator but leaves the state at NONE. The player tick therefore
        // keeps running the normal branch, and the scheduled task below, or death or logout,
        // restores the mode.
        player.getPersistentData().m_128405_(NBT_PREV_GAMEMODE,
                player.f_8941_.m_9290_().m_46392_());
        // The mode is saved before spectator is set, exactly as on travel entry, so
        // restoreGameMode returns the pre-dodge mode.
        player.m_143403_(GameType.SPECTATOR);
        // Marks the player as mid-dodge until the queued task, death or logout removes them.
        AUTO_DODGING.add(player.m_20148_());
        burstParticles(player, 30);
        playSound(player, ModSounds.SHADOW_ENTER.get(), 0.8f, 1.0f);

        MinecraftServer server = player.m_9236_().m_7654_();
        if (server == null) return;

        // Runs later with a delay of 5 on the server work queue. The lambda holds the player and
        // attacker objects, so it checks m_6084_ on both again rather than trusting their state
        // from the time of the hit.
        JujutsuKaisenMod.queueServerWork(5, () -> {
            AUTO_DODGING.remove(player.m_20148_());
            // If either side fails m_6084_, the teleport is skipped. The mode is restored only for
            // a player who still passes m_6084_, while a player who died already had it restored
            // by onPlayerDeath.
            if (!player.m_6084_() || !livingTarget.m_6084_()) {
                if (player.m_6084_()) restoreGameMode(player);
                return;
            }
            // Restored before the teleport so the player lands in their normal mode.
            restoreGameMode(player);

            // Same placement as performShadowAmbush: 1.5 blocks along the attacker's yaw
            // direction, facing yaw + 180, at the attacker's Y.
            float yaw = livingTarget.m_146908_();
            double r  = Math.toRadians(yaw);
            double bx = livingTarget.m_20185_() + Math.sin(r) * 1.5;
            double bz = livingTarget.m_20189_() - Math.cos(r) * 1.5;
            Level currentLevel = player.m_9236_();
            if (currentLevel instanceof ServerLevel level) {
                player.m_264318_(level, bx, livingTarget.m_20186_(), bz,
                        Collections.emptySet(), yaw + 180f, player.m_146909_());
                // A single 40-particle burst at the landing point instead of shadowEmergenceBurst.
                level.m_8767_(JujutsuKaisenModParticleTypes.WATERBLACKPARTICLE.get(),
                        bx, livingTarget.m_20186_() + 1.0, bz,
                        40, 0.5, 0.5, 0.5, 0.15);
            }
            playSound(player, ModSounds.SHADOW_EMERGE.get(), 1.0f, 1.0f);
            // The name here comes from m_5446_, not from the rule in shikigamiDisplayName.
            player.m_5661_(Component.m_237110_("msg.jujutsu_origins.ambush",
                    livingTarget.m_5446_().getString()), true);
        });
    }

    // ──────────────────────── Logout cleanup ────────────────────────

    @SubscribeEvent
    public static void onPlayerLogout(PlayerEvent.PlayerLoggedOutEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Same order as death: undo a pending dodge, then clear any travel or merge state, so the
        // player does not rejoin in spectator with stale keys.
        if (AUTO_DODGING.remove(player.m_20148_())) restoreGameMode(player);
        cleanupState(player);
    }

    private static void cleanupState(ServerPlayer player) {
        // STATE_NONE means nothing is recorded, so the game mode is left alone.
        if (player.getPersistentData().m_128451_(NBT_STATE) == STATE_NONE) return;
        restoreGameMode(player);
        player.getPersistentData().m_128405_(NBT_STATE, STATE_NONE);
        player.getPersistentData().m_128405_(NBT_SNEAK_TICKS, 0);
        player.getPersistentData().m_128473_(NBT_MERGED_UUID);
        player.getPersistentData().m_128473_(NBT_MERGED_TIME);
        player.getPersistentData().m_128473_(NBT_TRAVEL_TIME);
        player.getPersistentData().m_128473_(NBT_AUTO_AMBUSH_TARGET);
        player.getPersistentData().m_128473_(NBT_AUTO_AMBUSH_TICKS);
    }

    // ──────────────────────── Helpers ────────────────────────

    private static boolean isMegumi(ServerPlayer player) {
        // Matches only when the CHARACTERNUMBER attribute is present and its m_22135_ value is
        // exactly 12.0. A missing attribute means no ability.
        AttributeInstance attr = player.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
        return attr != null && attr.m_22135_() == 12.0;
    }

    private static boolean isTechniqueActivated(ServerPlayer player) {
        AttributeInstance attr = player.m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
        // Any m_22135_ value above zero counts as active, so a value of 0 or a missing attribute
        // is inactive.
        if (attr != null && attr.m_22135_() > 0.0) return true;
        return false;
    }

    private static boolean isAboveGround(ServerPlayer player) {
        // The world-surface heightmap at the player's block column gives the Y of the topmost
        // block there.
        int surfaceY = player.m_9236_().m_6924_(
                Heightmap.Types.WORLD_SURFACE,
                player.m_146903_(), player.m_146907_());
        // At or above that height counts as surfaced, so a player standing exactly on the surface
        // returns true.
        return player.m_20186_() >= surfaceY;
    }

    private static boolean isTenShadowsEntity(Entity e) {
        // An entity type with no registry key returns false rather than throwing.
        ResourceLocation rl = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
        return rl != null && TEN_SHADOWS_ENTITIES.contains(rl.toString());
    }

    private static LivingEntity findNearestAmbushTarget(ServerPlayer player, double range) {
        // The search box reaches range blocks on X and Z but only 2 on Y, so entities far above or
        // below are not picked up.
        AABB box = new AABB(
                player.m_20185_() - range, player.m_20186_() - 2, player.m_20189_() - range,
                player.m_20185_() + range, player.m_20186_() + 2, player.m_20189_() + range);
        // The filter excludes the player, anything failing m_6084_, and every Ten Shadows type no
        // matter who owns it.
        List<LivingEntity> found = player.m_9236_().m_6443_(
                LivingEntity.class, box,
                e -> e != player && e.m_6084_() && !TEN_SHADOWS_ENTITIES.contains(
                        ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_()).toString()));
        // Returns null when no candidate is found, which tickShadowTravel treats as no ambush.
        if (found.isEmpty()) return null;
        // Sorted by distance to the player in ascending order, so index 0 is the nearest. Ties
        // keep their list order.
        found.sort(Comparator.comparingDouble(e -> e.m_20270_(player)));
        return found.get(0);
    }

    private static boolean ownerMatches(Entity entity, ServerPlayer player) {
        // The owner is stored under "UUID" in the shikigami's data, either as the player's UUID
        // string (the mod's own summons) or as a double: the player's most significant UUID bits
        // reinterpreted as a double, so only those 64 bits take part. A stored 0 never matches.
        if (player.m_20149_().equals(entity.getPersistentData().m_128461_("UUID"))) return true;
        // A stored string that matches returns true above. Otherwise the double under the same key
        // is read.
        double uuidMost = entity.getPersistentData().m_128459_("UUID");
        if (uuidMost == 0) return false;
        return Double.compare(uuidMost, Double.longBitsToDouble(player.m_20148_().getMostSignificantBits())) == 0;
    }

    private static void restoreGameMode(ServerPlayer player) {
        // The saved id is mapped back through GameType.m_46393_.
        int id = player.getPersistentData().m_128451_(NBT_PREV_GAMEMODE);
        GameType mode = GameType.m_46393_(id);
        // If no mode matches the id, SURVIVAL is used.
        if (mode == null) mode = GameType.SURVIVAL;
        player.m_143403_(mode);
    }

    /**
     * Uses m_7770_ when m_8077_ holds, otherwise the text from the entity type's m_20676_.
     */
    private static String shikigamiDisplayName(LivingEntity e) {
        return e.m_8077_() ? e.m_7770_().getString() : e.m_6095_().m_20676_().getString();
    }

    /** Returns the living entity within {@code range} blocks that lies closest to the player's look direction. */
    private static LivingEntity findEntityLookingAt(ServerPlayer player, double range) {
        // The ray runs from m_146892_ along m_20154_ for range blocks, and only its bounding box
        // is searched.
        Vec3 look = player.m_20154_();
        Vec3 from = player.m_146892_();
        Vec3 to   = from.m_82520_(look.f_82479_ * range, look.f_82480_ * range, look.f_82481_ * range);
        // The box around the ray is inflated by 2 on every side, so entities beside or slightly
        // past the ray are also candidates.
        AABB box  = new AABB(from, to).m_82400_(2.0);

        LivingEntity best = null;
        // Starting at -1 means the first candidate with any dot above -1 becomes best. Only the
        // final threshold filters out wide angles.
        double bestDot = -1.0;
        for (Entity e : player.m_9236_().m_6443_(Entity.class, box,
                e -> e instanceof LivingEntity && e != player && e.m_6084_())) {
            // The dot product of the look vector and the normalized direction to each entity rises
            // toward 1 as the entity nears the line of sight. Distance plays no part, so a far
            // entity dead ahead beats a near one slightly off to the side.
            Vec3 toTarget = e.m_146892_().m_82546_(from).m_82541_();
            double dot = look.m_82526_(toTarget);
            if (dot > bestDot) {
                bestDot = dot;
                best = (LivingEntity) e;
            }
        }
        // Require roughly looking in the entity's direction (within ~18°)
        return bestDot > 0.95 ? best : null;
    }

    /**
     * Each call checks the prerequisite "jujutsu_kaisen:adlifegrade_2". If it is done and
     * shadow_merge is not, every remaining criterion of shadow_merge is awarded.
     */
    private static void checkGrantShadowMergeAdvancement(ServerPlayer player) {
        Advancement kengen = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("jujutsu_kaisen", "adlifegrade_2"));
        // If either advancement is not loaded, nothing is granted.
        if (kengen == null) return;
        if (!player.m_8960_().m_135996_(kengen).m_8193_()) return;

        Advancement shadowAdv = player.f_8924_.m_129889_()
                .m_136041_(new ResourceLocation("jujutsu_origins", "shadow_merge"));
        if (shadowAdv == null) return;

        // Once shadow_merge is done, the method returns here on every later normal tick.
        if (player.m_8960_().m_135996_(shadowAdv).m_8193_()) return;

        // Awarding each remaining criterion through m_135988_ completes the advancement whatever
        // criteria its definition lists.
        for (String criterion : player.m_8960_().m_135996_(shadowAdv).m_8219_()) {
            player.m_8960_().m_135988_(shadowAdv, criterion);
        }
    }

    /**
     * Does nothing outside a ServerLevel. The burst is centered one block above the player's feet
     * with a spread of 0.5 on each axis.
     */
    private static void burstParticles(ServerPlayer player, int count) {
        if (player.m_9236_() instanceof ServerLevel level) {
            spawnParticle(level, JujutsuKaisenModParticleTypes.WATERBLACKPARTICLE.get(),
                    player.m_20185_(), player.m_20186_() + 1.0, player.m_20189_(),
                    count, 0.5, 0.5, 0.5, 0.15);
        }
    }

    /**
     * Three stacked emissions, 80 + 20 + 15 = 115 particles: a wide fast cloud at +1.0, a medium
     * one at +0.2, and a tight slow one near the ground at +0.1.
     */
    private static void shadowEmergenceBurst(ServerLevel level, double x, double y, double z) {
        spawnParticle(level, JujutsuKaisenModParticleTypes.WATERBLACKPARTICLE.get(),
                x, y + 1.0, z, 80, 0.9, 1.3, 0.9, 0.25);
        spawnParticle(level, JujutsuKaisenModParticleTypes.WATERBLACKPARTICLE.get(),
                x, y + 0.2, z, 20, 0.5, 0.5, 0.5, 0.2);
        spawnParticle(level, JujutsuKaisenModParticleTypes.WATERBLACKPARTICLE.get(),
                x, y + 0.1, z, 15, 0.3, 0.2, 0.3, 0.03);
    }

    private static void playSound(ServerPlayer player, SoundEvent sound, float vol, float pitch) {
        // The sound plays at the player's position in the PLAYERS category, with null passed as
        // the first argument of m_6263_.
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                sound, SoundSource.PLAYERS, vol, pitch);
    }

    private static void spawnParticle(ServerLevel level, SimpleParticleType type,
                                       double x, double y, double z, int count,
                                       double xd, double yd, double zd, double speed) {
        // All particles in this class go through this method, which hands its arguments on
        // unchanged.
        level.m_8767_(type, x, y, z, count, xd, yd, zd, speed);
    }
}
