// Stand-in for Minecraft's GoalSelector: only the members this mod calls.
package net.minecraft.world.entity.ai.goal;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class GoalSelector {
    private static final class Wrapped {
        final int priority;
        final Goal goal;
        boolean running;

        Wrapped(int priority, Goal goal) {
            this.priority = priority;
            this.goal = goal;
        }
    }

    private final List<Wrapped> goals = new ArrayList<>();

    public void m_25352_(int priority, Goal goal) {
        goals.add(new Wrapped(priority, goal));
        goals.sort(Comparator.comparingInt(w -> w.priority));
    }

    // Stops goals that may not go on, starts usable goals whose flags are free (a higher-priority goal takes
    // a flag from a lower one), then ticks the running goals.
    public void tick() {
        for (Wrapped w : goals) {
            if (w.running && !w.goal.m_8045_()) stop(w);
        }
        for (Wrapped w : goals) {
            if (w.running || !flagsFree(w) || !w.goal.m_8036_()) continue;
            for (Wrapped other : goals) {
                if (other.running && other != w && sharesFlag(other, w)) stop(other);
            }
            w.running = true;
            w.goal.m_8056_();
        }
        for (Wrapped w : goals) {
            if (w.running) w.goal.m_8037_();
        }
    }

    public List<Goal> runningGoals() {
        List<Goal> running = new ArrayList<>();
        for (Wrapped w : goals) if (w.running) running.add(w.goal);
        return running;
    }

    private boolean flagsFree(Wrapped candidate) {
        for (Wrapped other : goals) {
            // Minecraft lets a running goal refuse to be replaced (isInterruptable); this stub
            // always lets a goal with a lower priority number take shared flags.
            if (other.running && other != candidate && sharesFlag(other, candidate)
                    && other.priority <= candidate.priority) {
                return false;
            }
        }
        return true;
    }

    private static boolean sharesFlag(Wrapped a, Wrapped b) {
        for (Goal.Flag flag : a.goal.flags()) {
            if (b.goal.flags().contains(flag)) return true;
        }
        return false;
    }

    private static void stop(Wrapped w) {
        w.running = false;
        w.goal.m_8041_();
    }
}
