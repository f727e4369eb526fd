// Stand-in for the host mod's SukunafingerItem: the finger item whose finish-using a mixin hooks.
package net.mcreator.jujutsukaisen.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

// The finger is eaten: used, it is held for the game's eating time, then finished.
public class SukunafingerItem extends Item {
    public SukunafingerItem() {
        super(new Item.Properties().m_41487_(64));
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        player.m_6672_(hand);
        return InteractionResultHolder.m_19096_(player.m_21120_(hand));
    }

    @Override
    public int m_8105_(ItemStack stack) {
        return 32;
    }

    @Override
    public ItemStack m_5922_(ItemStack stack, Level level, LivingEntity entity) {
        return super.m_5922_(stack, level, entity);
    }
}
