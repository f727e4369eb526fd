package com.Lansano.jujutsu_origins.client;

import com.Lansano.jujutsu_origins.utils.CursedWombUtil;
import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;
import com.Lansano.jujutsu_origins.utils.DaburaSkillsUtil;
import com.Lansano.jujutsu_origins.utils.KusakabeSkillsUtil;
import com.Lansano.jujutsu_origins.utils.ModuloYujiSkillsUtil;
import com.Lansano.jujutsu_origins.utils.UraumeSkillsUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.PlayerTecniquenameProcedure;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelAccessor;

/**
 * Shared slot enumeration for the Technique Wheel.
 *
 * The learnable techniques are stored in a numbered-slot system, not a list:
 * the selected technique number is PlayerVariables.Technique_Number, and
 * PlayerTecniquenameProcedure maps that number to its name.
 */
public final class TechniqueWheelSlots {

    /** One selectable technique: its slot number and display name. */
    public record Slot(int number, String name) {}

    /**
     * Upper bound for the slot scan. Numbers without a technique resolve to
     * an invalid name and are skipped.
     */
    public static final int SCAN_MAX = 16;

    private TechniqueWheelSlots() {}

    /**
     * Whether a resolved name is a real technique: a name still starting with
     * "translation." is an unresolved key and does not count.
     */
    public static boolean isValidName(String name) {
        // Null is never a valid name.
        return name != null && !name.startsWith("translation.");
    }

    /** Display name for a slot, falling back to "Slot N" if the name is null or empty. */
    public static String displayName(int number, String name) {
        if (name == null || name.isEmpty()) return "Slot " + number;
        return name;
    }

    /**
     * Whether a slot must be hidden from the wheel for this player: for Yuji,
     * any technique whose name mentions Sukuna is hidden.
     */
    public static boolean isSkipped(LivingEntity player, String name) {
        // A null name is always hidden. If isYuji throws, the player is treated as not Yuji.
        if (name == null) return true;
        try {
            if (CursedWombUtil.isYuji(player)
                    && name.toLowerCase().contains("sukuna")) return true;
        } catch (Exception ignored) {}
        return false;
    }

    /**
     * Whether the player meets a slot's required level. Only Dabura, Uraume,
     * Kusakabe and Modulo Yuji are gated; every other character shows all of
     * their techniques.
     */
    private static boolean meetsLevelGate(LivingEntity player, int slot) {
        // The first matching character decides the result. Any exception means the slot is shown.
        try {
            double tn = slot;
            if (CustomCharacterUtil.isDabura(player)) {
                return DaburaSkillsUtil.meetsLevel(player, tn);
            }
            if (CustomCharacterUtil.isUraume(player)) {
                return UraumeSkillsUtil.meetsLevel(player, tn);
            }
            if (CustomCharacterUtil.isKusakabe(player)) {
                return KusakabeSkillsUtil.meetsLevel(player, tn);
            }
            if (CustomCharacterUtil.isModuloYuji(player)) {
                return ModuloYujiSkillsUtil.meetsLevel(player, tn);
            }
        } catch (Exception ignored) {}
        return true;
    }

    /**
     * Enumerates the player's real learnable techniques by driving the existing
     * name procedure across the slot range and keeping the ones that resolve to
     * a valid name. Techniques the wheel must hide are excluded (see
     * {@link #isSkipped}). Restores the player's original
     * technique number before returning.
     */
    public static List<Slot> enumerate(LevelAccessor level, LivingEntity player) {
        List<Slot> out = new ArrayList<>();
        // A null level or player, or a missing capability, gives an empty list.
        if (level == null || player == null) return out;

        Optional<JujutsuKaisenModVariables.PlayerVariables> capOpt = player
                .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                .resolve();
        if (capOpt.isEmpty()) return out;
        JujutsuKaisenModVariables.PlayerVariables cap = capOpt.get();

        // Saved because the scan overwrites Technique_Number and Technique_Name on the player's
        // live capability.
        double savedNum = cap.Technique_Number;
        String savedName = cap.Technique_Name;
        try {
            for (int s = 1; s <= SCAN_MAX; s++) {
                // Temporarily changes the player's own selected number. The finally block puts it
                // back.
                cap.Technique_Number = s;
                try {
                    PlayerTecniquenameProcedure.execute(level, player);
                } catch (Exception ignored) {
                    // A slot whose procedure throws is skipped, not treated as fatal.
                    continue;
                }
                String name = cap.Technique_Name;
                if (isValidName(name) && !isSkipped(player, name) && meetsLevelGate(player, s)) {
                    // Slots are added in ascending number, so list indexes and slot numbers differ
                    // wherever slots are skipped.
                    out.add(new Slot(s, displayName(s, name)));
                }
            }
        } finally {
            // The number is restored first so the procedure re-derives the matching name. The raw
            // saved name is used only if that call throws.
            cap.Technique_Number = savedNum;
            try {
                PlayerTecniquenameProcedure.execute(level, player);
            } catch (Exception ignored) {
                cap.Technique_Name = savedName;
            }
        }
        return out;
    }

    /** The player's currently selected technique number (Technique_Number), or -1. */
    public static int currentSlot(LivingEntity player) {
        try {
            Optional<JujutsuKaisenModVariables.PlayerVariables> capOpt = player
                    .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .resolve();
            if (capOpt.isEmpty()) return -1;
            // The cast truncates the stored double.
            return (int) capOpt.get().Technique_Number;
        } catch (Exception e) {
            return -1;
        }
    }
}
