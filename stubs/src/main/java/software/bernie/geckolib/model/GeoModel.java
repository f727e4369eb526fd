// Stand-in for GeckoLib's GeoModel: only the members this mod calls.
package software.bernie.geckolib.model;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.cache.object.GeoCube;
import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.core.animation.AnimationProcessor;

// The resource paths come from the code's subclass; the model file is read when a renderer renders.
public abstract class GeoModel<T extends GeoAnimatable> {
    private final AnimationProcessor<T> processor = new AnimationProcessor<>();
    private final Map<ResourceLocation, BakedGeoModel> baked = new HashMap<>();

    public abstract ResourceLocation getModelResource(T animatable);

    public abstract ResourceLocation getTextureResource(T animatable);

    public abstract ResourceLocation getAnimationResource(T animatable);

    public AnimationProcessor<T> getAnimationProcessor() {
        return processor;
    }

    // The model file assets/<ns>/<path> on the class path, its bones by name and parent with their cubes;
    // a missing file is an error, as in the game. The model in use gives the animation processor its bones.
    public BakedGeoModel getBakedModel(ResourceLocation location) {
        BakedGeoModel model = baked.computeIfAbsent(location, GeoModel::readModel);
        processor.setActiveModel(model);
        return model;
    }

    private static BakedGeoModel readModel(ResourceLocation location) {
        String path = "assets/" + location.m_135827_() + "/" + location.m_135815_();
        try (InputStream in = GeoModel.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                throw new IllegalStateException("Unable to find model file: " + location);
            }
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            JsonObject geometry = json.getAsJsonArray("minecraft:geometry").get(0).getAsJsonObject();
            Map<String, GeoBone> bones = new HashMap<>();
            List<GeoBone> top = new ArrayList<>();
            if (geometry.has("bones")) {
                for (JsonElement element : geometry.getAsJsonArray("bones")) {
                    JsonObject b = element.getAsJsonObject();
                    GeoBone parent = b.has("parent") ? bones.get(b.get("parent").getAsString()) : null;
                    GeoBone bone = new GeoBone(parent, b.get("name").getAsString());
                    if (b.has("cubes")) {
                        for (JsonElement c : b.getAsJsonArray("cubes")) {
                            bone.getCubes().add(readCube(c.getAsJsonObject()));
                        }
                    }
                    bones.put(bone.getName(), bone);
                    if (parent == null) top.add(bone);
                    else parent.getChildBones().add(bone);
                }
            }
            return new BakedGeoModel(top);
        } catch (java.io.IOException e) {
            throw new IllegalStateException("Unable to read model file: " + location, e);
        }
    }

    // A cube in pixels: its pivot (the "pivot" given, else its "origin" corner), rotation and size.
    private static GeoCube readCube(JsonObject cube) {
        Vec3 origin = vec(cube, "origin");
        return new GeoCube(cube.has("pivot") ? vec(cube, "pivot") : origin, vec(cube, "rotation"), vec(cube, "size"));
    }

    private static Vec3 vec(JsonObject json, String key) {
        if (!json.has(key)) return Vec3.f_82478_;
        JsonArray a = json.getAsJsonArray(key);
        return new Vec3(a.get(0).getAsDouble(), a.get(1).getAsDouble(), a.get(2).getAsDouble());
    }
}
