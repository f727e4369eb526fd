// Stand-in for Minecraft's LocalPlayer: only the members this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;

// The client's own player (a separate object from the server's player), with its movement input.
public class LocalPlayer extends AbstractClientPlayer {
    public Input f_108618_ = new Input();
    // The operator level the server sends its client (0 when not an operator).
    private int permissionLevel;

    // The profile is the one of the server's player this client plays as.
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    // The client gets a new level when its player changes dimension.
    public void setLevel(ClientLevel level) {
        changeLevel(level);
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    @Override
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }
}
