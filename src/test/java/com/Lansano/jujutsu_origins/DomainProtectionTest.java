/*
 * Checks that the blocks of Dabura's domain can't be broken while it is open and are removed once
 * it closes, and that an ordinary block still breaks. The domain test opens slot 9 at level 50 and
 * finds a barrier 19 blocks south of the domain centre read from the DOMAINX, DOMAINY and DOMAINZ
 * attributes. It then tries, in creative mode, to break a block three blocks beyond the barrier
 * through breakBlock's left click. A second key press closes the domain, after which the barrier
 * position is air and the floor under the player is the block recorded before opening.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.Lansano.jujutsu_origins.domain.DaburaDomainBlocks;
import com.Lansano.jujutsu_origins.procedures.DaburaDomainProcedure;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import org.junit.jupiter.api.Test;

class DomainProtectionTest {

    private final ServerPlayer player = TestGame.player();
    private final ServerLevel level = player.m_284548_();

    /** Dabura's domain (slot 9) stands in the host's shell: its blocks refuse to break while open, even in creative, and go once it closes, the floor back. */
    @Test
    void domainWallsHoldWhileOpenAndGoWhenClosed() {
        TestGame.Saved saved = TestGame.save();
        // Moves the player to x and z 2000.5, where the domain is built.
        player.m_6021_(2000.5, 64, 2000.5);
        // The block at y -1, which the player stands on after the domain closes, read before
        // opening for the comparison at the end.
        BlockState floor = level.m_8055_(new BlockPos(2000, -1, 2000));
        TestGame.character(player, 103);
        TestGame.cursedEnergy(player, 1000);
        // Granted before the key is pressed; the restore at the end revokes it along with the
        // Dabura advancements.
        TestGame.grantAdvancements(player, "jujutsu_kaisen:domainexpansionadvancement");
        TestGame.vars(player).Technique_Number = 9;
        TestGame.vars(player).Player_Level = 50;
        TestGame.pushTechniqueKey(player);
        // 45 ticks for the domain to finish opening.
        TestGame.game().tick(45);
        assertTrue(DaburaDomainProcedure.isOpen(player));

        BlockPos wall = BlockPos.m_274561_(TestGame.attribute(player, JujutsuKaisenModAttributes.DOMAINX).m_22135_(),
                TestGame.attribute(player, JujutsuKaisenModAttributes.DOMAINY).m_22135_(),
                TestGame.attribute(player, JujutsuKaisenModAttributes.DOMAINZ).m_22135_()).m_7918_(0, 0, 19);
        BlockState barrier = level.m_8055_(wall);
        assertEquals(DaburaDomainBlocks.DOMAIN_BARRIER.get(), barrier.m_60734_());
        // The barrier's block entity stores its owner's UUID as a string.
        assertEquals(player.m_20149_(), level.m_7702_(wall).getPersistentData().m_128461_("UUID"));
        BlockPos outside = wall.m_7918_(0, 0, 3);
        BlockState shell = level.m_8055_(outside);
        // Creative mode is used for the break attempt, so the protection holds even there.
        player.m_143403_(GameType.CREATIVE);
        breakBlock(outside);
        player.m_143403_(GameType.SURVIVAL);
        // shell was read before the break attempt, and the same state is still there afterwards.
        assertEquals(DaburaDomainBlocks.DOMAIN_IN.get(), shell.m_60734_());
        assertEquals(shell, level.m_8055_(outside));

        TestGame.pushTechniqueKey(player);
        // The second press closes the domain; 200 ticks let it finish.
        TestGame.game().tick(200);
        assertFalse(DaburaDomainProcedure.isActive(player));
        assertTrue(level.m_8055_(wall).m_60795_());
        assertEquals(floor, level.m_8055_(player.m_20183_().m_7495_()));
        // y 0 is the top of the floor block at y -1.
        assertEquals(0, player.m_20186_(), 1e-9, "the player stands on the floor");
        // At level 50 every Dabura skill's advancement was granted.
        saved.restore("jujutsu_kaisen:domainexpansionadvancement", "jujutsu_origins:dabura_domain", "jujutsu_origins:dabura_beam",
                "jujutsu_origins:dabura_malicious", "jujutsu_origins:dabura_hardlight", "jujutsu_origins:dabura_lightspeed",
                "jujutsu_origins:dabura_convergence", "jujutsu_origins:dabura_darkness");
    }

    /** Ordinary blocks are not protected. */
    @Test
    void ordinaryBlockBreaks() {
        TestGame.Saved saved = TestGame.save();
        BlockPos pos = new BlockPos(300, 1, 300);
        // Places a block at 300, 1, 300, away from any domain.
        level.m_7731_(pos, Blocks.f_50069_.m_49966_(), 3);
        breakBlock(pos);
        assertTrue(level.m_8055_(pos).m_60795_());
        saved.restore();
    }

    /** Stands two blocks south of the block, looks at it and breaks it with a left click. */
    private void breakBlock(BlockPos pos) {
        // Two blocks south at the block's own height, so the look target at its centre is within
        // reach.
        player.m_6021_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 2.5);
        TestGame.game().tick(1);
        TestGame.lookAt(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5);
        TestGame.game().attack();
    }
}
