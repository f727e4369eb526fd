// Stand-in for GeckoLib's GeoBone: only the members this mod calls.
package software.bernie.geckolib.cache.object;

import java.util.ArrayList;
import java.util.List;

import software.bernie.geckolib.core.animatable.model.CoreGeoBone;

// A bone keeps its cubes, children and pose (pixels for position and pivot, radians for rotation).
public class GeoBone implements CoreGeoBone {
    private final GeoBone parent;
    private final String name;
    private final List<GeoBone> children = new ArrayList<>();
    private final List<GeoCube> cubes = new ArrayList<>();
    /**
     * Nothing here sets hidden, position, pivot, scale or rotZ, so they stay false, 0 and 1;
     * GeckoLib's bone has setters for each of these.
     */
    private boolean hidden;
    private float rotX, rotY, rotZ;
    private float posX, posY, posZ;
    private float pivotX, pivotY, pivotZ;
    private float scaleX = 1, scaleY = 1, scaleZ = 1;

    public GeoBone(GeoBone parent, String name) {
        this.parent = parent;
        this.name = name;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public GeoBone getParent() {
        return parent;
    }

    @Override
    public List<GeoBone> getChildBones() {
        return children;
    }

    public List<GeoCube> getCubes() {
        return cubes;
    }

    @Override
    public boolean isHidden() {
        return hidden;
    }

    @Override
    public float getRotX() {
        return rotX;
    }

    @Override
    public float getRotY() {
        return rotY;
    }

    @Override
    public float getRotZ() {
        return rotZ;
    }

    @Override
    public void setRotX(float value) {
        this.rotX = value;
    }

    @Override
    public void setRotY(float value) {
        this.rotY = value;
    }

    @Override
    public float getPosX() {
        return posX;
    }

    @Override
    public float getPosY() {
        return posY;
    }

    @Override
    public float getPosZ() {
        return posZ;
    }

    @Override
    public float getPivotX() {
        return pivotX;
    }

    @Override
    public float getPivotY() {
        return pivotY;
    }

    @Override
    public float getPivotZ() {
        return pivotZ;
    }

    @Override
    public float getScaleX() {
        return scaleX;
    }

    @Override
    public float getScaleY() {
        return scaleY;
    }

    @Override
    public float getScaleZ() {
        return scaleZ;
    }
}
