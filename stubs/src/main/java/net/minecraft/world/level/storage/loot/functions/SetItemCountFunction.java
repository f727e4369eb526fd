// Stand-in for Minecraft's SetItemCountFunction: only the members this mod calls.
package net.minecraft.world.level.storage.loot.functions;

import net.minecraft.world.level.storage.loot.providers.number.NumberProvider;

public class SetItemCountFunction {
    private final NumberProvider count;

    private SetItemCountFunction(NumberProvider count) {
        this.count = count;
    }

    // setCount
    public static SetItemCountFunction m_165412_(NumberProvider count) {
        return new SetItemCountFunction(count);
    }

    public NumberProvider count() {
        return count;
    }
}
