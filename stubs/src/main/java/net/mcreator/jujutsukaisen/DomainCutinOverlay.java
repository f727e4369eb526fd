// Stand-in for the host mod's DomainCutinOverlay: a HUD overlay listener that draws nothing.
package net.mcreator.jujutsukaisen;

import net.minecraftforge.client.event.RenderGuiEvent;

public class DomainCutinOverlay {
    public static void onRenderGui(RenderGuiEvent.Pre event) {
    }
}
