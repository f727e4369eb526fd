/*
 * Tests whether a special-grade curse opens its own domain, as set by the curse_domain_enabled key
 * in the server config file, and what the host's domain attack does to a nearby player. Before
 * each test the player stands at the origin and a special-grade curse is spawned 5 blocks away,
 * targeting the player, at 40% health with 2000 cursed energy. curseDomainInServerFile rewrites
 * the key in the TOML file and reloads the matching config; tearDown writes false back before
 * restoring the snapshot. tickCurse runs the curse's tick procedure until the domain attribute
 * leaves 0 or the limit is reached.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import com.Lansano.jujutsu_origins.config.ServerConfig;

import net.mcreator.jujutsukaisen.entity.Cursedspiritgradespecial1Entity;
import net.mcreator.jujutsukaisen.entity.DagonEntity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModMobEffects;
import net.mcreator.jujutsukaisen.procedures.DomainexpansionhitattackProcedure;
import net.mcreator.jujutsukaisen.procedures.Special_grade_curse_tickProcedure;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.fml.ModLoadingContext;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class CurseDomainTest {

    private TestGame.Saved saved;
    private ServerPlayer player;
    private Cursedspiritgradespecial1Entity curse;

    @BeforeEach
    void woundedCurseNearPlayer() {
        saved = TestGame.save();
        player = TestGame.player();
        player.m_6034_(0, 0, 0);
        curse = TestGame.spawn(JujutsuKaisenModEntities.CURSEDSPIRITGRADESPECIAL_1.get(), 5, 0, 0);
        curse.m_6710_(player);
        curse.m_21153_(curse.m_21233_() * 0.4f);
        curse.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get()).m_22100_(2000);
    }

    @AfterEach
    void tearDown() throws IOException {
        curseDomainInServerFile(false);
        saved.restore();
    }

    /** The server owner edits the server config file; the config is loaded from it as at the start. */
    private static void curseDomainInServerFile(boolean on) throws IOException {
        Path file = Paths.get("world/serverconfig/jujutsu_origins-server.toml");
        // The regex replaces whatever word follows the key, true or false, with the requested
        // value, and the rest of the file is written back unchanged.
        Files.writeString(file, Files.readString(file).replaceAll("curse_domain_enabled = \\w+", "curse_domain_enabled = " + on));
        // Only the config whose spec is ServerConfig.SPEC is reloaded; orElseThrow fails the test
        // if no such config is registered.
        ModLoadingContext.get().getConfigs().stream().filter(c -> c.getSpec() == ServerConfig.SPEC).findFirst().orElseThrow().load();
    }

    private double tickCurse(int times) {
        // The loop stops on the first tick that opens the domain, so 3000 or 1000 is only an upper
        // bound on the ticks run.
        for (int i = 0; i < times && domainExpansion() == 0; i++) {
            Special_grade_curse_tickProcedure.execute(curse.m_9236_(), curse.m_20185_(), curse.m_20186_(), curse.m_20189_(), curse);
        }
        return domainExpansion();
    }

    private double domainExpansion() {
        // 0 means the curse's domain is shut; an opened domain reads 3 in these tests.
        return curse.m_21051_(JujutsuKaisenModAttributes.DOMAINEXPANSION.get()).m_22135_();
    }

    /** With the server config on, a curse at 40% health opens its own 22-block domain and pays 1500 cursed energy. */
    @Test
    void woundedCurseOpensItsDomain() throws IOException {
        curseDomainInServerFile(true);
        // The domain reads 3 and its size is stored as 22; energy falling from 2000 to 500 is the
        // 1500 the domain costs.
        assertEquals(3.0, tickCurse(3000));
        assertEquals(22.0, curse.getPersistentData().m_128459_("domain_size"));
        assertEquals(500.0, curse.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get()).m_22135_());
        assertTrue(curse.m_21023_(JujutsuKaisenModMobEffects.ORIGINOF_CURSED_ENERGY.get()));
    }

    /** The domain stays shut while the config is off. */
    @Test
    void configOffKeepsTheDomainShut() {
        // The file is left as it is; with the key off, the curse keeps all 2000 cursed energy.
        assertEquals(0.0, tickCurse(1000));
        assertEquals(2000.0, curse.m_21051_(JujutsuKaisenModAttributes.CURSEDENERGYVALUE.get()).m_22135_());
    }

    /** Above half health the curse does not open its domain. */
    @Test
    void healthyCurseKeepsTheDomainShut() throws IOException {
        curseDomainInServerFile(true);
        // Full health is above the half-health threshold, so even 1000 ticks open nothing.
        curse.m_21153_(curse.m_21233_());
        assertEquals(0.0, tickCurse(1000));
    }

    /** The curse's domain attack hits everyone within 22 blocks with its effects; other casters keep the host's. */
    @Test
    void curseDomainAttackHitsThoseInside() {
        DomainexpansionhitattackProcedure.execute(curse.m_9236_(), curse.m_20185_(), curse.m_20186_(), curse.m_20189_(), curse);
        // The curse at (5, 0, 0) is well within 22 blocks of the player at the origin.
        assertTrue(player.m_21223_() < player.m_21233_());
        assertTrue(player.m_21023_(MobEffects.f_19615_) && player.m_21023_(MobEffects.f_19597_) && player.m_21023_(MobEffects.f_19599_));

        player.m_21219_();
        // The player's effects are cleared first, so f_19615_ still missing after Dagon's attack
        // shows that Dagon's domain does not apply the curse's effects.
        DagonEntity dagon = TestGame.spawn(JujutsuKaisenModEntities.DAGON.get(), 5, 0, 5);
        DomainexpansionhitattackProcedure.execute(dagon.m_9236_(), dagon.m_20185_(), dagon.m_20186_(), dagon.m_20189_(), dagon);
        assertFalse(player.m_21023_(MobEffects.f_19615_));
    }
}
