/*
 * Detects and triggers black flash hits on the server by handling every LivingHurtEvent at the
 * lowest priority. For each hit by a living player, it compares a counter in the player's
 * persistent data (Black_Flash_count) with the last value this class recorded. A rise means a
 * black flash was counted by other code, so the hit is only stamped. Otherwise this class may roll
 * its own proc, which doubles the damage, raises both counters, stamps the game time, restores RCT
 * output, and adds sound, effects, an entity and an advancement. Other code reads the stamp
 * through recentlyLanded and clears it with consume.
 */
package com.Lansano.jujutsu_origins.handler;

import com.Lansano.jujutsu_origins.init.ModGameRules;
import com.Lansano.jujutsu_origins.procedures.SukunaDismantleV2Procedure;
import com.Lansano.jujutsu_origins.utils.RctOutputSystem;

import java.util.function.Consumer;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "jujutsu_origins")
public class BlackFlashTracker {

    private static final String VANILLA_COUNT = "Black_Flash_count";
    private static final String TAG_LAST_BF = "jjo_last_black_flash";
    private static final String TAG_SEEN = "jjo_bf_seen_count";

    /**
     * Default window for recentlyLanded callers: 150 ticks, which is 7.5 seconds at 20 ticks per
     * second.
     */
    public static final int BF_WINDOW_TICKS = 150;

    /**
     * Lowest priority lets earlier handlers change the amount or raise the counter before this
     * handler compares counters and reads event.getAmount().
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim;
        try {
            victim = event.getEntity();
        } catch (Exception e) {
            return;
        }
        if (victim == null || victim.m_9236_().m_5776_()) return;
        if (!(victim.m_9236_() instanceof ServerLevel serverLevel)) return;

        Entity attacker = null;
        try {
            attacker = event.getSource().m_7639_();
        } catch (Exception ignored) {
        }
        // Only hits whose source resolves to a Player continue; if reading the source throws,
        // attacker stays null and the method exits here.
        if (!(attacker instanceof Player player)) return;
        if (!player.m_6084_()) return;

        long count;
        long seen;
        try {
            count = (long) player.getPersistentData().m_128459_(VANILLA_COUNT);
            seen = (long) player.getPersistentData().m_128459_(TAG_SEEN);
        } catch (Exception e) {
            return;
        }

        // A count above seen means the counter rose since this class last synced it. For example,
        // seen 3 and count 4 records the hit as a black flash and returns, so a hit already
        // counted elsewhere never also rolls a proc here.
        if (count > seen) {
            try {
                player.getPersistentData().m_128356_(TAG_LAST_BF, serverLevel.m_46467_());
                player.getPersistentData().m_128347_(TAG_SEEN, count);
                restoreRctOutput(player);
            } catch (Exception ignored2) {
            }
            return;
        }

        // Syncs seen downward as well as upward. If the count is lowered, say from 5 to 0, later
        // increments are detected from the new value instead of waiting to pass 5.
        try {
            player.getPersistentData().m_128347_(TAG_SEEN, count);
        } catch (Exception ignored) {
        }

        tryOwnProc(serverLevel, player, victim, event);
    }

    private static void tryOwnProc(ServerLevel serverLevel, Player player, LivingEntity victim, LivingHurtEvent event) {
        try {
            if (victim == player) return;
            if (!victim.m_6084_()) return;

            DamageSource src = event.getSource();
            // Both entities of the source must be the player itself; a hit where only one of them
            // is the player never procs.
            if (src.m_7640_() != player) return;
            if (src.m_7639_() != player) return;

            if (SukunaDismantleV2Procedure.isActive(player)) return;
            if (player.getPersistentData().m_128471_("sukuna_combo_active")) return;

            if (victim.m_7307_(player)) return;
            if (victim instanceof Player victimPlayer) {
                if (victimPlayer.m_7500_()) return;
                if (victimPlayer.m_5833_()) return;
            }

            if (victim.m_21023_(JujutsuKaisenModMobEffects.INFINITY.get())) return;
            // Hits under 8 damage never proc, and this check comes before any chance is computed.
            if (event.getAmount() < 8.0f) return;

            // Stays empty when the damage type has no key or the lookup throws, in which case none
            // of the exclusion tokens below match.
            String type = "";
            try {
                type = src.m_269150_().m_203543_()
                        .map(k -> k.m_135782_().toString())
                        .orElse("");
            } catch (Exception ignored) {
            }
            String tl = type.toLowerCase();
            // Damage types whose location contains any of these tokens are never doubled here,
            // including black flash damage itself.
            if (tl.contains("blackflash") || tl.contains("dismantle") || tl.contains("cleave")
                    || tl.contains("shrine") || tl.contains("slash_1") || tl.contains("slash1")) {
                return;
            }

            int chance;
            // Chance is a whole percent, either from the formula in vanillaChancePercent or taken
            // directly from the game rule value.
            if (ModGameRules.isVanillaBlackFlash(serverLevel)) {
                chance = vanillaChancePercent(player, tl, event.getAmount());
            } else {
                chance = ModGameRules.getBlackFlashChance(serverLevel);
            }
            if (chance <= 0) return;

            // The roll is 0 to 99, so a chance of 5 succeeds on rolls 0 through 4, and a chance of
            // 100 or more always succeeds.
            int roll = serverLevel.m_213780_().m_188503_(100);
            if (roll >= chance) return;

            event.setAmount(event.getAmount() * 2.0f);

            // Count and seen both move to the new value, so the next onHurt finds them equal and
            // does not treat this proc as one counted by other code.
            long count = (long) player.getPersistentData().m_128459_(VANILLA_COUNT);
            player.getPersistentData().m_128347_(VANILLA_COUNT, count + 1L);
            player.getPersistentData().m_128347_(TAG_SEEN, count + 1L);
            player.getPersistentData().m_128356_(TAG_LAST_BF, serverLevel.m_46467_());

            restoreRctOutput(player);

            serverLevel.m_6263_(
                    null,
                    victim.m_20185_(), victim.m_20186_(), victim.m_20189_(),
                    ForgeRegistries.SOUND_EVENTS.getValue(new ResourceLocation("jujutsu_kaisen:black_flash_sound")),
                    SoundSource.PLAYERS,
                    2.0f,
                    1.0f
            );

            // Each of the three effects lasts 20 ticks and is applied with both boolean flags set
            // to false.
            victim.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.STUN.get(), 20, 5, false, false));
            victim.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.SCREENSHAKEEFFECT.get(), 20, 25, false, false));
            player.m_7292_(new MobEffectInstance(JujutsuKaisenModMobEffects.SCREENSHAKEEFFECT.get(), 20, 25, false, false));

            try {
                var bf = JujutsuKaisenModEntities.BLACKFLASH_ENTITY.get().m_262451_(
                        serverLevel, null, (Consumer) null,
                        BlockPos.m_274561_(victim.m_20185_(), victim.m_20186_(), victim.m_20189_()),
                        MobSpawnType.MOB_SUMMONED, false, false);
                if (bf != null) {
                    Vec3 fwd = player.m_20154_();
                    // Moves the spawned entity from the victim's position by half of the player's
                    // m_20154_ vector in X and Z. It is raised by half of the player's m_20206_,
                    // but never less than 1.0. Its m_146922_ value is set 180 degrees from the
                    // player's m_146908_.
                    bf.m_6034_(
                            victim.m_20185_() + fwd.f_82479_ * 0.5,
                            victim.m_20186_() + Math.max(1.0, player.m_20206_() / 2.0),
                            victim.m_20189_() + fwd.f_82481_ * 0.5);
                    bf.m_146922_(player.m_146908_() + 180.0f);
                    serverLevel.m_7967_(bf);
                }
            } catch (Exception ignored) {
            }

            if (player instanceof ServerPlayer serverPlayer) {
                grantAdvancement(serverPlayer, "jujutsu_kaisen", "adblackflash_1");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds up bonus points and converts them to a percent of 320, floored and clamped to 0..100.
     * For example, adblackflash_2 (5) plus a punch_1 damage type (2) plus an amount of 40 (2)
     * gives 9, and 9/320*100 = 2.81, which floors to 2. Reaching 100 needs 320 points, which in
     * practice must come mostly from the two effect amplifiers.
     */
    public static int vanillaChancePercent(Player player, String damageTypeLocation, float amount) {
        try {
            double late = 0;

            // second implies first, so the adblackflash_2 bonus of 5 replaces the adblackflash_1
            // bonus of 2 rather than adding to it. Players that are not ServerPlayer get neither
            // bonus.
            boolean second = player instanceof ServerPlayer sp && hasAdv(sp, "jujutsu_kaisen", "adblackflash_2");
            boolean first = second
                    || (player instanceof ServerPlayer sp2 && hasAdv(sp2, "jujutsu_kaisen", "adblackflash_1"));

            if (second) {
                late += 5;
            } else if (first) {
                late += 2;
            }

            String tl = damageTypeLocation == null ? "" : damageTypeLocation.toLowerCase();
            if (tl.contains("punch_1")) late += 2;

            try {
                if (player.m_21023_(JujutsuKaisenModMobEffects.RATIO_TECHNIQUEEFFECT.get())) late += 3;
            } catch (Exception ignored) {
            }

            try {
                AttributeInstance cn = player.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
                if (cn != null && cn.m_22135_() == 1.0) late += 5;
            } catch (Exception ignored) {
            }

            // Large hits add 2 points at 33 damage or more, on top of the 8-damage minimum already
            // enforced by tryOwnProc.
            if (amount >= 33.0f) late += 2;

            try {
                MobEffectInstance zone = player.m_21124_(JujutsuKaisenModMobEffects.ZONE.get());
                // Effect amplifiers add directly, so a level-one effect (amplifier 0) contributes
                // nothing.
                if (zone != null) late += zone.m_19564_();
            } catch (Exception ignored) {
            }
            try {
                MobEffectInstance rate = player.m_21124_(JujutsuKaisenModMobEffects.BLACK_FLASH_RATEUP.get());
                if (rate != null) late += rate.m_19564_();
            } catch (Exception ignored) {
            }

            return (int) Math.max(0, Math.min(100, Math.floor(late / 320.0 * 100.0)));
        } catch (Exception ignored) {
            // Any failure yields 0, which makes tryOwnProc return before rolling.
            return 0;
        }
    }

    /**
     * Looks the advancement up through the server's advancement registry. It returns false when
     * the advancement is not found, when the progress check fails, or when anything throws.
     */
    private static boolean hasAdv(ServerPlayer serverPlayer, String ns, String path) {
        try {
            Advancement adv = serverPlayer.f_8924_.m_129889_().m_136041_(new ResourceLocation(ns, path));
            return adv != null && serverPlayer.m_8960_().m_135996_(adv).m_8193_();
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Does nothing when the advancement is missing or its progress already passes m_8193_.
     * Otherwise it awards every name listed by m_8219_, one at a time.
     */
    private static void grantAdvancement(ServerPlayer serverPlayer, String ns, String path) {
        try {
            Advancement adv = serverPlayer.f_8924_.m_129889_().m_136041_(new ResourceLocation(ns, path));
            if (adv == null) return;
            AdvancementProgress progress = serverPlayer.m_8960_().m_135996_(adv);
            if (progress.m_8193_()) return;
            for (String c : progress.m_8219_()) {
                serverPlayer.m_8960_().m_135988_(adv, c);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Runs only when RctOutputSystem is enabled for the player. The message appears only to server
     * players and only when more than 0.5 was restored; the value is truncated, so 12.7 shows as
     * "+12%".
     */
    private static void restoreRctOutput(Player player) {
        try {
            if (!RctOutputSystem.isEnabled(player)) return;
            float restored = RctOutputSystem.onBlackFlash(player);
            if (restored > 0.5f && player instanceof ServerPlayer sp) {
                sp.m_5661_(Component.m_237113_(
                        "§6§lBLACK FLASH §7— RCT output §a+" + (int) restored + "%"), true);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * A stored value of 0 or less means no black flash is pending. Otherwise it compares game-time
     * ticks: landed at 1000 with a window of 150 gives true up to tick 1150 and false from 1151.
     */
    public static boolean recentlyLanded(Entity e, int windowTicks) {
        try {
            if (e == null) return false;
            long last = e.getPersistentData().m_128454_(TAG_LAST_BF);
            if (last <= 0) return false;
            return e.m_9236_().m_46467_() - last <= windowTicks;
        } catch (Exception ignored) {
            return false;
        }
    }

    /**
     * Zeroes the stamp, so recentlyLanded returns false until the next black flash is recorded.
     */
    public static void consume(Entity e) {
        try {
            e.getPersistentData().m_128356_(TAG_LAST_BF, 0L);
        } catch (Exception ignored) {
        }
    }
}
