// Stand-in for Minecraft's AdvancementProgress: which criteria of one advancement a player has.
package net.minecraft.advancements;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final Advancement advancement;
    private final Set<String> obtained = new LinkedHashSet<>();

    public AdvancementProgress(Advancement advancement) {
        this.advancement = advancement;
    }

    // isDone: every requirement group has an obtained criterion
    public boolean m_8193_() {
        if (advancement.getRequirements().isEmpty()) {
            return false;
        }
        for (List<String> group : advancement.getRequirements()) {
            boolean any = false;
            for (String c : group) {
                any |= obtained.contains(c);
            }
            if (!any) {
                return false;
            }
        }
        return true;
    }

    // getRemainingCriteria
    public Iterable<String> m_8219_() {
        List<String> out = new ArrayList<>();
        for (String c : advancement.getCriteria()) {
            if (!obtained.contains(c)) {
                out.add(c);
            }
        }
        return out;
    }

    // getCompletedCriteria
    public Iterable<String> m_8220_() {
        return new ArrayList<>(obtained);
    }

    /** Marks a criterion obtained; false when unknown or already obtained. */
    public boolean grantProgress(String criterion) {
        return advancement.getCriteria().contains(criterion) && obtained.add(criterion);
    }

    public boolean revokeProgress(String criterion) {
        return obtained.remove(criterion);
    }
}
