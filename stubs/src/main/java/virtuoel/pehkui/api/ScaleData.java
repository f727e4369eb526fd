// Stand-in for Pehkui's ScaleData: only the members this mod calls.
package virtuoel.pehkui.api;

// One scale of one entity.
public class ScaleData {
    private float scale = 1.0f;
    private Boolean persistent;

    public void setScale(float scale) {
        this.scale = scale;
    }

    public float getScale() {
        return scale;
    }

    public void setPersistence(Boolean persistent) {
        this.persistent = persistent;
    }

    public Boolean getPersistence() {
        return persistent;
    }
}
