package com.Lansano.jujutsu_origins.events;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side scheduler that restores broken blocks after a delay.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins")
public class WorldShatterEvents {

    /**
     * Each entry keeps its own level, so one list can serve every dimension. The deadline is an
     * absolute tick on that level's clock, not a countdown.
     */
    private record Restore(ServerLevel level, BlockPos pos, BlockState state, long deadline) {}

    /**
     * Only queueRestore and the three event handlers below touch this list. Entries leave it after
     * one restore attempt, whether or not the block was written.
     */
    private static final List<Restore> PENDING = new ArrayList<>();

    /** Schedules [pos] to revert to [state] in [ticks] game ticks. */
    public static void queueRestore(ServerLevel level, BlockPos pos, BlockState state, int ticks) {
        // Example: queued at tick 1000 with ticks = 60, the deadline is 1060. With zero or
        // negative ticks, the entry restores at the next END phase.
        PENDING.add(new Restore(level, pos.m_7949_(), state, level.m_46467_() + ticks));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Restores run at the END of the server tick.
        if (event.phase != TickEvent.Phase.END) return;
        // Skips creating an iterator on ticks when nothing is queued.
        if (PENDING.isEmpty()) return;
        // Removal goes through the iterator because removing from the list inside the loop would
        // throw ConcurrentModificationException.
        Iterator<Restore> it = PENDING.iterator();
        while (it.hasNext()) {
            Restore r = it.next();
            // Each entry is compared against the clock of its own level, so dimensions with
            // different times are handled separately.
            if (r.level.m_46467_() >= r.deadline) {
                restore(r);
                // The entry is dropped even when restore() wrote nothing, so there is never a
                // retry.
                it.remove();
            }
        }
    } // onServerTick

    /**
     * Writes the saved state only when both checks on the target level pass. Otherwise whatever is
     * at the position is left as it is.
     */
    private static void restore(Restore r) {
        try {
            if (r.level.m_46749_(r.pos) && r.level.m_8055_(r.pos).m_60795_()) {
                // UPDATE_ALL notifies neighbours and sends the change to clients.
                r.level.m_7731_(r.pos, r.state, Block.UPDATE_ALL);
            }
        } catch (Exception e) {
            // Chunk gone, dimension unloaded, etc – safe to ignore.
        }
    } // restore

    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        // Client levels are ignored. Matching below is by reference to this exact ServerLevel
        // instance.
        if (!(event.getLevel() instanceof ServerLevel sl)) return;
        // Only restore entries that belong to the dimension that just closed.
        // Entries for other still-open dimensions are left untouched.
        Iterator<Restore> it = PENDING.iterator();
        while (it.hasNext()) {
            Restore r = it.next();
            if (r.level == sl) {
                restore(r);
                it.remove();
            }
        }
    } // onLevelUnload

    /** Last-chance flush when the server stops. */
    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // On a full server stop ServerLevels may already be closing. Attempt
        // restores anyway; exceptions are swallowed inside restore().
        for (Restore r : PENDING) restore(r);
        // The list is cleared after the loop because removing inside a for-each loop would throw.
        PENDING.clear();
    }

} // class WorldShatterEvents
