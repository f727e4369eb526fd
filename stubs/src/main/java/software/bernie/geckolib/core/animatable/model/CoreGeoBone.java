// Stand-in for GeckoLib's CoreGeoBone: only the members this mod calls.
package software.bernie.geckolib.core.animatable.model;

import java.util.List;

public interface CoreGeoBone {
    String getName();

    CoreGeoBone getParent();

    List<? extends CoreGeoBone> getChildBones();

    boolean isHidden();

    float getRotX();

    float getRotY();

    float getRotZ();

    void setRotX(float value);

    void setRotY(float value);

    float getPosX();

    float getPosY();

    float getPosZ();

    float getPivotX();

    float getPivotY();

    float getPivotZ();

    float getScaleX();

    float getScaleY();

    float getScaleZ();
}
