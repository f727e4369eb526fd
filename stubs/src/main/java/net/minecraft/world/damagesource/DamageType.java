// Stand-in for Minecraft's DamageType: only the members this mod calls.
package net.minecraft.world.damagesource;

public class DamageType {
    private final String msgId;

    public DamageType(String msgId) {
        this.msgId = msgId;
    }

    public String msgId() {
        return msgId;
    }
}
