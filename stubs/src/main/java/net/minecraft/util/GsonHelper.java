// Stand-in for Minecraft's GsonHelper: only the members this mod calls.
package net.minecraft.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;

public final class GsonHelper {
    private GsonHelper() {
    }

    // getAsString(json, key, fallback)
    public static String m_13851_(JsonObject json, String key, String fallback) {
        JsonElement e = json.get(key);
        // An explicit JSON null gives the fallback here; the game's GsonHelper throws
        // JsonSyntaxException, as null is no primitive.
        if (e == null || e.isJsonNull()) return fallback;
        if (!e.isJsonPrimitive()) throw new JsonSyntaxException("Expected " + key + " to be a string");
        return e.getAsString();
    }

    // getAsJsonObject(json, key)
    public static JsonObject m_13930_(JsonObject json, String key) {
        JsonElement e = json.get(key);
        if (e == null || !e.isJsonObject()) throw new JsonSyntaxException("Missing " + key + ", expected to find a JsonObject");
        return e.getAsJsonObject();
    }

    // getAsJsonArray(json, key)
    public static JsonArray m_13933_(JsonObject json, String key) {
        JsonElement e = json.get(key);
        if (e == null || !e.isJsonArray()) throw new JsonSyntaxException("Missing " + key + ", expected to find a JsonArray");
        return e.getAsJsonArray();
    }
}
