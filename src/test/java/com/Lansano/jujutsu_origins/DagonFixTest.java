/*
 * Checks the redirect on the host's PlayanimationProcedure: for a Dagon, the domain expansion
 * animation names are swapped for others before they are stored, while a Sukuna keeps the name it
 * was given. Entities are only created in the player's level, never added to it, since the tests
 * read nothing but the stored animation values.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;

import net.mcreator.jujutsukaisen.entity.DagonEntity;
import net.mcreator.jujutsukaisen.entity.Sukuna1Entity;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.procedures.PlayanimationProcedure;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;

class DagonFixTest {

    /** The host's domain animation for Dagon plays as death_swarm, and the entity's field follows it. */
    @Test
    void dagonDomainAnimationIsRedirected() {
        Level level = TestGame.player().m_9236_();
        DagonEntity dagon = JujutsuKaisenModEntities.DAGON.get().m_20615_(level);
        PlayanimationProcedure.execute(dagon, "dagon_domain_expansion");
        assertEquals("death_swarm", dagon.getSyncedAnimation());
        // The entity's animationprocedure field takes the same new name as the synced animation.
        assertEquals("death_swarm", dagon.animationprocedure);
        PlayanimationProcedure.execute(dagon, "dagon_domain_expansion2");
        // The second expansion name maps on to the third.
        assertEquals("dagon_domain_expansion3", dagon.animationprocedure);
    }

    /** Other entities keep the animation they were given. */
    @Test
    void otherEntitiesAreNotRedirected() {
        Level level = TestGame.player().m_9236_();
        Sukuna1Entity sukuna = JujutsuKaisenModEntities.SUKUNA_1.get().m_20615_(level);
        PlayanimationProcedure.execute(sukuna, "dagon_domain_expansion");
        assertEquals("dagon_domain_expansion", sukuna.getSyncedAnimation());
    }
}
