/*
 * Checks that character voice lines play once per technique change. For a player this goes through
 * Megumi's technique procedure; for a Jogo NPC it goes through Jogo's technique procedure and its
 * domain attribute. Plays are counted from the level's recorded sound list. setUp clears that list
 * so every count starts at zero, and tearDown restores the saved game state.
 */
package com.Lansano.jujutsu_origins;

import static com.Lansano.jujutsu_origins.TestGame.*;
import static org.junit.jupiter.api.Assertions.*;

import com.Lansano.jujutsu_origins.init.ModSounds;

import net.mcreator.jujutsukaisen.entity.JogoEntity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.procedures.JogoTechniqueProcedure;
import net.mcreator.jujutsukaisen.procedures.MegumitechniqueProcedure;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class VoiceLinesTest {

    private final ServerPlayer player = player();
    private final ServerLevel level = player.m_284548_();
    private TestGame.Saved saved;

    @BeforeEach
    void setUp() {
        saved = save();
        // The sound log belongs to the shared level, so entries from earlier tests must be dropped
        // first.
        level.sounds.clear();
    }

    @AfterEach
    void tearDown() {
        saved.restore();
    }

    /** A player's technique line plays once per change, again after an unvoiced technique or a reset to 0. */
    @Test
    void playerTechniqueLinePlaysOncePerChange() {
        technique(player, 40);
        megumi();
        // A second run with the same technique adds nothing, so the count stays at 1.
        megumi();
        assertEquals(1, played(ModSounds.MEGUMI_DOGS.get()));

        technique(player, 35);
        megumi();
        // Counts every recorded sound, not only Megumi's, so a size still at 1 means technique 35
        // played nothing.
        assertEquals(1, level.sounds.size(), "technique 35 has no line");
        technique(player, 40);
        megumi();
        // Going 35 back to 40 counts as a change, so the line plays again and the count reaches 2.
        assertEquals(2, played(ModSounds.MEGUMI_DOGS.get()));

        // A reset to 0 also re-arms the line, so going back to 40 plays it a third time.
        technique(player, 0);
        megumi();
        technique(player, 40);
        megumi();
        assertEquals(3, played(ModSounds.MEGUMI_DOGS.get()));
    }

    /** An NPC's technique and domain lines play once per change. */
    @Test
    void npcTechniqueAndDomainLinesPlayOncePerChange() {
        // Spawns Jogo at the centre of a block, x and z at .5.
        JogoEntity jogo = spawn(JujutsuKaisenModEntities.JOGO.get(), 4.5, 64, 4.5);
        technique(jogo, 138);
        JogoTechniqueProcedure.execute(level, jogo.m_20185_(), jogo.m_20186_(), jogo.m_20189_(), jogo);
        JogoTechniqueProcedure.execute(level, jogo.m_20185_(), jogo.m_20186_(), jogo.m_20189_(), jogo);
        assertEquals(1, played(ModSounds.JOGO_METEOR.get()));

        // The domain line depends on the DOMAINEXPANSION attribute becoming 1 while the game
        // ticks; no procedure is called here.
        attribute(jogo, JujutsuKaisenModAttributes.DOMAINEXPANSION).m_22100_(1);
        game().tick(3);
        assertEquals(1, played(ModSounds.JOGO_DOMAIN.get()));
        // Dropping to 0 for one tick and going back to 1 counts as a new change, so the line plays
        // a second time.
        attribute(jogo, JujutsuKaisenModAttributes.DOMAINEXPANSION).m_22100_(0);
        game().tick(1);
        attribute(jogo, JujutsuKaisenModAttributes.DOMAINEXPANSION).m_22100_(1);
        game().tick(1);
        assertEquals(2, played(ModSounds.JOGO_DOMAIN.get()));
    }

    private void megumi() {
        MegumitechniqueProcedure.execute(level, player.m_20185_(), player.m_20186_(), player.m_20189_(), player);
    }

    /**
     * Static and typed on LivingEntity so it serves the player and the NPC alike; it sets the base
     * value of the host's technique-number attribute.
     */
    private static void technique(LivingEntity entity, double number) {
        attribute(entity, JujutsuKaisenModAttributes.TECHNIQUENUMBER).m_22100_(number);
    }

    /**
     * Matches recorded entries by SoundEvent identity and counts them.
     */
    private long played(SoundEvent sound) {
        return level.sounds.stream().filter(s -> s.sound() == sound).count();
    }
}
