// Stand-in for the host mod's QuestoverlayOverlay: a HUD overlay listener that draws nothing.
package net.mcreator.jujutsukaisen.client.screens;

import net.minecraftforge.client.event.RenderGuiEvent;

public class QuestoverlayOverlay {
    public static void eventHandler(RenderGuiEvent.Pre event) {
    }
}
