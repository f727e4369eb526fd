/*
 * Turns a right-click on a Sukuna entity into a server request. Both interact handlers run the
 * same checks in order: the Sukuna config, m_5776_ on the event's level, a non-null target that
 * isSukuna accepts, and the player's dimension matching SukunaDomainCommand.DOMAIN_KEY. Only then
 * do they read the player's finger count, send a SukunaEncounterPingMessage and cancel the
 * interaction. A failed check returns early and leaves the interaction to its normal handling.
 */
package com.Lansano.jujutsu_origins.client;

import com.Lansano.jujutsu_origins.commands.SukunaDomainCommand;
import com.Lansano.jujutsu_origins.config.ConfigBridge;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.SukunaEncounterPingMessage;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.client.Minecraft;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Client-side interaction override: when a player right-clicks Sukuna inside the
 * Sukuna domain dimension, send an encounter ping to the server and cancel the
 * normal interaction.
 */
@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SukunaDomainEncounterClient {

    private SukunaDomainEncounterClient() {}

    @SubscribeEvent
    public static void onInteract(PlayerInteractEvent.EntityInteract event) {
        if (!ConfigBridge.sukunaChangesEnabled(event.getLevel())) return;
        if (!event.getLevel().m_5776_()) return;
        if (event.getTarget() == null) return;
        if (!isSukuna(event.getTarget())) return;

        try {
            // If the dimension lookup throws, the handler returns without cancelling, so the
            // normal interaction goes ahead.
            if (!event.getEntity().m_9236_().m_46472_().equals(SukunaDomainCommand.DOMAIN_KEY)) return;
        } catch (Exception ignored) {
            return;
        }

        // Finger count from the local player's attribute; falls back to 5 if the
        // attribute isn't present.
        int fingers = 5;
        try {
            Attribute a = JujutsuKaisenModAttributes.SUKUNAFINGERAMOUNT.get();
            AttributeInstance inst = Minecraft.m_91087_().f_91074_.m_21051_(a);
            // The cast truncates the attribute value, so 3.9 becomes 3; a missing instance or any
            // exception keeps the default of 5.
            if (inst != null) fingers = (int) inst.m_22135_();
        } catch (Exception ignored) {}

        // The ping is sent before cancelling; setting SUCCESS as the cancellation result marks the
        // click as handled rather than failed.
        AddonNetworkHandler.CHANNEL.sendToServer(new SukunaEncounterPingMessage(fingers));
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Repeats every check of onInteract, so a click that reaches either interact event sends the
     * ping.
     */
    @SubscribeEvent
    public static void onInteractSpecific(PlayerInteractEvent.EntityInteractSpecific event) {
        // Same handling for the "specific" interact.
        if (!ConfigBridge.sukunaChangesEnabled(event.getLevel())) return;
        if (!event.getLevel().m_5776_()) return;
        if (event.getTarget() == null) return;
        if (!isSukuna(event.getTarget())) return;
        try {
            if (!event.getEntity().m_9236_().m_46472_().equals(SukunaDomainCommand.DOMAIN_KEY)) return;
        } catch (Exception ignored) {
            return;
        }

        // Same finger lookup as the EntityInteract path.
        int fingers = 5;
        try {
            Attribute a = JujutsuKaisenModAttributes.SUKUNAFINGERAMOUNT.get();
            AttributeInstance inst = Minecraft.m_91087_().f_91074_.m_21051_(a);
            if (inst != null) fingers = (int) inst.m_22135_();
        } catch (Exception ignored) {}

        AddonNetworkHandler.CHANNEL.sendToServer(new SukunaEncounterPingMessage(fingers));
        event.setCancellationResult(InteractionResult.SUCCESS);
        event.setCanceled(true);
    }

    /**
     * Three tests run in order: custom name, registry key, then the type's toString. Each is a
     * case-insensitive substring match, so a name like "Sukuna Vessel" counts, and a test that
     * throws falls through to the next.
     */
    private static boolean isSukuna(Entity ent) {
        if (ent == null) return false;
        try {
            if (ent.m_8077_() && ent.m_7770_().getString().toLowerCase().contains("sukuna")) return true;
        } catch (Exception ignored) {}
        try {
            // A null registry key throws on toString; the catch sends control on to the toString
            // test.
            String id = ForgeRegistries.ENTITY_TYPES.getKey(ent.m_6095_()).toString().toLowerCase();
            if (id.contains("sukuna")) return true;
        } catch (Exception ignored) {}
        try {
            String t = ent.m_6095_().toString().toLowerCase();
            return t.contains("sukuna");
        } catch (Exception ignored) { return false; }
    }

}
