/*
 * Corrects a player's Sukuna-related technique selection when they log in. The character attribute
 * decides the case: 1 is Yuji, 11 is the vessel, and a missing attribute reads as -1 and matches
 * neither. A player who matches neither is only granted the standalone Sukuna advancement again,
 * if standalone. For Yuji and the vessel, the technique number in both the technique attribute and
 * the capability variables is wrapped into the range 1 to a per-character maximum.
 */
package com.Lansano.jujutsu_origins.handler;

import com.Lansano.jujutsu_origins.config.ConfigBridge;
import com.Lansano.jujutsu_origins.procedures.StandaloneSukunaSetupProcedure;
import com.Lansano.jujutsu_origins.utils.StandaloneSukunaUtil;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SukunaLoginClamp {

    private SukunaLoginClamp() {}

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!ConfigBridge.sukunaChangesEnabled()) return;
        Player p = event.getEntity();
        if (p == null || p.m_9236_().m_5776_()) return;
        if (!(p instanceof ServerPlayer sp)) return;

        double character;
        try {
            Attribute characterAttr = JujutsuKaisenModAttributes.CHARACTERNUMBER.get();
            character = (sp.m_21051_(characterAttr) != null) ? sp.m_21051_(characterAttr).m_22135_() : -1;
        } catch (Exception e) { return; }

        // The 0.01 tolerance compares the double attribute against whole character numbers.
        boolean isYuji   = Math.abs(character - 1.0) < 0.01;
        boolean isVessel = Math.abs(character - 11.0) < 0.01;
        if (!isYuji && !isVessel) {
            // neither Yuji nor vessel: re-grant the standalone Sukuna advancement if standalone
            try {
                if (StandaloneSukunaUtil.isStandalone(sp)) {
                    StandaloneSukunaSetupProcedure.grantAdvancement(sp, "jujutsu_kaisen", "character_ysukuna_1");
                }
            } catch (Exception ignored) {}
            return;
        }

        // standalone vessel gets 8 techniques, plain vessel 6
        boolean standalone = isVessel && StandaloneSukunaUtil.isStandalone(sp);
        // A standalone vessel gets 8 techniques and a plain vessel 6.
        double vesselMax = standalone ? 8.0 : 6.0;

        // Yuji with a Sukuna technique: 5 becomes 6 once fingers are eaten, otherwise reset to 3
        try {
            Capability<JujutsuKaisenModVariables.PlayerVariables> cap = JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY;
            LazyOptional<JujutsuKaisenModVariables.PlayerVariables> opt = sp.getCapability(cap, null);
            if (opt.isPresent()) {
                JujutsuKaisenModVariables.PlayerVariables vars = opt.orElse(null);
                if (vars != null && isYuji) {
                    final String low = (vars.Technique_Name != null) ? vars.Technique_Name.toLowerCase() : "";
                    // This remap runs before the clamp below. A number of 5 with at least one
                    // finger becomes 6; any other number, such as 4, or 5 with no fingers, becomes
                    // 3.
                    if (low.contains("sukuna")) {
                        double tn = vars.Technique_Number;
                        double fingersTmp = 0;
                        try {
                            Attribute fingerAttrSecond = JujutsuKaisenModAttributes.SUKUNAFINGERAMOUNT.get();
                            // More than 0.5 counts as having eaten a finger.
                            fingersTmp = (sp.m_21051_(fingerAttrSecond) != null) ? sp.m_21051_(fingerAttrSecond).m_22135_() : 0;
                        } catch (Exception ignored) {}
                        if (Math.abs(tn - 5.0) < 0.01 && fingersTmp > 0.5) vars.Technique_Number = 6.0;
                        else vars.Technique_Number = 3.0;
                    }
                }
            }
        } catch (Exception ignored) {}

        double fingers = 0;
        try {
            Attribute fingerAttr = JujutsuKaisenModAttributes.SUKUNAFINGERAMOUNT.get();
            fingers = (sp.m_21051_(fingerAttr) != null) ? sp.m_21051_(fingerAttr).m_22135_() : 0;
        } catch (Exception ignored) {}
        // Yuji's maximum is 6 with fingers and 5 without, so after the remap above a Yuji with a
        // technique number of 6 and no fingers is later wrapped to 1.
        double max = isYuji ? ((fingers > 0.5) ? 6.0 : 5.0) : vesselMax;

        try {
            Attribute techniqueAttr = JujutsuKaisenModAttributes.TECHNIQUENUMBER.get();
            AttributeInstance inst = sp.m_21051_(techniqueAttr);
            if (inst != null) {
                double v = inst.m_22135_();
                if (isYuji) {
                    // Wrapping rather than clamping: a value below 1 jumps to the maximum and a
                    // value above it goes back to 1. For a plain vessel, 0 becomes 6 and 7 becomes
                    // 1. The base value is what gets written.
                    if (v < 1) inst.m_22100_(max);
                    else if (v > max) inst.m_22100_(1.0);
                } else {
                    // The two checks are separate, but both read the local v, so a value raised to
                    // the maximum here is not then reset to 1.
                    if (v < 1) inst.m_22100_(vesselMax);
                    if (v > vesselMax) inst.m_22100_(1.0);
                }
            }
        } catch (Exception ignored) {}

        try {
            Capability<JujutsuKaisenModVariables.PlayerVariables> cap = JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY;
            LazyOptional<JujutsuKaisenModVariables.PlayerVariables> opt = sp.getCapability(cap, null);
            if (!opt.isPresent()) return;

            JujutsuKaisenModVariables.PlayerVariables vars = opt.orElse(null);
            if (vars == null) return;

            if (isYuji) {
                // The same wrap is applied to the capability's number, reading the field again
                // each time. Because the maximum is at least 5, a value raised to it here is left
                // unchanged by the check below.
                if (vars.Technique_Number < 1) vars.Technique_Number = max;
                else if (vars.Technique_Number > max) vars.Technique_Number = 1.0;
            } else {
                if (vars.Technique_Number < 1) vars.Technique_Number = vesselMax;
                if (vars.Technique_Number > vesselMax) vars.Technique_Number = 1.0;
            }
        } catch (Exception ignored) {}
    }
}
