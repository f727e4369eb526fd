// Stand-in for GeckoLib's ItemArmorGeoLayer: only the members this mod calls.
package software.bernie.geckolib.renderer.layer;

import net.minecraft.world.entity.LivingEntity;

import software.bernie.geckolib.core.animatable.GeoAnimatable;
import software.bernie.geckolib.renderer.GeoRenderer;

// The armour layer of a GeckoLib entity; nothing is drawn.
public class ItemArmorGeoLayer<T extends LivingEntity & GeoAnimatable> extends GeoRenderLayer<T> {
    public ItemArmorGeoLayer(GeoRenderer<T> geoRenderer) {
        super(geoRenderer);
    }
}
