package com.Lansano.jujutsu_origins.client.aura;

import com.Lansano.jujutsu_origins.aura.CursedAuraSettings;
import com.Lansano.jujutsu_origins.config.CursedAuraConfig;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.CursedAuraSettingsMessage;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;

/**
 * Client-side cache of aura settings per player uuid, plus whether the local
 * player's aura is active.
 */
public class CursedAuraClientState {

    /**
     * Keyed by player uuid. A player with no entry falls back to the defaults in resolve.
     */
    private static final Map<UUID, CursedAuraSettings> MAP = new HashMap<>();
    /** Whether the local player's aura is currently active. */
    private static boolean localActive = false;

    public static void put(UUID id, CursedAuraSettings s) {
        MAP.put(id, s);
        Minecraft mc = Minecraft.m_91087_();
        // Only an entry for the local player changes localActive; entries for other players never
        // touch it.
        if (mc.f_91074_ != null && mc.f_91074_.m_20148_().equals(id)) localActive = s.active;
    }

    public static void clear() { MAP.clear(); localActive = false; }

    public static boolean isLocalActive() { return localActive; }

    /**
     * Reads the saved config with the given active flag, stores it for the
     * local player and sends it to the server.
     */
    public static void sendLocal(boolean active) {
        CursedAuraSettings s = CursedAuraConfig.read(active);
        // Set even when there is no local player yet. The cache entry below is skipped in that
        // case, and the message is sent either way.
        localActive = active;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91074_ != null) MAP.put(mc.f_91074_.m_20148_(), s);
        AddonNetworkHandler.CHANNEL.sendToServer(new CursedAuraSettingsMessage(s));
    }

    /**
     * Effective settings for a player, with burst mode applied if that player
     * has Zone or Black Flash rate-up.
     * Returns null when nothing should be drawn.
     */
    public static CursedAuraSettings resolve(AbstractClientPlayer p) {
        CursedAuraSettings s = MAP.get(p.m_20148_());
        if (s == null) s = CursedAuraSettings.defaults();
        boolean burst = false;
        try {
            burst = p.m_21023_(JujutsuKaisenModMobEffects.ZONE.get())
                    || p.m_21023_(JujutsuKaisenModMobEffects.BLACK_FLASH_RATEUP.get());
        } catch (Throwable ignored) { /* treat as no burst */ }
        // Burst overrides a switched-off aura, so a player with Zone or rate-up glows whatever
        // their saved active flag says.
        if (!s.active && !burst) return null;
        if (!burst) return s;
        // Burst forces body mode and 1.4x intensity. For example, 1.0 becomes 1.4, raising the
        // base alpha in rgba from 0.5 to 0.7.
        return new CursedAuraSettings(s.rgb, 1, s.intensity * 1.4f, true);
    }
}
