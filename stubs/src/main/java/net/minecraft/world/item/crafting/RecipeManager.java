// Stand-in for Minecraft's RecipeManager: the recipes of the data files data/<namespace>/recipes/<path>.json.
package net.minecraft.world.item.crafting;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.inventory.CraftingContainer;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.loading.Launcher;
import net.minecraftforge.registries.ForgeRegistries;

public class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> recipes = new LinkedHashMap<>();

    /** Reads each file through the serializer its "type" names; a file that fails is reported and left out. */
    public void load(List<ResourceLocation> ids) {
        for (ResourceLocation id : ids) {
            try {
                JsonObject json = Launcher.dataJson(id, "recipes");
                String type = json.has("type") ? json.get("type").getAsString() : "";
                RecipeSerializer<?> serializer = ForgeRegistries.RECIPE_SERIALIZERS.getValue(new ResourceLocation(type));
                if (serializer == null) throw new JsonSyntaxException("Invalid or unsupported recipe type '" + type + "'");
                recipes.put(id, serializer.m_6729_(id, json));
            } catch (Exception e) {
                System.err.println("[recipes] Parsing error loading recipe " + id + ": " + e.getMessage());
            }
        }
    }

    /** The first loaded crafting recipe that matches the grid. */
    public Optional<CraftingRecipe> getCraftingRecipeFor(CraftingContainer grid, Level level) {
        for (Recipe<?> recipe : recipes.values()) {
            if (recipe instanceof CraftingRecipe crafting && crafting.m_5818_(grid, level)) return Optional.of(crafting);
        }
        return Optional.empty();
    }
}
