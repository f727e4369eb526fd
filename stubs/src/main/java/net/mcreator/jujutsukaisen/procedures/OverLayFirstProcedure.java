// Stand-in for the host mod's OverLayFirstProcedure: only the signature the mixins and callers use.
package net.mcreator.jujutsukaisen.procedures;

import net.minecraftforge.client.event.RenderGuiEvent;

public class OverLayFirstProcedure {
    public static void renderGUI(RenderGuiEvent.Pre event) {
    }
}
