// Stand-in for Minecraft's ResultSlot: the crafting result, which takes one of each grid item when taken.
package net.minecraft.world.inventory;

import java.util.Objects;

import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class ResultSlot extends Slot {
    private final CraftingContainer craftSlots;
    private final ResultContainer result;

    public ResultSlot(CraftingContainer craftSlots, ResultContainer result, int slot, int x, int y) {
        super(result, slot, x, y);
        this.craftSlots = craftSlots;
        this.result = result;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    /**
     * Each filled grid slot loses one item, then gets the recipe's remaining item for it: into the emptied
     * slot, onto the same item, else to the player's inventory (or dropped).
     */
    @Override
    public void onTake(Player player, ItemStack stack) {
        NonNullList<ItemStack> rest = result.getRecipeUsed().m_7457_(craftSlots);
        for (int i = 0; i < rest.size(); i++) {
            ItemStack here = craftSlots.m_8020_(i);
            ItemStack remaining = rest.get(i);
            if (!here.m_41619_()) {
                here.m_41774_(1);
                craftSlots.m_6836_(i, here.m_41619_() ? ItemStack.f_41583_ : here);
                here = craftSlots.m_8020_(i);
            }
            if (remaining.m_41619_()) continue;
            if (here.m_41619_()) {
                craftSlots.m_6836_(i, remaining);
            } else if (here.m_41720_() == remaining.m_41720_() && Objects.equals(here.m_41783_(), remaining.m_41783_())) {
                here.m_41764_(here.m_41613_() + remaining.m_41613_());
                craftSlots.m_6836_(i, here);
            } else if (!player.m_150109_().m_36054_(remaining)) {
                player.m_36176_(remaining, false);
            }
        }
    }
}
