/*
 * Carries the title, subtitle, quote and choice list for the Sukuna encounter screen from server
 * to client, then opens a SukunaEncounterScreen with them. encode writes title, subtitle and
 * quote, then a choice count, then id, label and color for each choice; decode reads them back in
 * that order. Each Choice record is mapped one to one onto the screen's own Choice type before the
 * screen is shown.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.client.gui.SukunaEncounterScreen;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.client.Minecraft;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkEvent;

/**
 * SERVER -> CLIENT: Sukuna encounter GUI ekranini ac.
 */
public class SukunaOpenGuiMessage {

    public final String title;
    public final String subtitle;
    public final String quote;
    public final List<Choice> choices;

    /**
     * Holds one choice's id, label text and int color, copied field by field into the screen's
     * Choice in the handler.
     */
    public static record Choice(String id, String label, int color) {}

    public SukunaOpenGuiMessage(String title, String subtitle, String quote, List<Choice> choices) {
        this.title = title;
        this.subtitle = subtitle;
        this.quote = quote;
        // The list is copied, so later changes to the caller's list do not reach the message. A
        // null list becomes an empty list, so encode writes a count of 0.
        this.choices = (choices == null) ? new ArrayList<>() : new ArrayList<>(choices);
    }

    public static void encode(SukunaOpenGuiMessage m, FriendlyByteBuf buf) {
        // Null strings are sent as empty strings, so a decoded message never holds null text.
        buf.m_130070_(m.title == null ? "" : m.title);
        buf.m_130070_(m.subtitle == null ? "" : m.subtitle);
        buf.m_130070_(m.quote == null ? "" : m.quote);
        buf.writeInt(m.choices.size());
        for (Choice c : m.choices) {
            buf.m_130070_(c.id == null ? "" : c.id);
            buf.m_130070_(c.label == null ? "" : c.label);
            buf.writeInt(c.color);
        }
    }

    public static SukunaOpenGuiMessage decode(FriendlyByteBuf buf) {
        String t = buf.m_130277_();
        String s = buf.m_130277_();
        String q = buf.m_130277_();
        int n = buf.readInt();
        List<Choice> list = new ArrayList<>();
        for (int i = 0; i < n; i++) {
            String id = buf.m_130277_();
            String label = buf.m_130277_();
            int color = buf.readInt();
            list.add(new Choice(id, label, color));
        }
        return new SukunaOpenGuiMessage(t, s, q, list);
    }

    public static void handler(SukunaOpenGuiMessage m, Supplier<NetworkEvent.Context> ctx) {
        NetworkEvent.Context c = ctx.get();
        c.enqueueWork(() -> {
            try {
                net.minecraft.client.Minecraft mc = net.minecraft.client.Minecraft.m_91087_();
                // Pure client-side acilis.
                java.util.List<com.Lansano.jujutsu_origins.client.gui.SukunaEncounterScreen.Choice> guiChoices = new java.util.ArrayList<>();
                for (Choice ch : m.choices) {
                    guiChoices.add(new com.Lansano.jujutsu_origins.client.gui.SukunaEncounterScreen.Choice(ch.id, ch.label, ch.color));
                }
                com.Lansano.jujutsu_origins.client.gui.SukunaEncounterScreen screen = new com.Lansano.jujutsu_origins.client.gui.SukunaEncounterScreen(
                        m.title == null ? "Ryomen Sukuna" : m.title,
                        m.subtitle,
                        m.quote,
                        guiChoices);
                mc.m_91152_(screen);
            } catch (Exception e) {
                System.out.println("[SukunaOpenGui] failed: " + e.getMessage());
            }
        });
        c.setPacketHandled(true);
    }
}
