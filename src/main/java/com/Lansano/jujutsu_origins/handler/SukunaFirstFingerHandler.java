/*
 * Starts Sukuna's first-finger possession when a vessel player finishes eating a Sukuna finger.
 * onFinishUseItem decides whether the finished item counts as a finger and then calls
 * maybeTriggerFirstFinger. That method checks the config switch, vessel status, the persistent
 * "first finger taken" flag, the finger count and the possession state before handing
 * SukunaPossessionHandler.onFirstFingerEaten to the server's executor.
 */
package com.Lansano.jujutsu_origins.handler;

import com.Lansano.jujutsu_origins.config.ConfigBridge;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModItems;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEntityUseItemEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SukunaFirstFingerHandler {
    private SukunaFirstFingerHandler() {}

    public static void maybeTriggerFirstFinger(ServerPlayer p) {
        if (!ConfigBridge.sukunaChangesEnabled()) return;
        if (p.m_9236_().m_5776_()) return;

        if (!SukunaPossessionHandler.isVessel(p)) return;

        // Once this flag is set, later fingers never retrigger.
        if (p.getPersistentData().m_128471_("jujutsu_origins:sukuna_first_finger_taken")) return;

        int fingers = SukunaPossessionHandler.getFingers(p);
        // With a count of 0 the finger may not have been counted yet, so every condition is
        // checked again inside the task, which runs with whatever state exists at that point.
        if (fingers < 1) {
            // finger count may not be updated yet; re-check on the next server task
            p.f_8924_.execute(() -> {
                try {
                    if (p.getPersistentData().m_128471_("jujutsu_origins:sukuna_first_finger_taken")) return;
                    if (!SukunaPossessionHandler.isVessel(p)) return;
                    if (SukunaPossessionHandler.isPossessing(p)) return;
                    if (SukunaPossessionHandler.getFingers(p) < 1) return;
                    SukunaPossessionHandler.onFirstFingerEaten(p);
                } catch (Exception ignored) {}
            });
            return;
        }

        if (SukunaPossessionHandler.isPossessing(p)) return;

        // The task checks possession, the flag and the count again rather than relying on the
        // checks above.
        p.f_8924_.execute(() -> {
            if (SukunaPossessionHandler.isPossessing(p)) return;
            if (p.getPersistentData().m_128471_("jujutsu_origins:sukuna_first_finger_taken")) return;
            int ff = SukunaPossessionHandler.getFingers(p);
            if (ff < 1) return;
            SukunaPossessionHandler.onFirstFingerEaten(p);
        });
    }

    /**
     * Matches first by identity against the registered finger item. If that lookup throws, it
     * falls back to comparing the item's registry name.
     */
    private static boolean isFingerStack(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return false;
        try {
            Item finger = JujutsuKaisenModItems.SUKUNAFINGER.get();
            if (stack.m_41720_() == finger) return true;
        } catch (Exception ignored) {}
        try {
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            return key != null && key.toString().equals("jujutsu_kaisen:sukunafinger");
        } catch (Exception ignored) {}
        return false;
    }

    @SubscribeEvent
    public static void onFinishUseItem(LivingEntityUseItemEvent.Finish event) {
        if (!ConfigBridge.sukunaChangesEnabled()) return;
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!(event.getEntity() instanceof ServerPlayer p)) return;

        boolean isFinger = isFingerStack(event.getItem());
        if (!isFinger) {
            // Some items change into a different result stack when finished, so the result is
            // checked as well.
            try { isFinger = isFingerStack(event.getResultStack()); } catch (Exception ignored) {}
        }
        try {
            // Fallback for when neither stack matched: a vessel whose finger count is exactly 1,
            // with the flag unset and no possession in progress, is treated as having just eaten
            // the first finger.
            if (!isFinger
                    && !p.getPersistentData().m_128471_("jujutsu_origins:sukuna_first_finger_taken")
                    && SukunaPossessionHandler.isVessel(p)
                    && SukunaPossessionHandler.getFingers(p) == 1
                    && !SukunaPossessionHandler.isPossessing(p)) {
                isFinger = true;
            }
        } catch (Exception ignored) {}

        if (!isFinger) return;

        maybeTriggerFirstFinger(p);
    }
}
