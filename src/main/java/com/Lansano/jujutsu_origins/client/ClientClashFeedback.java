/*
 * Camera shake that decays: shake raises magnitude to at least strength, and each tick picks
 * random pitch and yaw offsets within ±3 × magnitude, then multiplies magnitude by 0.55.
 */
package com.Lansano.jujutsu_origins.client;

public final class ClientClashFeedback {

    private static float magnitude = 0f;
    private static float offsetPitch = 0f;
    private static float offsetYaw = 0f;

    private ClientClashFeedback() {}

    public static void shake(float strength) {
        magnitude = Math.max(magnitude, strength);
    }

    public static void tick() {
        // Below 0.001 the offsets snap to zero, so the shake ends instead of shrinking forever.
        if (magnitude <= 0.001f) {
            offsetPitch = 0f;
            offsetYaw = 0f;
            return;
        }

        offsetPitch = (float) (Math.random() - 0.5) * magnitude * 6f;
        offsetYaw = (float) (Math.random() - 0.5) * magnitude * 6f;
        magnitude *= 0.55f;
    }

    public static float currentOffsetPitch() {
        return offsetPitch;
    }

    public static float currentOffsetYaw() {
        return offsetYaw;
    }
}
