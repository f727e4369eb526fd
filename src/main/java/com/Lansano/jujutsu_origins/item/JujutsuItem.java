package com.Lansano.jujutsu_origins.item;

import net.minecraft.world.item.Item;

/**
 * Common base of the mod's plain jujutsu tools (no GeckoLib model). Subclasses build their own
 * Properties; the shared helpers live in JujutsuItemUtil.
 */
public abstract class JujutsuItem extends Item {

    protected JujutsuItem(Properties properties) {
        super(properties);
    }
}
