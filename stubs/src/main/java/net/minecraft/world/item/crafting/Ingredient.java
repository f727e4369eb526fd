// Stand-in for Minecraft's Ingredient: only the members this mod calls.
package net.minecraft.world.item.crafting;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.registries.ForgeRegistries;

// An ingredient is the list of items it accepts (tags are not known here and accept nothing).
public class Ingredient implements Predicate<ItemStack> {
    public static final Ingredient f_43901_ = new Ingredient(List.of());

    private final List<Item> items;

    protected Ingredient(List<Item> items) {
        this.items = items;
    }

    // of(items...)
    public static Ingredient m_43929_(ItemLike... items) {
        List<Item> list = new ArrayList<>();
        for (ItemLike item : items) {
            if (item != null && item.m_5456_() != null) list.add(item.m_5456_());
        }
        return list.isEmpty() ? f_43901_ : new Ingredient(list);
    }

    // fromJson: {"item": id}, {"tag": id} or an array of those
    public static Ingredient m_43917_(JsonElement json) {
        if (json == null || json.isJsonNull()) throw new JsonSyntaxException("Item cannot be null");
        List<Item> list = new ArrayList<>();
        if (json.isJsonArray()) {
            JsonArray array = json.getAsJsonArray();
            if (array.size() == 0) throw new JsonSyntaxException("Item array cannot be empty, at least one item must be defined");
            for (JsonElement element : array) addFromJson(element.getAsJsonObject(), list);
        } else if (json.isJsonObject()) {
            addFromJson(json.getAsJsonObject(), list);
        } else {
            throw new JsonSyntaxException("Expected item to be object or array of objects");
        }
        return list.isEmpty() ? f_43901_ : new Ingredient(list);
    }

    private static void addFromJson(JsonObject json, List<Item> list) {
        if (json.has("item") && json.has("tag")) throw new JsonParseException("An ingredient entry is either a tag or an item, not both");
        if (json.has("item")) {
            String id = json.get("item").getAsString();
            Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
            // "minecraft:air" passes here because air is registered; Minecraft's item lookup for
            // recipes rejects air as an invalid item.
            if (item == null) throw new JsonSyntaxException("Unknown item '" + id + "'");
            list.add(item);
        } else if (!json.has("tag")) {
            throw new JsonParseException("An ingredient entry needs either a tag or an item");
        }
    }

    // fromNetwork: a count, then one stack per item
    public static Ingredient m_43940_(FriendlyByteBuf buf) {
        int size = buf.m_130242_();
        List<Item> list = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            ItemStack stack = buf.m_130267_();
            if (!stack.m_41619_()) list.add(stack.m_41720_());
        }
        return list.isEmpty() ? f_43901_ : new Ingredient(list);
    }

    // toNetwork
    public void m_43923_(FriendlyByteBuf buf) {
        buf.m_130130_(items.size());
        for (Item item : items) buf.m_130055_(new ItemStack(item));
    }

    public boolean m_43947_() {
        return items.isEmpty();
    }

    @Override
    public boolean test(ItemStack stack) {
        if (stack == null) return false;
        if (items.isEmpty()) return stack.m_41619_();
        return !stack.m_41619_() && items.contains(stack.m_41720_());
    }
}
