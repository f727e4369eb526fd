// Stand-in for GeckoLib's AnimationProcessor: only the members this mod calls.
package software.bernie.geckolib.core.animation;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

// The bones of the model in use, by name: the model's when its GeoModel bakes it, and any registered to it.
public class AnimationProcessor<T extends GeoAnimatable> {
    private final Map<String, CoreGeoBone> bones = new LinkedHashMap<>();
    private BakedGeoModel activeModel;

    /** Takes the bones of the model now in use, parents before their children. */
    public void setActiveModel(BakedGeoModel model) {
        if (model == activeModel) return;
        activeModel = model;
        bones.clear();
        model.topLevelBones().forEach(this::registerWithChildren);
    }

    private void registerWithChildren(GeoBone bone) {
        registerGeoBone(bone);
        bone.getChildBones().forEach(this::registerWithChildren);
    }

    public void registerGeoBone(CoreGeoBone bone) {
        bones.put(bone.getName(), bone);
    }

    public Collection<CoreGeoBone> getRegisteredBones() {
        return bones.values();
    }
}
