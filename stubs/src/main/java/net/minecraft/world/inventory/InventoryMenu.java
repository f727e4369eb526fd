// Stand-in for Minecraft's InventoryMenu: only the members this mod calls.
package net.minecraft.world.inventory;

import java.util.Optional;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.CraftingRecipe;

// Slot 0 is the crafting result, 1-4 the 2x2 crafting grid, 5-40 the inventory's main slots 0-35.
public class InventoryMenu extends AbstractContainerMenu {
    private final CraftingContainer craftSlots = new TransientCraftingContainer(this, 2, 2);
    private final ResultContainer resultSlots = new ResultContainer();
    private final Player owner;

    public InventoryMenu(Inventory inventory, boolean active, Player owner) {
        super(null, 0);
        this.owner = owner;
        addSlot(new ResultSlot(craftSlots, resultSlots, 0, 154, 28));
        for (int i = 0; i < 4; i++) addSlot(new Slot(craftSlots, i, 98 + i % 2 * 18, 18 + i / 2 * 18));
        for (int i = 0; i < Inventory.ITEMS; i++) addSlot(new Slot(inventory, i, 8 + i % 9 * 18, 84 + i / 9 * 18));
    }

    // getCraftSlots
    public CraftingContainer m_39730_() {
        return craftSlots;
    }

    /** On the server, the result slot shows what the first recipe that matches the grid assembles. */
    @Override
    public void slotsChanged(Container container) {
        if (owner.m_9236_() instanceof ServerLevel level) {
            Optional<CraftingRecipe> recipe = level.m_7654_().getRecipeManager().getCraftingRecipeFor(craftSlots, level);
            resultSlots.setRecipeUsed(recipe.orElse(null));
            resultSlots.m_6836_(0, recipe.map(r -> r.assemble(craftSlots, level.m_9598_())).orElse(ItemStack.f_41583_));
        }
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        return true;
    }
}
