/*
 * Decides whether an entity's current technique should be blocked. It returns true only when
 * Sukuna changes are enabled, the entity is a living Yuji, its TECHNIQUENUMBER is outside 31 to 36
 * and its capability's Technique_Name contains "sukuna" in any case. A ServerPlayer that
 * SukunaPossessionHandler reports as possessing is also let through. A missing capability or name,
 * or an exception while reading it, allows the technique.
 */
package com.Lansano.jujutsu_origins.utils;

import com.Lansano.jujutsu_origins.config.ConfigBridge;
import com.Lansano.jujutsu_origins.handler.SukunaPossessionHandler;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;

public final class YujiSukunaBlockUtil {
    private YujiSukunaBlockUtil() {
    }

    public static boolean shouldBlock(Entity entity) {
        if (!ConfigBridge.sukunaChangesEnabled()) {
            return false;
        } else if (entity == null) {
            return false;
        } else if (entity instanceof LivingEntity living) {
            if (!CursedWombUtil.isYuji(living)) {
                return false;
            } else {
                try {
                    AttributeInstance attr = living
                            .m_21051_(JujutsuKaisenModAttributes.TECHNIQUENUMBER.get());
                    // A missing attribute counts as 0.0, which lies outside 31 to 36 and so does
                    // not exempt the entity.
                    double cur = attr != null ? attr.m_22135_() : 0.0;
                    // For example, 33.0 returns false at once, while 30.5 or 36.5 go on to the
                    // name check.
                    if (cur >= 31.0 && cur <= 36.0) {
                        return false;
                    }
                } catch (Exception e) {
                }

                // An exception while reading the attribute is ignored, and the name check still
                // runs.
                try {
                    JujutsuKaisenModVariables.PlayerVariables cap = living
                            .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                            .orElse(null);
                    if (cap == null) {
                        return false;
                    } else {
                        String name = cap.Technique_Name;
                        if (name == null) {
                            return false;
                        } else if (!name.toLowerCase().contains("sukuna")) {
                            return false;
                        } else {
                            try {
                                // Entities that are not a ServerPlayer are blocked, and a server
                                // player is blocked only while not possessing.
                                return !(entity instanceof ServerPlayer sp)
                                        || !SukunaPossessionHandler.isPossessing(sp);
                            } catch (Exception e) {
                                // If the possession check throws, the technique is blocked.
                                return true;
                            }
                        }
                    }
                } catch (Exception e) {
                    return false;
                }
            }
        } else {
            return false;
        }
    }
}
