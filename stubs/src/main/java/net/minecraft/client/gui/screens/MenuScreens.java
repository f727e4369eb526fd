// Stand-in for Minecraft's MenuScreens: only the members this mod calls.
package net.minecraft.client.gui.screens;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;

// Keeps a screen factory per menu type; opening a menu builds its screen and shows it.
public class MenuScreens {
    private static final Map<MenuType<?>, ScreenConstructor<?, ?>> SCREENS = new HashMap<>();

    private MenuScreens() {
    }

    public static <M extends AbstractContainerMenu, U extends Screen> void m_96206_(MenuType<? extends M> type,
            ScreenConstructor<M, U> factory) {
        if (SCREENS.put(type, factory) != null) {
            throw new IllegalStateException("Duplicate attempt to register a screen for the menu type " + type);
        }
    }

    /** Builds the screen for the menu's type (null if none is registered) and opens it. */
    @SuppressWarnings("unchecked")
    public static <M extends AbstractContainerMenu> Screen open(MenuType<?> type, M menu, Inventory inventory,
            Component title) {
        ScreenConstructor<M, ?> factory = (ScreenConstructor<M, ?>) SCREENS.get(type);
        if (factory == null) {
            return null;
        }
        Screen screen = factory.create(menu, inventory, title);
        Minecraft.m_91087_().m_91152_(screen);
        return screen;
    }

    @FunctionalInterface
    public interface ScreenConstructor<T extends AbstractContainerMenu, U extends Screen> {
        U create(T menu, Inventory inventory, Component title);
    }
}
