/*
 * Tests the Red teleport that a sneaking Gojo gets from the host's charge procedure on technique
 * slot 5. setUp holds sneak and a level look and ticks once so they take effect. It then places
 * the player with character 5, slot 5 and 200 CE, and spawns a Nanami target ten blocks away on
 * the third coordinate. Each cast goes through charge(). tearDown releases sneak, clears the flag
 * the first test reads for gravity, resets every client pose and revokes the Red unlock. Without
 * that reset, an upside-down pose could leak into the next test.
 */
package com.Lansano.jujutsu_origins;

import static com.Lansano.jujutsu_origins.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.Lansano.jujutsu_origins.client.ClientPoseState;

import net.mcreator.jujutsukaisen.entity.Nanamikento1Entity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.procedures.TechniquegojochargeProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RedTeleportTest {

    /**
     * The advancement that unlocks the teleport; tests grant it only when needed, and tearDown
     * revokes it.
     */
    private static final String UNLOCK = "jujutsu_kaisen:charactergojo_2";

    private final ServerPlayer player = player();
    private final ServerLevel level = player.m_284548_();
    private TestGame.Saved saved;
    private Nanamikento1Entity target;

    @BeforeEach
    void setUp() {
        saved = save();
        game().sneak(true);
        game().look(0f, 0f);
        game().tick(1);
        player.receivedMessages().clear();
        player.m_6021_(0.5, 64, 0.5);
        character(player, 5);
        vars(player).Technique_Number = 5;
        cursedEnergy(player, 200);
        // The target sits at 10.5 on the third coordinate, so a cast that lands behind it has to
        // cross from 0.5.
        target = spawn(JujutsuKaisenModEntities.NANAMIKENTO_1.get(), 0.5, 64, 10.5);
    }

    @AfterEach
    void tearDown() {
        game().sneak(false);
        player.m_20242_(false);
        ClientPoseState.clearAll();
        saved.restore(UNLOCK);
    }

    /** A sneaking charge on slot 5 puts Gojo behind the target, upside down, for 75 CE. */
    @Test
    void sneakingChargeTeleportsBehindTheTarget() {
        grantAdvancements(player, UNLOCK);
        charge();
        assertEquals(0.5, player.m_20185_(), 1e-6);
        assertEquals(64.9, player.m_20186_(), 1e-6);
        assertEquals(7.3, player.m_20189_(), 1e-6);
        // 200 CE minus the 75 cost leaves 125.
        assertEquals(125, cursedEnergy(player), 1e-9);
        // After the teleport the technique number attribute reads 1, so the slot used for the cast
        // is not kept.
        assertEquals(1, attribute(player, JujutsuKaisenModAttributes.TECHNIQUENUMBER).m_22135_());
        assertEquals("Red teleport!", lastMessage(player));
        assertTrue(player.m_20068_());
        // The upside-down pose is checked only after a tick, when the client has received it.
        game().tick(1);
        assertTrue(ClientPoseState.isUpsideDown(player.m_19879_()), "the client flips the caster");

        // 40 more ticks end the pose; the flag read below and the client flip must both be cleared
        // by then.
        game().tick(40);
        assertFalse(player.m_20068_(), "gravity comes back when the pose ends");
        assertFalse(ClientPoseState.isUpsideDown(player.m_19879_()));
    }

    /** Gates: the Red unlock and sneaking (else the host's charge runs), cooldown, CE, a target. */
    @Test
    void castIsRefusedWithoutUnlockOrSneakOnCooldownShortOfEnergyOrWithoutTarget() {
        // The first charge has no unlock, and the second is not sneaking; neither may send a
        // message or move the player.
        charge();
        game().sneak(false);
        game().tick(1);
        grantAdvancements(player, UNLOCK);
        charge();
        assertEquals(List.of(), messages(player));
        assertEquals(0.5, player.m_20189_(), 1e-9);

        game().sneak(true);
        game().tick(1);
        // This sneaking charge succeeds and starts the cooldown; the player is then put back and
        // aimed again, so the next charge is refused only by the cooldown.
        charge();
        player.m_6021_(0.5, 64, 0.5);
        game().look(0f, 0f);
        game().tick(1);
        charge();
        assertEquals("Your technique is on cooldown.", lastMessage(player));
        assertEquals(0.5, player.m_20189_(), 1e-9);

        player.m_21219_();
        // Past the cooldown, the next refusal comes from energy: 74 is one short of the 75 cost.
        game().tick(60);
        cursedEnergy(player, 74);
        charge();
        assertEquals("Not enough cursed energy.", lastMessage(player));

        cursedEnergy(player, 200);
        // With the only target gone the cast fails, and the CE check after it shows that a failed
        // cast charges nothing.
        target.m_146870_();
        charge();
        assertEquals("Red teleport failed: no safe spot.", lastMessage(player));
        assertEquals(200, cursedEnergy(player), 1e-9);
    }

    private void charge() {
        TechniquegojochargeProcedure.execute(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
    }

}
