package com.Lansano.jujutsu_origins.client;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Client-side helpers for the local player's Blue teleport mode.
 * Failures are swallowed so callers never see an exception.
 */
@OnlyIn(Dist.CLIENT)
public class BlueV2Client {

    /** Bật/tắt Blue teleport mode trên client cho local player. */
    public static void setTeleportMode(boolean teleport) {
        // No local player means no world is loaded; the call is then a no-op.
        try {
            net.minecraft.client.player.LocalPlayer player =
                    net.minecraft.client.Minecraft.m_91087_().f_91074_;
            if (player != null) {
                com.Lansano.jujutsu_origins.utils.GojoBlueV2Util.setTeleportMode(player, teleport);
            }
        } catch (Exception ignored) {}
    }

    /** Kiểm tra local player có đang Blue teleport mode không. */
    public static boolean isTeleportMode() {
        try {
            net.minecraft.client.player.LocalPlayer player =
                    net.minecraft.client.Minecraft.m_91087_().f_91074_;
            if (player != null) {
                return com.Lansano.jujutsu_origins.utils.GojoBlueV2Util.isTeleportMode(player);
            }
        } catch (Exception ignored) {}
        // Also returned when there is no player or the lookup throws.
        return false;
    }
    /** Flip the client-local teleport mode state. */
    public static void toggleLocal() {
        try {
            net.minecraft.client.player.LocalPlayer player =
                    net.minecraft.client.Minecraft.m_91087_().f_91074_;
            if (player != null) {
                // The current value is read and then written back inverted, so two calls in a row
                // return to the starting mode.
                boolean cur = com.Lansano.jujutsu_origins.utils.GojoBlueV2Util.isTeleportMode(player);
                com.Lansano.jujutsu_origins.utils.GojoBlueV2Util.setTeleportMode(player, !cur);
            }
        } catch (Exception ignored) {}
    }
}
