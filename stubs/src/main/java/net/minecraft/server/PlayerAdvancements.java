// Stand-in for Minecraft's PlayerAdvancements: one player's progress in each advancement.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.ResourceLocation;

public class PlayerAdvancements {
    private final Map<ResourceLocation, AdvancementProgress> progress = new HashMap<>();

    public PlayerAdvancements() {
    }

    // getOrStartProgress
    public synchronized AdvancementProgress m_135996_(Advancement advancement) {
        return progress.computeIfAbsent(advancement.getId(), id -> new AdvancementProgress(advancement));
    }

    // award(advancement, criterion): true when the criterion was newly obtained
    public boolean m_135988_(Advancement advancement, String criterion) {
        return m_135996_(advancement).grantProgress(criterion);
    }

    // revoke(advancement, criterion)
    public boolean m_135998_(Advancement advancement, String criterion) {
        return m_135996_(advancement).revokeProgress(criterion);
    }
}
