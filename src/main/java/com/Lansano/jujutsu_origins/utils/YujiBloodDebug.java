/*
 * Builds and prints one-line diagnostic strings for an entity. snapshot appends key=value pairs:
 * nine base-mod attributes, then the player-variables capability's slot and name, and for players
 * three CursedWombUtil values and, for server players, a tick counter. Each group has its own try,
 * so a failure adds an error marker and the later groups still run.
 */
package com.Lansano.jujutsu_origins.utils;

import java.util.Optional;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.player.Player;

public final class YujiBloodDebug {
    private YujiBloodDebug() {
    }

    /**
     * Prefixes each message with a fixed tag and writes it to standard output.
     */
    public static void log(String msg) {
        System.out.println("[YujiBlood] " + msg);
    }

    /**
     * Uses NaN, not 0, for a missing attribute instance or a failed lookup, so it shows as NaN in
     * the snapshot and differs from a real zero.
     */
    private static double attr(LivingEntity le, Attribute attribute) {
        try {
            AttributeInstance inst = le.m_21051_(attribute);
            return inst != null ? inst.m_22135_() : Double.NaN;
        } catch (Exception e) {
            return Double.NaN;
        }
    }

    public static String snapshot(Entity entity) {
        // instanceof is false for null, so both null and non-living entities take the else branch.
        if (entity instanceof LivingEntity le) {
            StringBuilder sb = new StringBuilder();

            try {
                sb.append("char=").append(attr(le, JujutsuKaisenModAttributes.CHARACTERNUMBER.get()));
                sb.append(" NUMBER=").append(attr(le, JujutsuKaisenModAttributes.TECHNIQUENUMBER.get()));
                sb.append(" TICK=").append(attr(le, JujutsuKaisenModAttributes.TECHNIQUETICK.get()));
                sb.append(" DONE=").append(attr(le, JujutsuKaisenModAttributes.TECHNIQUEDONE.get()));
                sb.append(" CHARGE=").append(attr(le, JujutsuKaisenModAttributes.TECHINQUECHARGE.get()));
                sb.append(" KEYPUSHN=").append(attr(le, JujutsuKaisenModAttributes.KEYPUSHN.get()));
                sb.append(" CE=").append(attr(le, JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get()));
                sb.append(" COST=").append(attr(le, JujutsuKaisenModAttributes.COST.get()));
                sb.append(" CONV=").append(attr(le, JujutsuKaisenModAttributes.CONVERGENCE.get()));
            } catch (Exception e) {
                // attr already catches failures per attribute, so this catch covers the .get()
                // calls. It stops at the first failing one, and the pairs appended before it
                // remain.
                sb.append(" attrs_err=").append(e.getMessage());
            }

            try {
                Optional<JujutsuKaisenModVariables.PlayerVariables> cap = le
                        .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                        .resolve();
                if (cap.isPresent()) {
                    sb.append(" slot=").append(cap.get().Technique_Number);
                    sb.append(" name=[").append(cap.get().Technique_Name).append("]");
                } else {
                    // An absent capability is written as cap=missing rather than skipped, so it
                    // shows in the log.
                    sb.append(" cap=missing");
                }
            } catch (Exception e) {
                sb.append(" cap_err=").append(e.getMessage());
            }

            // Womb values are added only for players, and sp.f_19797_ is appended under the
            // serverTick label only for a ServerPlayer.
            if (entity instanceof Player p) {
                try {
                    sb.append(" eaten=").append(CursedWombUtil.getEaten(p));
                    sb.append(" stage=").append(CursedWombUtil.getYujiStage(p));
                    sb.append(" armed=").append(CursedWombUtil.getYujiBloodSlot(p));
                } catch (Exception e) {
                    sb.append(" womb_err=").append(e.getMessage());
                }

                if (entity instanceof ServerPlayer sp) {
                    sb.append(" serverTick=").append(sp.f_19797_);
                }
            }

            return sb.toString();
        } else {
            return "entity=null/non-living";
        }
    }
}
