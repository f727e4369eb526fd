package com.Lansano.jujutsu_origins.client;

/**
 * Holds the client-side Dismantle camera state: the target entity id and
 * how many ticks the lock still lasts.
 */
public final class ClientDismantleCamera {

    /**
     * -1 means no target.
     */
    private static int targetId = -1;
    private static int ticksLeft = 0;

    private ClientDismantleCamera() {}

    public static void set(int id, int ticks) {
        // A negative id or a non-positive duration clears instead of storing.
        if (id < 0 || ticks <= 0) {
            clear();
            return;
        }
        targetId = id;
        ticksLeft = ticks;
    }

    public static void clear() {
        targetId = -1;
        ticksLeft = 0;
    }

    public static boolean isActive() {
        return targetId >= 0 && ticksLeft > 0;
    }

    public static int getTargetId() {
        return targetId;
    }

    /** Counts down one tick and drops the target when time runs out. */
    public static void tick() {
        if (ticksLeft <= 0) return;
        ticksLeft--;
        // The target drops on the tick the count reaches zero, so set(id, 3) stays active for
        // three ticks.
        if (ticksLeft <= 0) {
            targetId = -1;
        }
    }
}
