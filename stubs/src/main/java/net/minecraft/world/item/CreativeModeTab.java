// Stand-in for Minecraft's CreativeModeTab: only the members this mod calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> iconGenerator;
    private final DisplayItemsGenerator displayItemsGenerator;

    CreativeModeTab(Component title, Supplier<ItemStack> iconGenerator, DisplayItemsGenerator displayItemsGenerator) {
        this.title = title;
        this.iconGenerator = iconGenerator;
        this.displayItemsGenerator = displayItemsGenerator;
    }

    public static CreativeModeTab.Builder builder() {
        return new CreativeModeTab.Builder();
    }

    public Component title() {
        return title;
    }

    public ItemStack icon() {
        // Calls the generator on every call; Minecraft's tab calls it once and keeps the stack it
        // got.
        return iconGenerator == null ? ItemStack.f_41583_ : iconGenerator.get();
    }

    // Runs the tab's generator into an output that collects the stacks, in the order they are added.
    public List<ItemStack> listItems(ItemDisplayParameters parameters) {
        List<ItemStack> items = new ArrayList<>();
        // Keeps every stack it is given; Minecraft's tab output rejects a stack whose count is not
        // 1, and rejects the same stack added twice.
        if (displayItemsGenerator != null) displayItemsGenerator.m_257865_(parameters, items::add);
        return items;
    }

    public static class Builder {
        private Component title;
        private Supplier<ItemStack> iconGenerator;
        private DisplayItemsGenerator displayItemsGenerator;

        public CreativeModeTab.Builder m_257941_(Component title) {
            this.title = title;
            return this;
        }

        public CreativeModeTab.Builder m_257737_(Supplier<ItemStack> iconGenerator) {
            this.iconGenerator = iconGenerator;
            return this;
        }

        public CreativeModeTab.Builder m_257501_(DisplayItemsGenerator generator) {
            this.displayItemsGenerator = generator;
            return this;
        }

        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(title, iconGenerator, displayItemsGenerator);
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void m_257865_(ItemDisplayParameters parameters, Output output);
    }

    /**
     * Carries only the permission flag; Minecraft's parameters also carry the enabled feature
     * flags and a registry lookup.
     */
    public record ItemDisplayParameters(boolean hasPermissions) {
    }

    @FunctionalInterface
    public interface Output {
        void acceptStack(ItemStack stack);

        // accept(item): one stack of the item
        default void m_246326_(ItemLike item) {
            acceptStack(new ItemStack(item));
        }
    }
}
