// Stand-in for Minecraft's Advancement: its id, criteria and requirements (any criterion of each group completes it).
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

public class Advancement {
    private final ResourceLocation id;
    private final List<String> criteria;
    private final List<List<String>> requirements;

    public Advancement(ResourceLocation id, List<String> criteria, List<List<String>> requirements) {
        this.id = id;
        this.criteria = Collections.unmodifiableList(new ArrayList<>(criteria));
        List<List<String>> req = new ArrayList<>();
        // Empty or null requirements give each criterion its own group; Minecraft does this in its
        // builder, not the constructor.
        if (requirements == null || requirements.isEmpty()) {
            for (String c : criteria) {
                req.add(List.of(c));
            }
        } else {
            for (List<String> group : requirements) {
                req.add(List.copyOf(group));
            }
        }
        this.requirements = Collections.unmodifiableList(req);
    }

    public ResourceLocation getId() {
        return id;
    }

    public List<String> getCriteria() {
        return criteria;
    }

    public List<List<String>> getRequirements() {
        return requirements;
    }

    @Override
    public String toString() {
        return "Advancement[" + id + "]";
    }
}
