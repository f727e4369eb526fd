/*
 * Registers one menu type, origins_quest, on a deferred register. IForgeMenuType.create wraps the
 * OriginsQuestMenu constructor as a factory that also receives a network buffer, so the
 * client-side menu can be built from extra data sent when the menu is opened.
 */
package com.Lansano.jujutsu_origins.init;

import com.Lansano.jujutsu_origins.world.inventory.OriginsQuestMenu;

import net.minecraft.world.inventory.MenuType;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ModMenus {
    public static final DeferredRegister<MenuType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "jujutsu_origins");

    public static final RegistryObject<MenuType<OriginsQuestMenu>> ORIGINS_QUEST =
            REGISTRY.register("origins_quest", () -> IForgeMenuType.create(OriginsQuestMenu::new));
}
