// Stand-in for Pehkui's ScaleType: only the members this mod calls.
package virtuoel.pehkui.api;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.world.entity.Entity;

// A kind of scale; each entity gets its own ScaleData for it.
public class ScaleType {
    private final Map<Entity, ScaleData> data = new WeakHashMap<>();

    public synchronized ScaleData getScaleData(Entity entity) {
        return data.computeIfAbsent(entity, e -> new ScaleData());
    }
}
