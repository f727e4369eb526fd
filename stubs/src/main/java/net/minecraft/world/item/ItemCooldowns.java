// Stand-in for Minecraft's ItemCooldowns: only the members this mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Map;

public class ItemCooldowns {
    private final Map<Item, Integer> endTicks = new HashMap<>();
    private int tickCount;

    // isOnCooldown
    public boolean m_41519_(Item item) {
        Integer end = endTicks.get(item);
        return end != null && end > tickCount;
    }

    // addCooldown
    public void m_41524_(Item item, int ticks) {
        endTicks.put(item, tickCount + ticks);
    }

    // Advances the cooldown clock by one tick; the owning player's tick calls it.
    public void tickCooldowns() {
        tickCount++;
        endTicks.values().removeIf(end -> end <= tickCount);
    }
}
