// Stand-in for Minecraft's ShapedRecipe: only the members this mod calls.
package net.minecraft.world.item.crafting;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

public class ShapedRecipe {
    // itemStackFromJson: {"item": id, "count": n, "nbt": ...}
    public static ItemStack m_151274_(JsonObject json) {
        if (!json.has("item")) throw new JsonSyntaxException("Missing item, expected to find a string");
        String id = json.get("item").getAsString();
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        // Accepts "minecraft:air", which is registered here; Minecraft's recipe item parser
        // rejects air as an invalid item.
        if (item == null) throw new JsonSyntaxException("Unknown item '" + id + "'");
        int count = json.has("count") ? json.get("count").getAsInt() : 1;
        if (count < 1) throw new JsonSyntaxException("Invalid output count: " + count);
        return new ItemStack(item, count);
    }
}
