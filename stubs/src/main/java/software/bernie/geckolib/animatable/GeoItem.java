// Stand-in for GeckoLib's GeoItem: only the members this mod calls.
package software.bernie.geckolib.animatable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.item.ItemStack;

import software.bernie.geckolib.cache.AnimatableIdCache;

public interface GeoItem extends SingletonGeoAnimatable {
    String ID_NBT_KEY = "GeckoLibID";

    // The stack's animation id, kept in its tag; a stack without one is given a new id.
    static long getOrAssignId(ItemStack stack, ServerLevel level) {
        CompoundTag tag = stack.m_41784_();
        if (tag.m_128441_(ID_NBT_KEY)) return tag.m_128454_(ID_NBT_KEY);
        long id = AnimatableIdCache.getFreeId(level);
        tag.m_128356_(ID_NBT_KEY, id);
        return id;
    }
}
