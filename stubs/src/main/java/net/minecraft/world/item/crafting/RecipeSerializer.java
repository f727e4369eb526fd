// Stand-in for Minecraft's RecipeSerializer: only the members this mod calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;

public interface RecipeSerializer<T extends Recipe<?>> {
    T m_6729_(ResourceLocation id, JsonObject json);

    T m_8005_(ResourceLocation id, FriendlyByteBuf buf);

    void m_6178_(FriendlyByteBuf buf, T recipe);
}
