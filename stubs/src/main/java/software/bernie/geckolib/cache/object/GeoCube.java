// Stand-in for GeckoLib's GeoCube: only the members this mod calls.
package software.bernie.geckolib.cache.object;

import net.minecraft.world.phys.Vec3;

public record GeoCube(Vec3 pivot, Vec3 rotation, Vec3 size) {
}
