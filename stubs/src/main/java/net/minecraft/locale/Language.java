// Stand-in for Minecraft's Language: the en_us translations of every mod on the class path.
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

public class Language {
    private static final Pattern MOD_ID = Pattern.compile("^\\s*modId\\s*=\\s*\"([^\"]+)\"", Pattern.MULTILINE);
    private static volatile Language instance;
    private final Map<String, String> table = new ConcurrentHashMap<>();

    /** Loaded on first use from assets/<ns>/lang/en_us.json for minecraft and each modId in the META-INF/mods.toml files. */
    public static Language m_128107_() {
        Language lang = instance;
        if (lang == null) {
            synchronized (Language.class) {
                if (instance == null) {
                    instance = load();
                }
                lang = instance;
            }
        }
        return lang;
    }

    private static Language load() {
        Language lang = new Language();
        Set<String> namespaces = new LinkedHashSet<>();
        namespaces.add("minecraft");
        ClassLoader loader = Language.class.getClassLoader();
        try {
            Enumeration<URL> tomls = loader.getResources("META-INF/mods.toml");
            while (tomls.hasMoreElements()) {
                try (InputStream in = tomls.nextElement().openStream()) {
                    Matcher m = MOD_ID.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    while (m.find()) {
                        namespaces.add(m.group(1));
                    }
                }
            }
            for (String ns : namespaces) {
                Enumeration<URL> files = loader.getResources("assets/" + ns + "/lang/en_us.json");
                while (files.hasMoreElements()) {
                    try (InputStreamReader r = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        JsonObject obj = JsonParser.parseReader(r).getAsJsonObject();
                        for (Map.Entry<String, JsonElement> e : obj.entrySet()) {
                            // Values go in exactly as written, while Minecraft's loader also
                            // rewrites %d and %f style placeholders, positional ones included, to
                            // %s.
                            lang.table.putIfAbsent(e.getKey(), e.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (Exception e) {
            System.err.println("[lang] could not read translations: " + e);
        }
        return lang;
    }

    // getOrDefault(key): the translation, or the key itself
    public String m_6834_(String key) {
        return table.getOrDefault(key, key);
    }

    // has(key)
    public boolean m_6722_(String key) {
        return table.containsKey(key);
    }
}
