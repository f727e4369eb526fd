/*
 * Binds renderer factories to the mod's entity types, to one block entity type and to one entity
 * type owned by another mod, when the client's renderer registration event fires. Each factory is
 * a constructor reference that the game calls later with a render context, so no renderer object
 * is built here. The subscriber is limited to the client side, so this method never runs on a
 * dedicated server.
 */
package com.Lansano.jujutsu_origins.init;

import com.Lansano.jujutsu_origins.client.renderer.BlueOrbRenderer;
import com.Lansano.jujutsu_origins.client.renderer.BulletPistolRenderer;
import com.Lansano.jujutsu_origins.client.renderer.CubeShardRenderer;
import com.Lansano.jujutsu_origins.client.renderer.CursedArrowRenderer;
import com.Lansano.jujutsu_origins.client.renderer.DaburaDarknessRenderer;
import com.Lansano.jujutsu_origins.client.renderer.DaburaLightBeamRenderer;
import com.Lansano.jujutsu_origins.client.renderer.DaburaLightPillarRenderer;
import com.Lansano.jujutsu_origins.client.renderer.DaburaLightTowerRenderer;
import com.Lansano.jujutsu_origins.client.renderer.DaburaLightspeedRenderer;
import com.Lansano.jujutsu_origins.client.renderer.DaburaShockwaveRenderer;
import com.Lansano.jujutsu_origins.client.renderer.DaburaSigilRenderer;
import com.Lansano.jujutsu_origins.client.renderer.FracturePieceRenderer;
import com.Lansano.jujutsu_origins.client.renderer.FrostMistRenderer;
import com.Lansano.jujutsu_origins.client.renderer.FrostOverlayRenderer;
import com.Lansano.jujutsu_origins.client.renderer.Jurei_KuchisakeOnnaRenderer;
import com.Lansano.jujutsu_origins.client.renderer.MaiZeninRenderer;
import com.Lansano.jujutsu_origins.client.renderer.MiwaRenderer;
import com.Lansano.jujutsu_origins.client.renderer.NaobitoAfterimageRenderer;
import com.Lansano.jujutsu_origins.client.renderer.RedOrbRenderer;
import com.Lansano.jujutsu_origins.client.renderer.ShatterShardRenderer;
import com.Lansano.jujutsu_origins.client.renderer.ShokoRenderer;
import com.Lansano.jujutsu_origins.client.renderer.SimpleDomainRingRenderer;
import com.Lansano.jujutsu_origins.client.renderer.SlashArcRenderer;
import com.Lansano.jujutsu_origins.client.renderer.SoulDismantleRenderer;
import com.Lansano.jujutsu_origins.client.renderer.SoulFxRenderer;
import com.Lansano.jujutsu_origins.client.renderer.SoulJudgementRenderer;
import com.Lansano.jujutsu_origins.client.renderer.UraumeBreathRenderer;
import com.Lansano.jujutsu_origins.client.renderer.UraumeFrostZoneRenderer;
import com.Lansano.jujutsu_origins.client.renderer.UraumeIceChunkRenderer;
import com.Lansano.jujutsu_origins.client.renderer.UraumeIceMeteorRenderer;
import com.Lansano.jujutsu_origins.client.renderer.UraumeIceShardRenderer;
import com.Lansano.jujutsu_origins.client.renderer.UraumeRenderer;
import com.Lansano.jujutsu_origins.domain.DaburaDomainBlocks;
import com.Lansano.jujutsu_origins.domain.DomainEyeRenderer;
import com.Lansano.jujutsu_origins.domain.EyeCurseRenderer;
import com.Lansano.jujutsu_origins.domain.UraumeIceRenderer;
import com.Lansano.jujutsu_origins.domain.YujiDomainSphereRenderer;
import com.Lansano.jujutsu_origins.domain.YujiSkyBlockRenderer;
import com.Lansano.jujutsu_origins.hanami.HanamiGroundTearRenderer;
import com.Lansano.jujutsu_origins.hanami.HanamiWoodBallRenderer;
import com.Lansano.jujutsu_origins.hanami.WoodenBranchWallRenderer;
import com.Lansano.jujutsu_origins.hanami.WoodenCageSegmentRenderer;
import com.Lansano.jujutsu_origins.hanami.WoodenWallBlockRenderer;
import com.Lansano.jujutsu_origins.hanami.WoodenWallPostRenderer;
import com.Lansano.jujutsu_origins.hanami.WoodenWallSegmentRenderer;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.EntityRenderersEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class ModEntityRenderers {

    /**
     * Every holder read here has get() called immediately rather than deferred, so each must
     * already hold a registered type. RegisterRenderers is posted after registries are populated,
     * which is what makes these calls succeed.
     */
    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Hanami Wooden Cage (internal floor segment)
        event.registerEntityRenderer(ModEntities.WOODEN_CAGE_SEGMENT.get(), WoodenCageSegmentRenderer::new);
        // Perimeter wall/floor entity renderers
        event.registerEntityRenderer(ModEntities.WOODEN_WALL_POST.get(), WoodenWallPostRenderer::new);
        event.registerEntityRenderer(ModEntities.WOODEN_BRANCH_WALL.get(), WoodenBranchWallRenderer::new);
        event.registerEntityRenderer(ModEntities.WOODEN_WALL_SEGMENT.get(), WoodenWallSegmentRenderer::new);
        event.registerEntityRenderer(ModEntities.WOODEN_WALL_BLOCK.get(), WoodenWallBlockRenderer::new);
        // Hanami wood ball
        event.registerEntityRenderer(ModEntities.HANAMI_WOOD_BALL.get(), HanamiWoodBallRenderer::new);
        // Hanami ground tear (AOE warning)
        event.registerEntityRenderer(ModEntities.HANAMI_GROUND_TEAR.get(), HanamiGroundTearRenderer::new);

        // Custom spawn egg mob renderers
        event.registerEntityRenderer(ModEntities.JUREI_KUCHISAKE_ONNA.get(), Jurei_KuchisakeOnnaRenderer::new);
        // Each of the five spawn-egg mobs maps to its own renderer class, so changing one mob's
        // look touches only its own line.
        event.registerEntityRenderer(ModEntities.MAI_ZENIN.get(), MaiZeninRenderer::new);
        event.registerEntityRenderer(ModEntities.MIWA.get(), MiwaRenderer::new);
        event.registerEntityRenderer(ModEntities.SHOKO.get(), ShokoRenderer::new);
        event.registerEntityRenderer(ModEntities.URAUME.get(), UraumeRenderer::new);

        // Bullet projectiles
        event.registerEntityRenderer(ModEntities.BULLET_PISTOL.get(), BulletPistolRenderer::new);

        // Miwa ranged attack projectiles
        event.registerEntityRenderer(ModEntities.CURSED_ARROW.get(), CursedArrowRenderer::new);

        // Shared orb projectiles
        event.registerEntityRenderer(ModEntities.RED_ORB.get(), RedOrbRenderer::new);
        // The red and blue orbs are two separate entity types with two separate renderers, though
        // the comment above groups them together.
        event.registerEntityRenderer(ModEntities.BLUE_ORB.get(), BlueOrbRenderer::new);

        // Passive technique visuals (Naobito / Simple Domain)
        event.registerEntityRenderer(ModEntities.NAOBITO_AFTERIMAGE.get(), NaobitoAfterimageRenderer::new);
        event.registerEntityRenderer(ModEntities.SIMPLE_DOMAIN_RING.get(), SimpleDomainRingRenderer::new);

        // Uraume ice entity renderers
        event.registerEntityRenderer(ModEntities.URAUME_ICE_SHARD.get(), UraumeIceShardRenderer::new);
        // URAUME_ICE_SPIKE and the ground spike on the next line reuse UraumeIceShardRenderer. Any
        // change to that renderer therefore alters all three ice types at once; giving one of them
        // its own look means swapping the factory on its line.
        event.registerEntityRenderer(ModEntities.URAUME_ICE_SPIKE.get(), UraumeIceShardRenderer::new);
        event.registerEntityRenderer(ModEntities.URAUME_GROUND_SPIKE.get(), UraumeIceShardRenderer::new);
        event.registerEntityRenderer(ModEntities.FROST_MIST.get(), FrostMistRenderer::new);
        event.registerEntityRenderer(ModEntities.URAUME_FROST_ZONE.get(), UraumeFrostZoneRenderer::new);
        event.registerEntityRenderer(ModEntities.URAUME_BREATH.get(), UraumeBreathRenderer::new);
        // The mist, the frost zone and this overlay each have their own renderer class, unlike the
        // three spike types above, so each can be drawn independently.
        event.registerEntityRenderer(ModEntities.FROST_OVERLAY.get(), FrostOverlayRenderer::new);

        // Slash and soul entity renderers
        event.registerEntityRenderer(ModEntities.SLASH_ARC.get(), SlashArcRenderer::new);
        // SLASH_ARC and the three soul types each get a distinct renderer, so their visuals are
        // set one type at a time.
        event.registerEntityRenderer(ModEntities.SOUL_DISMANTLE.get(), SoulDismantleRenderer::new);
        event.registerEntityRenderer(ModEntities.SOUL_JUDGEMENT.get(), SoulJudgementRenderer::new);
        event.registerEntityRenderer(ModEntities.SOUL_FX.get(), SoulFxRenderer::new);

        // Shard projectile renderers
        event.registerEntityRenderer(ModEntities.CUBE_SHARD.get(), CubeShardRenderer::new);
        // The cube, shatter and fracture shards are three entity types with three renderers, even
        // though all are grouped as shards.
        event.registerEntityRenderer(ModEntities.SHATTER_SHARD.get(), ShatterShardRenderer::new);
        event.registerEntityRenderer(ModEntities.FRACTURE_PIECE.get(), FracturePieceRenderer::new);

        // Dabura shockwave renderer
        event.registerEntityRenderer(ModEntities.DABURA_SHOCKWAVE.get(), DaburaShockwaveRenderer::new);

        // Uraume ice cluster attack entity renderers
        event.registerEntityRenderer(ModEntities.URAUME_ICE_METEOR.get(), UraumeIceMeteorRenderer::new);
        // The meteor and the chunk it may break into are registered as separate types, each with
        // its own renderer.
        event.registerEntityRenderer(ModEntities.URAUME_ICE_CHUNK.get(), UraumeIceChunkRenderer::new);

        // Dabura sigil, light and darkness entity renderers
        event.registerEntityRenderer(ModEntities.DABURA_SIGIL.get(), DaburaSigilRenderer::new);
        // All six Dabura entity types in this group map one-to-one to renderer classes; none is
        // shared.
        event.registerEntityRenderer(ModEntities.DABURA_LIGHT_BEAM.get(), DaburaLightBeamRenderer::new);
        event.registerEntityRenderer(ModEntities.DABURA_DARKNESS.get(), DaburaDarknessRenderer::new);
        event.registerEntityRenderer(ModEntities.DABURA_LIGHT_PILLAR.get(), DaburaLightPillarRenderer::new);
        event.registerEntityRenderer(ModEntities.DABURA_LIGHT_TOWER.get(), DaburaLightTowerRenderer::new);
        event.registerEntityRenderer(ModEntities.DABURA_LIGHTSPEED.get(), DaburaLightspeedRenderer::new);

        // Eye Curse mark renderer
        event.registerEntityRenderer(ModEntities.EYE_CURSE.get(), EyeCurseRenderer::new);

        // Domain Eye projectile renderer
        event.registerEntityRenderer(ModEntities.DOMAIN_EYE.get(), DomainEyeRenderer::new);

        // Uraume ice renderer
        event.registerEntityRenderer(ModEntities.URAUME_ICE.get(), UraumeIceRenderer::new);

        // Yuji domain sphere
        event.registerEntityRenderer(ModEntities.YUJI_DOMAIN_SPHERE.get(), YujiDomainSphereRenderer::new);
        // This is the block-entity counterpart of the calls above. Its factory is built from a
        // block entity renderer context, and the type comes from DaburaDomainBlocks rather than
        // ModEntities, so that register must also be populated before this event fires.
        event.registerBlockEntityRenderer(DaburaDomainBlocks.YUJI_SKY_BE.get(), YujiSkyBlockRenderer::new);

        // Override JJK's PureLoveEntity renderer with our custom one
        try {
            // The other mod's entity type is reached by fully qualified name inside the try block.
            // Any Exception thrown while fetching its holder or registering the factory is caught
            // below. The renderer map keeps one factory per entity type, so whichever registration
            // for PURELOVEENTITY runs last decides which renderer is used.
            event.registerEntityRenderer(
                    net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities.PURELOVEENTITY.get(),
                    com.Lansano.jujutsu_origins.client.renderer.PureLoveOrbRenderer::new);
        } catch (Exception e) {
            // A failure is only printed to standard output with the exception message. Because
            // this is the final step, every renderer registered above stays in place.
            System.out.println("[Origins] PureLove renderer override failed: " + e.getMessage());
        }
    }
}
