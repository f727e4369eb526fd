// Stand-in for GeckoLib's AnimationProcessor: only the members this mod calls.
package software.bernie.geckolib.core.animation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

// The bones of the model, by name; no model file is loaded here, so it holds only bones registered to it.
public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, CoreGeoBone> bones = new LinkedHashMap<>();

    public void registerGeoBone(CoreGeoBone bone) {
        bones.put(bone.getName(), bone);
    }

    public Collection<CoreGeoBone> getRegisteredBones() {
        return bones.values();
    }
}
