/*
 * Gates a Gojo technique slot (Blue 2.0, slot 8) and a Hollow Nuke technique behind server-side
 * advancements, player level and character advancements. The grant methods award jujutsu_origins
 * advancements once the player's capability level and a jujutsu_kaisen character advancement are
 * both met. The canUse and isUnlocked checks later read those advancements back, so for a
 * non-creative player the grants must have run before any check can pass. A boolean in the
 * entity's persistent data toggles a teleport mode for Blue 2.0.
 */
package com.Lansano.jujutsu_origins.utils;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public class GojoBlueV2Util {
    public static final double BLUE_V2_SLOT = 8;
    public static final double BLUE_V2_COST = 50;
    public static final String BLUE_V2_MODE_TAG = "BlueV2Teleport";
    public static final double BLUE_V2_TELEPORT_RANGE = 64.0;
    public static final int BLUE_V2_TELEPORT_COOLDOWN = 140;
    public static final int BLUE_V2_TELEPORT_WINDUP = 15;
    public static final int BLUE_V2_TELEPORT_FIZZLE_COOLDOWN = 40;

    /**
     * True only for a living entity whose CHARACTERNUMBER attribute exists and equals exactly 5.0;
     * a non-living entity or a missing attribute gives false.
     */
    public static boolean isGojo(Entity e) {
        if (!(e instanceof LivingEntity le)) return false;
        AttributeInstance ci = le.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
        return ci != null && ci.m_22135_() == 5.0;
    }

    public static boolean hasHollowNukeAdvancement(ServerPlayer p) {
        return hasAdvancement(p, "jujutsu_origins", "hollow_nuke");
    }

    /**
     * Awards blue_v2 only when the player's level is at least 60 and charactergojo_4 is already
     * held; a level of 59.5 returns before any advancement lookup, and award leaves an already
     * completed advancement alone.
     */
    public static void grantBlueV2Advancement(ServerPlayer p) {
        double needed = 60.0;
        if (getPlayerLevel(p) < needed) return;

        // Must already have the base character grant
        if (!hasAdvancement(p, "jujutsu_kaisen", "charactergojo_4")) return;

        award(p, "jujutsu_origins", "blue_v2");
    }

    /**
     * Same pattern as the Blue 2.0 grant, but with a level floor of 80 and charactergojo_3 as the
     * required character advancement.
     */
    public static void grantHollowNukeAdvancement(ServerPlayer p) {
        double needed = 80.0;
        if (getPlayerLevel(p) < needed) return;

        if (!hasAdvancement(p, "jujutsu_kaisen", "charactergojo_3")) return;

        award(p, "jujutsu_origins", "hollow_nuke");
    }

    // ── Simple gating helpers (creative bypass or unlock advancement) ──
    public static boolean canUseBlueV2(ServerPlayer p) {
        // creative bypass + advancement
        if (p.m_7500_()) return true;
        return hasBlueV2Advancement(p);
    }

    public static boolean canUseHollowNuke(ServerPlayer p) {
        // creative bypass + advancement
        if (p.m_7500_()) return true;
        return hasHollowNukeAdvancement(p);
    }

    // ── Strict gating: unlock advancement + level + character advancement ──
    public static boolean canUseBlueV2Strict(ServerPlayer p) {
        // Unlike canUseBlueV2, this re-checks level 60 and charactergojo_4 on every call, so a
        // player who holds blue_v2 but has lost the character advancement or dropped below the
        // level is refused.
        if (p.m_7500_()) return true;
        if (!hasBlueV2Advancement(p)) return false;
        if (getPlayerLevel(p) < 60.0) return false;
        return hasAdvancement(p, "jujutsu_kaisen", "charactergojo_4");
    }

    public static boolean canUseHollowNukeStrict(ServerPlayer p) {
        if (p.m_7500_()) return true;
        if (!hasHollowNukeAdvancement(p)) return false;
        if (getPlayerLevel(p) < 80.0) return false;
        return hasAdvancement(p, "jujutsu_kaisen", "charactergojo_3");
    }

    /**
     * Reads Player_Level from the player's capability; when the capability is absent, a newly
     * constructed PlayerVariables is used, so the result is that object's default level.
     */
    private static double getPlayerLevel(ServerPlayer p) {
        JujutsuKaisenModVariables.PlayerVariables vars = p.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .orElse(new JujutsuKaisenModVariables.PlayerVariables());
        return vars.Player_Level;
    }

    /**
     * Looks the advancement up on the server by namespace and path; an id the server doesn't know
     * counts as not held rather than failing.
     */
    private static boolean hasAdvancement(ServerPlayer p, String ns, String path) {
        Advancement adv = p.f_8924_.m_129889_().m_136041_(new ResourceLocation(ns, path));
        return adv != null && p.m_8960_().m_135996_(adv).m_8193_();
    }

    public static boolean hasBlueV2Advancement(ServerPlayer p) {
        return hasAdvancement(p, "jujutsu_origins", "blue_v2");
    }

    /**
     * Reads the BLUE_V2_MODE_TAG boolean from persistent data; a null entity or any exception
     * reads as teleport mode off.
     */
    public static boolean isTeleportMode(Entity e) {
        if (e == null) return false;
        try {
            return e.getPersistentData().m_128471_(BLUE_V2_MODE_TAG);
        } catch (Exception exception) {
            return false;
        }
    }

    public static void setTeleportMode(Entity e, boolean enabled) {
        if (e == null) return;
        try {
            e.getPersistentData().m_128379_(BLUE_V2_MODE_TAG, enabled);
        } catch (Exception ignored) {
        }
    }

    /**
     * UI helper: returns whether the player is allowed to use the technique for a given slot.
     * Only the Blue 2.0 slot is gated, using the strict Blue 2.0 check.
     */
    public static boolean isUnlocked(LivingEntity player, double slot) {
        // Every slot other than 8 is reported as unlocked, and so is any entity that isn't a
        // ServerPlayer, since the strict check needs one.
        if (slot != BLUE_V2_SLOT) return true;
        if (player instanceof ServerPlayer sp) return canUseBlueV2Strict(sp);
        return true;
    }

    /** Re-applies the level-based Blue 2.0 and Hollow Nuke advancement grants. */
    public static void ensureAdvancements(ServerPlayer p) {
        // Both grants share one try block, so an exception in the Blue 2.0 grant also skips the
        // Hollow Nuke grant.
        try {
            grantBlueV2Advancement(p);
            grantHollowNukeAdvancement(p);
        } catch (Exception ignored) {
        }
    }

    private static void award(ServerPlayer p, String ns, String path) {
        Advancement adv = p.f_8924_.m_129889_().m_136041_(new ResourceLocation(ns, path));
        if (adv == null) return;

        AdvancementProgress prog = p.m_8960_().m_135996_(adv);
        if (prog.m_8193_()) return;

        // Completes the advancement by awarding, one at a time, each criterion the progress
        // returns; the method has already returned if the id is unknown or the advancement is
        // done.
        for (String crit : prog.m_8219_()) {
            p.m_8960_().m_135988_(adv, crit);
        }
    }
}
