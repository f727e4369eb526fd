package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.utils.StandaloneSukunaUtil;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.mcreator.jujutsukaisen.procedures.PlayerTecniquenameProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hides the Sukuna technique slot for Yuji and Sukuna-looking technique names
 * for vessels, replacing them with "Divergent Fist" (or "Extreme Focus").
 *
 * ─── WHY TAIL INJECTION? ─────────────────────────────────────────────────────
 *   PlayerTecniquenameProcedure.execute() sets Technique_Name. Injecting at
 *   TAIL lets this mixin adjust the name after the procedure has written it.
 */
@Mixin(value = PlayerTecniquenameProcedure.class, remap = false)
public class YujiSukunaSlotHideMixin {

    private static final ThreadLocal<Boolean> jujutsuOrigins$recomputing = new ThreadLocal<>();

    /**
     * Runs after the procedure has written Technique_Name, so any name set here is the final one
     * for this call.
     */
    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$hideSukunaSlot(
            LevelAccessor world, Entity entity, CallbackInfo ci) {

        if (entity == null) return;
        if (Boolean.TRUE.equals(jujutsuOrigins$recomputing.get())) return;

        // ServerPlayer extends LivingEntity — single branch covers both
        if (!(entity instanceof LivingEntity le)) return;

        double character;
        try {
            Attribute cAttr = JujutsuKaisenModAttributes.CHARACTERNUMBER.get();
            // A missing attribute yields -1, which matches neither 1 nor 11, so the method exits.
            // Any lookup exception also exits without touching the name.
            character = le.m_21051_(cAttr) != null ? le.m_21051_(cAttr).m_22135_() : -1.0;
        } catch (Exception ignored) { return; }

        // Attribute values are doubles, so a tolerance of 0.01 is used instead of exact equality.
        boolean isYuji = Math.abs(character - 1.0) < 0.01;
        boolean isVessel = Math.abs(character - 11.0) < 0.01;
        if (!isYuji && !isVessel) return;

        // An exception here leaves whatever fields were already changed in place.
        try {
            JujutsuKaisenModVariables.PlayerVariables cap = le
                    .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(null);
            if (cap == null) return;
            String current = cap.Technique_Name;
            if (current == null) return;
            String low = current.toLowerCase();

            if (isYuji) {
                // Only act when the current technique name refers to Sukuna
                if (!low.contains("sukuna")) return;

                // ── Extreme Focus condition: technique 5 with at least one Sukuna finger ─
                double curNum = cap.Technique_Number;
                double fingers = 0;
                try {
                    Attribute fingerAttr = JujutsuKaisenModAttributes.SUKUNAFINGERAMOUNT.get();
                    fingers = le.m_21051_(fingerAttr) != null
                            ? le.m_21051_(fingerAttr).m_22135_() : 0;
                } catch (Exception ignored) {}

                // Fingers must be above 0.5, meaning at least one whole finger counts. Technique 5
                // must also be the current number.
                if (Math.abs(curNum - 5) < 0.01 && fingers > 0.5) {
                    // Move to technique 6 and let the procedure recompute the name;
                    // fall back to Extreme Focus if it still refers to Sukuna.
                    cap.Technique_Number = 6;
                    // The new number is synced before the procedure is re-run, so that run reads
                    // 6.
                    cap.syncPlayerVariables(entity);
                    // This call runs this handler again at TAIL before returning; the guard makes
                    // that nested run return at once.
                    jujutsuOrigins$recomputing.set(true);
                    try { PlayerTecniquenameProcedure.execute(world, entity); }
                    catch (Exception ignored) {}
                    finally { jujutsuOrigins$recomputing.remove(); }

                    if (cap.Technique_Name == null
                            || cap.Technique_Name.toLowerCase().contains("sukuna")) {
                        cap.Technique_Name = "§5§lExtreme Focus";
                    }
                    return;
                }

                // Otherwise fall back to Divergent Fist (technique 3)
                cap.Technique_Name = "§cDivergent Fist";
                cap.Technique_Number = 3;
                cap.syncPlayerVariables(entity);
                // The nested run of this handler sees number 3. It returns early unless the
                // recomputed name still contains "sukuna".
                try { PlayerTecniquenameProcedure.execute(world, entity); }
                catch (Exception ignored) {}
                // The procedure rewrote Technique_Name; force it
                cap.Technique_Name = "§cDivergent Fist";
            } else {
                // Vessels for which StandaloneSukunaUtil.isStandalone holds keep their name
                // unchanged.
                if (StandaloneSukunaUtil.isStandalone(le)) return;
                double slot;
                try {
                    Attribute tnAttr = JujutsuKaisenModAttributes.TECHNIQUENUMBER.get();
                    AttributeInstance inst = le.m_21051_(tnAttr);
                    if (inst == null) return;
                    slot = inst.m_22135_();
                } catch (Exception ignored) { return; }
                // Passes slots 12 through 19 inclusive, plus exactly 20. For example, 19.5 and 21
                // are excluded.
                if (!(slot < 12) && (!(slot > 19) || slot == 20)) {
                    // Plain substring checks on the lower-cased name, so any name containing
                    // "fire" or "deity" also counts.
                    boolean looksSukuna = low.contains("dismantle") || low.contains("cleave") || low.contains("fuga")
                            || low.contains("malevolent") || low.contains("enchain") || low.contains("shrine")
                            || low.contains("world cutting") || low.contains("soul splitter")
                            || low.contains("cleave path") || low.contains("deity") || low.contains("fire");
                    if (looksSukuna) {
                        // Unlike the Yuji branch, only the name changes. Technique_Number is not
                        // changed and nothing is synced.
                        cap.Technique_Name = "§cDivergent Fist";
                    }
                }
            }
        } catch (Exception ignored) {}
    }
}
