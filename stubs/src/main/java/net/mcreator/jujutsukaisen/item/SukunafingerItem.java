// Stand-in for the host mod's SukunafingerItem: the finger item whose finish-using a mixin hooks.
package net.mcreator.jujutsukaisen.item;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class SukunafingerItem extends Item {
    public SukunafingerItem() {
        super(new Item.Properties().m_41487_(64));
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        return super.m_5922_(stack, level, entity);
    }
}
