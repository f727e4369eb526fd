/*
 * Keeps per-entity countdowns for an upside-down pose on the client: set starts or clears one,
 * tick decrements all, and isUpsideDown reports whether an entity still has time left.
 */
package com.Lansano.jujutsu_origins.client;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Client-side tracker for entities currently in an "upside-down pose",
 * keyed by entity id with a remaining tick count.
 */
public final class ClientPoseState {

    private static final Map<Integer, Integer> POSES = new HashMap<>();

    private ClientPoseState() {}

    public static void set(int entityId, int ticksRemaining) {
        // Zero or negative ticks removes the entry instead of storing it.
        if (ticksRemaining <= 0) POSES.remove(entityId);
        else POSES.put(entityId, ticksRemaining);
    }

    public static boolean isUpsideDown(int entityId) {
        return POSES.containsKey(entityId);
    }

    public static void tick() {
        if (POSES.isEmpty()) return;
        Iterator<Map.Entry<Integer, Integer>> it = POSES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<Integer, Integer> e = it.next();
            // Example: set(id, 2) survives one tick at 1 and is removed on the second.
            int v = e.getValue() - 1;
            if (v <= 0) it.remove();
            else e.setValue(v);
        }
    }

    public static void clearAll() {
        POSES.clear();
    }
}
