// Stand-in for Minecraft's AbstractClientPlayer: only the members this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

// A player as the client sees it, with its skin texture (the default skin unless one is set).
public abstract class AbstractClientPlayer extends Player {
    public static final ResourceLocation DEFAULT_SKIN = new ResourceLocation("textures/entity/steve.png");
    private ResourceLocation skin = DEFAULT_SKIN;

    protected AbstractClientPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    public ResourceLocation m_108560_() {
        return skin;
    }

    public void setSkin(ResourceLocation skin) {
        this.skin = skin;
    }
}
