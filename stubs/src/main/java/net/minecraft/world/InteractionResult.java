// Stand-in for Minecraft's InteractionResult: only the members this mod calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    CONSUME_PARTIAL,
    PASS,
    FAIL;

    // consumesAction: the click was used up, so nothing else is tried
    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME || this == CONSUME_PARTIAL;
    }
}
