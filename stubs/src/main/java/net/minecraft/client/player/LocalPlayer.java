// Stand-in for Minecraft's LocalPlayer: only the members this mod calls.
package net.minecraft.client.player;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.network.NetworkHooks;

// The client's own player (a separate object from the server's player), with its movement input.
public class LocalPlayer extends AbstractClientPlayer {
    public Input f_108618_ = new Input();
    // The operator level the server sends its client (0 when not an operator).
    private int permissionLevel;
    private int noJumpDelay;
    private boolean turned;

    // The profile is the one of the server's player this client plays as.
    public LocalPlayer(ClientLevel level, GameProfile profile) {
        super(level, profile);
    }

    // The client gets a new level when its player changes dimension.
    public void setLevel(ClientLevel level) {
        changeLevel(level);
    }

    /**
     * The client's part of its player's tick: the movement input from the held keys (none while a screen is open),
     * handed to Forge's MovementInputUpdateEvent; the sneak key's state, a jump from the ground and a turn reach the
     * server's player, as the game's player-command and move packets do; an item in use counts down.
     */
    public void tickInput() {
        Minecraft mc = Minecraft.m_91087_();
        boolean keys = mc.f_91080_ == null;
        f_108618_.f_108572_ = keys && mc.f_91066_.f_92089_.m_90857_();
        f_108618_.f_108573_ = keys && mc.f_91066_.keyShift.m_90857_();
        MinecraftForge.EVENT_BUS.post(new MovementInputUpdateEvent(this, f_108618_));
        ServerPlayer server = NetworkHooks.getLocalClientPlayer();
        markShiftKeyDown(f_108618_.f_108573_);
        if (server != null && server.m_6144_() != m_6144_()) server.markShiftKeyDown(m_6144_());
        if (noJumpDelay > 0) noJumpDelay--;
        if (!f_108618_.f_108572_) {
            noJumpDelay = 0;
        } else if (m_20096_() && noJumpDelay == 0) {
            noJumpDelay = 10;
            m_6135_();
            if (server != null && server.m_20096_()) server.m_6135_();
        }
        if (server != null && turned) {
            server.m_146922_(m_146908_());
            server.m_146926_(m_146909_());
            server.m_5616_(m_146908_());
        }
        turned = false;
        updateUsingItem();
    }

    /** The mouse look: the player turns to the rotation, which the next tick's move packet takes to the server. */
    public void lookTo(float yRot, float xRot) {
        m_146922_(yRot);
        m_146926_(xRot);
        turned = true;
    }

    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel = permissionLevel;
    }

    @Override
    public boolean m_20310_(int level) {
        return permissionLevel >= level;
    }
}
