package com.Lansano.jujutsu_origins.utils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Runs server work a number of ticks later, at the END of a server tick. A task scheduled during
 * tick N with a delay of d runs in tick N + max(1, d), so a delay of 0 runs on the next tick.
 * Tasks still waiting when the server stops are dropped.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins")
public class DelayedTaskScheduler {

    private record Task(long due, Runnable work) {}

    /**
     * New tasks land here first and join PENDING at the next END, so a running task can schedule
     * another without touching the list being walked.
     */
    private static final Queue<Task> INCOMING = new ConcurrentLinkedQueue<>();
    private static final List<Task> PENDING = new ArrayList<>();
    /** Number of the server tick in progress, raised at each START. */
    private static long tick = 0;

    public static void schedule(int delayTicks, Runnable task) {
        if (task == null) return;
        INCOMING.add(new Task(tick + Math.max(1, delayTicks), task));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase == TickEvent.Phase.START) {
            tick++;
            return;
        }
        for (Task t; (t = INCOMING.poll()) != null; ) PENDING.add(t);
        if (PENDING.isEmpty()) return;

        // Due tasks are taken out first and run afterwards, in the order they were scheduled.
        List<Task> due = new ArrayList<>();
        Iterator<Task> it = PENDING.iterator();
        while (it.hasNext()) {
            Task t = it.next();
            if (t.due() <= tick) {
                due.add(t);
                it.remove();
            }
        }
        for (Task t : due) {
            // One failing task must not stop the others or the server tick.
            try {
                t.work().run();
            } catch (Exception e) {
                System.out.println("[Origins] delayed task failed: " + e);
            }
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        INCOMING.clear();
        PENDING.clear();
    }
}
