// Stand-in for GeckoLib's BakedGeoModel: only the members this mod calls.
package software.bernie.geckolib.cache.object;

import java.util.List;

public record BakedGeoModel(List<GeoBone> topLevelBones) {
}
