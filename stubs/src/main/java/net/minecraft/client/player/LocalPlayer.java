// Stand-in for Minecraft's LocalPlayer: only the members this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;

// The client's own player (a separate object from the server's player), with its movement input.
public class LocalPlayer extends AbstractClientPlayer {
    public Input f_108618_ = new Input();

    // The profile is the one of the server's player this client plays as.
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }
}
