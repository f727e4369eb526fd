/*
 * Wipes cursed womb progress when a player's character number leaves the compatible values 1 and
 * 13. The check runs at login and on the server side at the end of every tenth player tick. Each
 * check stores the current value under jujutsu_origins:last_character, so the next check compares
 * against it. Changes and wipes are logged through YujiBloodDebug.
 */
package com.Lansano.jujutsu_origins.handler;

import com.Lansano.jujutsu_origins.utils.CursedWombUtil;
import com.Lansano.jujutsu_origins.utils.YujiBloodDebug;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CursedWombCharacterResetHandler {

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;
        // Limits the check to ticks whose count is a multiple of 10, so a change is noticed within
        // 10 ticks.
        if (player.f_19797_ % 10 != 0) return;
        checkCharacter(player);
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (player.m_9236_().m_5776_()) return;
        checkCharacter(player);
    }

    private static void checkCharacter(ServerPlayer player) {
        double current;
        try {
            Attribute attribute = JujutsuKaisenModAttributes.CHARACTERNUMBER.get();
            AttributeInstance instance = player.m_21051_(attribute);
            if (instance == null) return;
            current = instance.m_22135_();
        } catch (Exception e) {
            return;
        }

        CompoundTag data = player.getPersistentData();
        // Has to be read before the put below, which always creates the key; the key is absent
        // only on the very first check for this player.
        boolean firstSeen = !data.m_128441_("jujutsu_origins:last_character");
        double last = data.m_128459_("jujutsu_origins:last_character");
        // Stored before comparing, so a wipe fires once per transition and later checks see the
        // incompatible value as last.
        data.m_128347_("jujutsu_origins:last_character", current);

        // On first tick after login/creation data.getDouble returns 0.0 (uninitialized),
        // but if they've already eaten something they must have been in a compatible state before char was applied.
        boolean hasProgress = CursedWombUtil.getEaten(player) > 0 || CursedWombUtil.getYujiBloodSlot(player) > 0;
        // A player seen for the first time with no stored history counts as previously compatible
        // only if they have progress. For example, first check with current 5 and eaten 3 wipes,
        // but first check with no progress does not.
        boolean wasCompatible = firstSeen
                ? hasProgress
                : (Math.abs(last - 1.0) < 0.01 || Math.abs(last - 13.0) < 0.01);
        // Tolerances of 0.01 allow for attribute values that are near but not exactly 1 or 13, so
        // 13.005 still counts as compatible.
        boolean isCompatible = Math.abs(current - 1.0) < 0.01
                || Math.abs(current - 13.0) < 0.01;

        if (Math.abs(last - current) > 0.001 || (wasCompatible && !isCompatible)) {
            YujiBloodDebug.log("CHAR-WATCH last=" + last + " current=" + current
                    + " eaten=" + CursedWombUtil.getEaten(player)
                    + " stage=" + CursedWombUtil.getYujiStage(player)
                    + " wasCompat=" + wasCompatible + " isCompat=" + isCompatible);
        }

        // Only the compatible-to-incompatible direction wipes. Moving from 13 to 1 keeps progress,
        // and moving from 5 back to 1 keeps nothing that was not already there.
        if (wasCompatible && !isCompatible) {
            CursedWombUtil.resetProgress(player);
            YujiBloodDebug.log("CHAR-WIPE fired, eaten now=" + CursedWombUtil.getEaten(player));
        }
    }
}
