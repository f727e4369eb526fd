/*
 * Declares the mod's entity types in one DeferredRegister under the jujutsu_origins namespace and
 * supplies default attributes for fifteen of them. Each public static field holds a RegistryObject
 * whose lambda builds an EntityType through EntityType.Builder. Loading the class queues these
 * suppliers on ENTITIES. They run only when the entity type registry fires, and from then on get()
 * on a field returns the built type. The nested AttributeRegistration class listens on the mod
 * event bus and, when EntityAttributeCreationEvent arrives, pairs those fifteen types with
 * attributes taken from their entity classes.
 */
package com.Lansano.jujutsu_origins.init;

import com.Lansano.jujutsu_origins.domain.DomainEyeEntity;
import com.Lansano.jujutsu_origins.domain.EyeCurseEntity;
import com.Lansano.jujutsu_origins.domain.UraumeIceEntity;
import com.Lansano.jujutsu_origins.domain.YujiDomainSphereEntity;
import com.Lansano.jujutsu_origins.entity.BlueOrbEntity;
import com.Lansano.jujutsu_origins.entity.BulletPistolEntity;
import com.Lansano.jujutsu_origins.entity.CubeShardEntity;
import com.Lansano.jujutsu_origins.entity.CursedArrowEntity;
import com.Lansano.jujutsu_origins.entity.DaburaDarknessEntity;
import com.Lansano.jujutsu_origins.entity.DaburaLightBeamEntity;
import com.Lansano.jujutsu_origins.entity.DaburaLightPillarEntity;
import com.Lansano.jujutsu_origins.entity.DaburaLightTowerEntity;
import com.Lansano.jujutsu_origins.entity.DaburaLightspeedEntity;
import com.Lansano.jujutsu_origins.entity.DaburaShockwaveEntity;
import com.Lansano.jujutsu_origins.entity.DaburaSigilEntity;
import com.Lansano.jujutsu_origins.entity.FracturePieceEntity;
import com.Lansano.jujutsu_origins.entity.FrostMistEntity;
import com.Lansano.jujutsu_origins.entity.FrostOverlayEntity;
import com.Lansano.jujutsu_origins.entity.Jurei_KuchisakeOnna;
import com.Lansano.jujutsu_origins.entity.MaiZeninEntity;
import com.Lansano.jujutsu_origins.entity.MiwaEntity;
import com.Lansano.jujutsu_origins.entity.NaobitoAfterimageEntity;
import com.Lansano.jujutsu_origins.entity.RedOrbEntity;
import com.Lansano.jujutsu_origins.entity.ShatterShardEntity;
import com.Lansano.jujutsu_origins.entity.ShokoEntity;
import com.Lansano.jujutsu_origins.entity.SimpleDomainRingEntity;
import com.Lansano.jujutsu_origins.entity.SlashArcEntity;
import com.Lansano.jujutsu_origins.entity.SoulDismantleEntity;
import com.Lansano.jujutsu_origins.entity.SoulFxEntity;
import com.Lansano.jujutsu_origins.entity.SoulJudgementEntity;
import com.Lansano.jujutsu_origins.entity.UraumeBreathEntity;
import com.Lansano.jujutsu_origins.entity.UraumeEntity;
import com.Lansano.jujutsu_origins.entity.UraumeFrostZoneEntity;
import com.Lansano.jujutsu_origins.entity.UraumeGroundSpikeEntity;
import com.Lansano.jujutsu_origins.entity.UraumeIceChunkEntity;
import com.Lansano.jujutsu_origins.entity.UraumeIceMeteorEntity;
import com.Lansano.jujutsu_origins.entity.UraumeIceShardEntity;
import com.Lansano.jujutsu_origins.entity.UraumeIceSpikeEntity;
import com.Lansano.jujutsu_origins.hanami.HanamiGroundTearEntity;
import com.Lansano.jujutsu_origins.hanami.HanamiWoodBallEntity;
import com.Lansano.jujutsu_origins.hanami.WoodenBranchWallEntity;
import com.Lansano.jujutsu_origins.hanami.WoodenCageSegmentEntity;
import com.Lansano.jujutsu_origins.hanami.WoodenWallBlockEntity;
import com.Lansano.jujutsu_origins.hanami.WoodenWallPostEntity;
import com.Lansano.jujutsu_origins.hanami.WoodenWallSegmentEntity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static registry entries and has no instance state. Static initializers run in textual
 * order, so ENTITIES must stay declared first: every later field calls register on it, and moving
 * it below them would make those calls hit a null field during class initialization.
 */
public class ModEntities {
  /**
   * Deferred register for entity types in the jujutsu_origins namespace. The first string given to
   * each register call below becomes the path, so "wooden_cage_segment" ends up as
   * jujutsu_origins:wooden_cage_segment. Names must be unique within this register, because a
   * repeated name makes register throw.
   */
  public static final DeferredRegister<EntityType<?>> ENTITIES =
      DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "jujutsu_origins");

  /**
   * The builder lambda runs when the registry fires, not at class load. The explicit type argument
   * on m_20704_ fixes which constructor WoodenCageSegmentEntity::new resolves to. Velocity updates
   * are off and setUpdateInterval(2) sends position updates every 2 ticks, which at 20 ticks per
   * second is about 10 syncs a second. The closing m_20712_ call receives the same namespaced id
   * that the register name produces, so a rename must change both strings.
   */
  public static final RegistryObject<EntityType<WoodenCageSegmentEntity>> WOODEN_CAGE_SEGMENT = ENTITIES.register(
      "wooden_cage_segment",
      () -> EntityType.Builder.<WoodenCageSegmentEntity>m_20704_(WoodenCageSegmentEntity::new, MobCategory.MISC)
          .setShouldReceiveVelocityUpdates(false)
          .setTrackingRange(64)
          .setUpdateInterval(2)
          .m_20719_()
          .m_20716_()
          .m_20699_(1.0F, 1.0F)
          .m_20712_("jujutsu_origins:wooden_cage_segment"));

  /**
   * Uses the same chain as the cage segment, except that position updates go out every 3 ticks
   * (about 6.7 a second at 20 ticks per second) and the second float passed to m_20699_ is 3.0F
   * instead of 1.0F.
   */
  public static final RegistryObject<EntityType<WoodenWallPostEntity>> WOODEN_WALL_POST = ENTITIES.register(
      "wooden_wall_post",
      () -> EntityType.Builder.<WoodenWallPostEntity>m_20704_(WoodenWallPostEntity::new, MobCategory.MISC)
          .setShouldReceiveVelocityUpdates(false)
          .setTrackingRange(64)
          .setUpdateInterval(3)
          .m_20719_()
          .m_20716_()
          .m_20699_(1.0F, 3.0F)
          .m_20712_("jujutsu_origins:wooden_wall_post"));

  /**
   * Shares the wooden entries' common settings: velocity updates off, tracking range 64, and the
   * m_20719_ and m_20716_ calls. It differs in the float pair 3.5F, 2.5F given to m_20699_ and in
   * its 2-tick update interval.
   */
  public static final RegistryObject<EntityType<WoodenBranchWallEntity>> WOODEN_BRANCH_WALL = ENTITIES.register(
      "wooden_branch_wall",
      () -> EntityType.Builder.<WoodenBranchWallEntity>m_20704_(WoodenBranchWallEntity::new, MobCategory.MISC)
          .setShouldReceiveVelocityUpdates(false)
          .setTrackingRange(64)
          .setUpdateInterval(2)
          .m_20719_()
          .m_20716_()
          .m_20699_(3.5F, 2.5F)
          .m_20712_("jujutsu_origins:wooden_branch_wall"));

  /**
   * Has the same settings as WOODEN_CAGE_SEGMENT apart from its factory and id. Each lambda
   * creates its own builder, so changing one of these two entries leaves the other untouched.
   */
  public static final RegistryObject<EntityType<WoodenWallSegmentEntity>> WOODEN_WALL_SEGMENT = ENTITIES.register(
      "wooden_wall_segment",
      () -> EntityType.Builder.<WoodenWallSegmentEntity>m_20704_(WoodenWallSegmentEntity::new, MobCategory.MISC)
          .setShouldReceiveVelocityUpdates(false)
          .setTrackingRange(64)
          .setUpdateInterval(2)
          .m_20719_()
          .m_20716_()
          .m_20699_(1.0F, 1.0F)
          .m_20712_("jujutsu_origins:wooden_wall_segment"));

  /**
   * setUpdateInterval(10) gives this entry the slowest position sync in the file, 2 updates a
   * second at 20 ticks per second. The 0.01F, 0.01F pair passed to m_20699_ is also the smallest
   * here. It is the only wooden entry that gets no event.put in registerAttributes.
   */
  public static final RegistryObject<EntityType<WoodenWallBlockEntity>> WOODEN_WALL_BLOCK = ENTITIES.register(
      "wooden_wall_block",
      () -> EntityType.Builder.<WoodenWallBlockEntity>m_20704_(WoodenWallBlockEntity::new, MobCategory.MISC)
          .setShouldReceiveVelocityUpdates(false)
          .setTrackingRange(64)
          .setUpdateInterval(10)
          .m_20719_()
          .m_20716_()
          .m_20699_(0.01F, 0.01F)
          .m_20712_("jujutsu_origins:wooden_wall_block"));

  /**
   * Keeps the wooden entries' Forge settings, with a 3-tick interval, but calls m_20698_ after
   * m_20719_ where those entries call m_20716_. Its attributes are added in registerAttributes.
   */
  public static final RegistryObject<EntityType<HanamiWoodBallEntity>> HANAMI_WOOD_BALL = ENTITIES.register(
      "hanami_wood_ball",
      () -> EntityType.Builder.<HanamiWoodBallEntity>m_20704_(HanamiWoodBallEntity::new, MobCategory.MISC)
          .setShouldReceiveVelocityUpdates(false)
          .setTrackingRange(64)
          .setUpdateInterval(3)
          .m_20719_()
          .m_20698_()
          .m_20699_(1.6F, 1.2F)
          .m_20712_("jujutsu_origins:hanami_wood_ball"));

  /**
   * Uses MobCategory.MONSTER instead of MISC. The chain calls none of the Forge setters for
   * tracking range, update interval or velocity, so the builder keeps whatever values it holds for
   * those. The type also needs the attribute entry added in registerAttributes.
   */
  public static final RegistryObject<EntityType<MaiZeninEntity>> MAI_ZENIN = ENTITIES.register(
      "mai_zenin",
      () -> EntityType.Builder.<MaiZeninEntity>m_20704_(MaiZeninEntity::new, MobCategory.MONSTER)
          .m_20699_(0.6F, 1.5F)
          .m_20702_(64)
          .m_20712_("jujutsu_origins:mai_zenin"));
  /**
   * Uses the same settings as MAI_ZENIN apart from its factory and id, and also receives
   * attributes in registerAttributes.
   */
  public static final RegistryObject<EntityType<MiwaEntity>> MIWA = ENTITIES.register(
      "miwa",
      () -> EntityType.Builder.<MiwaEntity>m_20704_(MiwaEntity::new, MobCategory.MONSTER)
          .m_20699_(0.6F, 1.5F)
          .m_20702_(64)
          .m_20712_("jujutsu_origins:miwa"));

  /**
   * Follows the MONSTER pattern of MAI_ZENIN, with 1.65F as the second float passed to m_20699_.
   */
  public static final RegistryObject<EntityType<UraumeEntity>> URAUME = ENTITIES.register(
      "uraume",
      () -> EntityType.Builder.<UraumeEntity>m_20704_(UraumeEntity::new, MobCategory.MONSTER)
          .m_20699_(0.6F, 1.65F)
          .m_20702_(64)
          .m_20712_("jujutsu_origins:uraume"));
  /**
   * Follows the MONSTER pattern, with 1.35F as the second float passed to m_20699_. Its attributes
   * are paired in registerAttributes.
   */
  public static final RegistryObject<EntityType<ShokoEntity>> SHOKO = ENTITIES.register(
      "shoko",
      () -> EntityType.Builder.<ShokoEntity>m_20704_(ShokoEntity::new, MobCategory.MONSTER)
          .m_20699_(0.6F, 1.35F)
          .m_20702_(64)
          .m_20712_("jujutsu_origins:shoko"));

  /**
   * setUpdateInterval(1) sends a position update every tick, 20 a second, so the client's copy of
   * this small MISC entity trails the server by at most one tick.
   */
  public static final RegistryObject<EntityType<BulletPistolEntity>> BULLET_PISTOL = ENTITIES.register(
      "bullet_pistol",
      () -> EntityType.Builder.<BulletPistolEntity>m_20704_(BulletPistolEntity::new, MobCategory.MISC)
          .m_20699_(0.25F, 0.25F)
          .m_20702_(64)
          .setUpdateInterval(1)
          .m_20712_("jujutsu_origins:bullet_pistol"));

  /**
   * Uses the same per-tick update chain as BULLET_PISTOL, with 0.5F in place of 0.25F in both
   * arguments to m_20699_.
   */
  public static final RegistryObject<EntityType<CursedArrowEntity>> CURSED_ARROW = ENTITIES.register(
      "cursed_arrow",
      () -> EntityType.Builder.<CursedArrowEntity>m_20704_(CursedArrowEntity::new, MobCategory.MISC)
          .m_20699_(0.5F, 0.5F)
          .m_20702_(64)
          .setUpdateInterval(1)
          .m_20712_("jujutsu_origins:cursed_arrow"));

  /**
   * Registered as MONSTER with the class name kept as Jurei_KuchisakeOnna. The registry name and
   * the m_20712_ id are the lower-case form "jurei_kuchisake_onna", and a matching attribute entry
   * is required in registerAttributes.
   */
  public static final RegistryObject<EntityType<Jurei_KuchisakeOnna>> JUREI_KUCHISAKE_ONNA =
      ENTITIES.register(
          "jurei_kuchisake_onna",
          () -> EntityType.Builder.<Jurei_KuchisakeOnna>m_20704_(Jurei_KuchisakeOnna::new, MobCategory.MONSTER)
              .m_20699_(0.6F, 1.8F)
              .m_20702_(64)
              .m_20712_("jujutsu_origins:jurei_kuchisake_onna"));

  /**
   * Uses the same chain as HANAMI_WOOD_BALL, a 3-tick interval with m_20698_. Its 7.0F, 4.0F pair
   * is the largest passed to m_20699_ in this file. Although it is a MISC type, it still receives
   * attributes in registerAttributes.
   */
  public static final RegistryObject<EntityType<HanamiGroundTearEntity>> HANAMI_GROUND_TEAR = ENTITIES.register(
          "hanami_ground_tear",
          () -> EntityType.Builder.<HanamiGroundTearEntity>m_20704_(HanamiGroundTearEntity::new, MobCategory.MISC)
                  .setShouldReceiveVelocityUpdates(false)
                  .setTrackingRange(64)
                  .setUpdateInterval(3)
                  .m_20719_()
                  .m_20698_()
                  .m_20699_(7.0F, 4.0F)
                  .m_20712_("jujutsu_origins:hanami_ground_tear"));

    /**
     * Uses per-tick position updates and never calls setShouldReceiveVelocityUpdates, so that flag
     * keeps the builder's value. This MISC type is one of those paired with attributes in
     * registerAttributes.
     */
    public static final RegistryObject<EntityType<RedOrbEntity>> RED_ORB = ENTITIES.register(
           "red_orb",
           () -> EntityType.Builder.<RedOrbEntity>m_20704_(RedOrbEntity::new, MobCategory.MISC)
                   .m_20699_(0.6F, 0.6F)
           .m_20702_(64)
           .setUpdateInterval(1)
           .m_20698_()
           .m_20712_("jujutsu_origins:red_orb")
    );

    /**
     * Has the same settings as RED_ORB, with 0.4F in both arguments to m_20699_. It also gets an
     * attribute entry.
     */
    public static final RegistryObject<EntityType<BlueOrbEntity>> BLUE_ORB = ENTITIES.register(
           "blue_orb",
           () -> EntityType.Builder.<BlueOrbEntity>m_20704_(BlueOrbEntity::new, MobCategory.MISC)
                   .m_20699_(0.4F, 0.4F)
           .m_20702_(64)
           .setUpdateInterval(1)
           .m_20698_()
           .m_20712_("jujutsu_origins:blue_orb")
    );
    /**
     * Uses a 2-tick update interval and calls m_20698_ before m_20719_, the reverse of the order
     * used elsewhere in the file. This MISC type is also paired with attributes in
     * registerAttributes.
     */
    public static final RegistryObject<EntityType<NaobitoAfterimageEntity>> NAOBITO_AFTERIMAGE = ENTITIES.register(
            "naobito_afterimage",
            () -> EntityType.Builder.<NaobitoAfterimageEntity>m_20704_(NaobitoAfterimageEntity::new, MobCategory.MISC)
                    .m_20699_(0.6F, 1.8F)
                    .m_20702_(64)
                    .setUpdateInterval(2)
                    .m_20698_()
                    .m_20719_()
                    .m_20712_("jujutsu_origins:naobito_afterimage")
    );
  /**
   * This is the first entry to pass setCustomClientFactory. Forge uses that factory to construct
   * the entity on the client when the spawn packet arrives, so SimpleDomainRingEntity::new must
   * resolve to a constructor matching Forge's client factory as well as the one used by m_20704_.
   * Every entry below this one also passes a client factory.
   */
  public static final RegistryObject<EntityType<SimpleDomainRingEntity>> SIMPLE_DOMAIN_RING = ENTITIES.register(
      "simple_domain_ring",
      () -> EntityType.Builder.<SimpleDomainRingEntity>m_20704_(SimpleDomainRingEntity::new, MobCategory.MISC)
          .m_20699_(0.5F, 0.5F)
          .m_20702_(96)
          .m_20717_(1)
          .setShouldReceiveVelocityUpdates(false)
          .setCustomClientFactory(SimpleDomainRingEntity::new)
          .m_20712_("jujutsu_origins:simple_domain_ring")
  );
  /**
   * Turns velocity updates on, unlike the other client-factory entries. This is one of three such
   * types, with URAUME_ICE_SPIKE and URAUME_ICE_METEOR. The server therefore sends its motion, and
   * clients can carry it forward between position packets.
   */
  public static final RegistryObject<EntityType<UraumeIceShardEntity>> URAUME_ICE_SHARD =
          ENTITIES.register("uraume_ice_shard",
                  () -> EntityType.Builder.<UraumeIceShardEntity>m_20704_(UraumeIceShardEntity::new, MobCategory.MISC)
                          .m_20699_(0.5F, 0.5F)
                          .m_20702_(64)
                          .m_20717_(1)
                          .setShouldReceiveVelocityUpdates(true)
                          .setCustomClientFactory(UraumeIceShardEntity::new)
                          .m_20712_("jujutsu_origins:uraume_ice_shard"));
  /**
   * Uses the same settings as URAUME_ICE_SHARD, with velocity updates on, but passes 1.0F, 1.2F to
   * m_20699_.
   */
  public static final RegistryObject<EntityType<UraumeIceSpikeEntity>> URAUME_ICE_SPIKE =
          ENTITIES.register("uraume_ice_spike",
                  () -> EntityType.Builder.<UraumeIceSpikeEntity>m_20704_(UraumeIceSpikeEntity::new, MobCategory.MISC)
                          .m_20699_(1.0F, 1.2F)
                          .m_20702_(64)
                          .m_20717_(1)
                          .setShouldReceiveVelocityUpdates(true)
                          .setCustomClientFactory(UraumeIceSpikeEntity::new)
                          .m_20712_("jujutsu_origins:uraume_ice_spike"));
  /**
   * m_20717_ receives 20 here, the largest value passed to that call in the file; other entries
   * pass 1 to 3. Velocity updates are off, and m_20716_ is added.
   */
  public static final RegistryObject<EntityType<UraumeFrostZoneEntity>> URAUME_FROST_ZONE =
          ENTITIES.register("uraume_frost_zone",
                  () -> EntityType.Builder.<UraumeFrostZoneEntity>m_20704_(UraumeFrostZoneEntity::new, MobCategory.MISC)
                          .m_20699_(1.0F, 1.0F)
                          .m_20702_(64)
                          .m_20717_(20)
                          .setShouldReceiveVelocityUpdates(false)
                          .setCustomClientFactory(UraumeFrostZoneEntity::new)
                          .m_20716_()
                          .m_20712_("jujutsu_origins:uraume_frost_zone"));
  /**
   * Repeats the frost-zone chain with 0.5F, 0.5F and m_20717_(1).
   */
  public static final RegistryObject<EntityType<UraumeBreathEntity>> URAUME_BREATH =
          ENTITIES.register("uraume_breath",
                  () -> EntityType.Builder.<UraumeBreathEntity>m_20704_(UraumeBreathEntity::new, MobCategory.MISC)
                          .m_20699_(0.5F, 0.5F)
                          .m_20702_(64)
                          .m_20717_(1)
                          .setShouldReceiveVelocityUpdates(false)
                          .setCustomClientFactory(UraumeBreathEntity::new)
                          .m_20716_()
                          .m_20712_("jujutsu_origins:uraume_breath"));
  /**
   * Repeats the frost-zone chain with m_20717_(3) and the pair 1.2F, 2.4F.
   */
  public static final RegistryObject<EntityType<FrostOverlayEntity>> FROST_OVERLAY =
          ENTITIES.register("frost_overlay",
                  () -> EntityType.Builder.<FrostOverlayEntity>m_20704_(FrostOverlayEntity::new, MobCategory.MISC)
                          .m_20699_(1.2F, 2.4F)
                          .m_20702_(64)
                          .m_20717_(3)
                          .setShouldReceiveVelocityUpdates(false)
                          .setCustomClientFactory(FrostOverlayEntity::new)
                          .m_20716_()
                          .m_20712_("jujutsu_origins:frost_overlay"));
  /**
   * Identical to FROST_OVERLAY except for the class, the id and the pair 1.0F, 2.0F.
   */
  public static final RegistryObject<EntityType<UraumeGroundSpikeEntity>> URAUME_GROUND_SPIKE =
          ENTITIES.register("uraume_ground_spike",
                  () -> EntityType.Builder.<UraumeGroundSpikeEntity>m_20704_(UraumeGroundSpikeEntity::new, MobCategory.MISC)
                          .m_20699_(1.0F, 2.0F)
                          .m_20702_(64)
                          .m_20717_(3)
                          .setShouldReceiveVelocityUpdates(false)
                          .setCustomClientFactory(UraumeGroundSpikeEntity::new)
                          .m_20716_()
                          .m_20712_("jujutsu_origins:uraume_ground_spike"));
  /**
   * Repeats the frost chain with m_20717_(3) and 0.5F, 0.5F.
   */
  public static final RegistryObject<EntityType<FrostMistEntity>> FROST_MIST =
          ENTITIES.register("frost_mist",
                  () -> EntityType.Builder.<FrostMistEntity>m_20704_(FrostMistEntity::new, MobCategory.MISC)
                          .m_20699_(0.5F, 0.5F)
                          .m_20702_(64)
                          .m_20717_(3)
                          .setShouldReceiveVelocityUpdates(false)
                          .setCustomClientFactory(FrostMistEntity::new)
                          .m_20716_()
                          .m_20712_("jujutsu_origins:frost_mist"));
  /**
   * Matches URAUME_BREATH except that it omits m_20716_.
   */
  public static final RegistryObject<EntityType<SlashArcEntity>> SLASH_ARC =
          ENTITIES.register("slash_arc",
                  () -> EntityType.Builder.<SlashArcEntity>m_20704_(SlashArcEntity::new, MobCategory.MISC)
                          .m_20699_(0.5F, 0.5F)
                          .m_20702_(64)
                          .m_20717_(1)
                          .setShouldReceiveVelocityUpdates(false)
                          .setCustomClientFactory(SlashArcEntity::new)
                          .m_20712_("jujutsu_origins:slash_arc"));

    /**
     * Uses a 96 argument to m_20702_ and a 3.0F, 3.0F pair, and it is the third entry with
     * velocity updates on.
     */
    public static final RegistryObject<EntityType<UraumeIceMeteorEntity>> URAUME_ICE_METEOR =
          ENTITIES.register("uraume_ice_meteor",
                  () -> EntityType.Builder.<UraumeIceMeteorEntity>m_20704_(UraumeIceMeteorEntity::new, MobCategory.MISC)
                          .m_20699_(3.0F, 3.0F)
                          .m_20702_(96)
                          .m_20717_(1)
                          .setShouldReceiveVelocityUpdates(true)
                          .setCustomClientFactory(UraumeIceMeteorEntity::new)
                .m_20716_()
                          .m_20712_("jujutsu_origins:uraume_ice_meteor"));
  /**
   * Calls setUpdateInterval(1) where the neighbouring Uraume entries call m_20717_, so positions
   * sync every tick. Velocity updates are off.
   */
  public static final RegistryObject<EntityType<UraumeIceChunkEntity>> URAUME_ICE_CHUNK =
      ENTITIES.register("uraume_ice_chunk",
          () -> EntityType.Builder.<UraumeIceChunkEntity>m_20704_(UraumeIceChunkEntity::new, MobCategory.MISC)
              .m_20699_(1.0F, 1.0F)
              .m_20702_(96)
              .setUpdateInterval(1)
              .setShouldReceiveVelocityUpdates(false)
              .setCustomClientFactory(UraumeIceChunkEntity::new)
              .m_20716_()
              .m_20712_("jujutsu_origins:uraume_ice_chunk"));
        /**
         * From here the chain adds m_20719_, m_20716_ and m_20698_ together after the client
         * factory. Most of the remaining entries follow this pattern, with per-tick updates and
         * velocity updates off.
         */
        public static final RegistryObject<EntityType<ShatterShardEntity>> SHATTER_SHARD =
          ENTITIES.register("shatter_shard",
              () -> EntityType.Builder.<ShatterShardEntity>m_20704_(ShatterShardEntity::new, MobCategory.MISC)
                  .m_20699_(0.9F, 0.9F)
                  .m_20702_(96)
                  .setUpdateInterval(1)
                  .setShouldReceiveVelocityUpdates(false)
                  .setCustomClientFactory(ShatterShardEntity::new)
                  .m_20719_()
                  .m_20716_()
                  .m_20698_()
                  .m_20712_("jujutsu_origins:shatter_shard"));
  /**
   * Follows the SHATTER_SHARD pattern but passes 64 to m_20702_ instead of 96.
   */
  public static final RegistryObject<EntityType<DaburaSigilEntity>> DABURA_SIGIL =
      ENTITIES.register("dabura_sigil",
      () -> EntityType.Builder.<DaburaSigilEntity>m_20704_(DaburaSigilEntity::new, MobCategory.MISC)
                  .m_20699_(0.6F, 0.6F)
                  .m_20702_(64)
                  .setUpdateInterval(1)
                  .setShouldReceiveVelocityUpdates(false)
                  .setCustomClientFactory(DaburaSigilEntity::new)
                  .m_20719_()
                  .m_20716_()
                  .m_20698_()
                  .m_20712_("jujutsu_origins:dabura_sigil"));
  /**
   * Repeats the SHATTER_SHARD pattern with 0.6F, 0.6F.
   */
  public static final RegistryObject<EntityType<DaburaLightBeamEntity>> DABURA_LIGHT_BEAM =
      ENTITIES.register("dabura_light_beam",
          () -> EntityType.Builder.<DaburaLightBeamEntity>m_20704_(DaburaLightBeamEntity::new, MobCategory.MISC)
                  .m_20699_(0.6F, 0.6F)
                  .m_20702_(96)
                  .setUpdateInterval(1)
                  .setShouldReceiveVelocityUpdates(false)
                  .setCustomClientFactory(DaburaLightBeamEntity::new)
                  .m_20719_()
                  .m_20716_()
                  .m_20698_()
                  .m_20712_("jujutsu_origins:dabura_light_beam"));
  /**
   * Repeats the SHATTER_SHARD pattern with 1.0F, 1.0F.
   */
  public static final RegistryObject<EntityType<DaburaDarknessEntity>> DABURA_DARKNESS =
      ENTITIES.register("dabura_darkness",
          () -> EntityType.Builder.<DaburaDarknessEntity>m_20704_(DaburaDarknessEntity::new, MobCategory.MISC)
                  .m_20699_(1.0F, 1.0F)
                  .m_20702_(96)
                  .setUpdateInterval(1)
                  .setShouldReceiveVelocityUpdates(false)
                  .setCustomClientFactory(DaburaDarknessEntity::new)
                  .m_20719_()
                  .m_20716_()
                  .m_20698_()
                  .m_20712_("jujutsu_origins:dabura_darkness"));
  /**
   * Uses the SHATTER_SHARD pattern but with a 2-tick update interval, about 10 position syncs a
   * second, and the pair 1.4F, 1.0F.
   */
  public static final RegistryObject<EntityType<DaburaLightPillarEntity>> DABURA_LIGHT_PILLAR =
      ENTITIES.register("dabura_light_pillar",
          () -> EntityType.Builder.<DaburaLightPillarEntity>m_20704_(DaburaLightPillarEntity::new, MobCategory.MISC)
                  .m_20699_(1.4F, 1.0F)
                  .m_20702_(96)
                  .setUpdateInterval(2)
                  .setShouldReceiveVelocityUpdates(false)
                  .setCustomClientFactory(DaburaLightPillarEntity::new)
                  .m_20719_()
                  .m_20716_()
                  .m_20698_()
                  .m_20712_("jujutsu_origins:dabura_light_pillar"));
  /**
   * Matches DABURA_LIGHT_PILLAR except for the first float, 1.8F.
   */
  public static final RegistryObject<EntityType<DaburaLightTowerEntity>> DABURA_LIGHT_TOWER =
      ENTITIES.register("dabura_light_tower",
          () -> EntityType.Builder.<DaburaLightTowerEntity>m_20704_(DaburaLightTowerEntity::new, MobCategory.MISC)
                  .m_20699_(1.8F, 1.0F)
                  .m_20702_(96)
                  .setUpdateInterval(2)
                  .setShouldReceiveVelocityUpdates(false)
                  .setCustomClientFactory(DaburaLightTowerEntity::new)
                  .m_20719_()
                  .m_20716_()
                  .m_20698_()
                  .m_20712_("jujutsu_origins:dabura_light_tower"));
  /**
   * Goes back to per-tick updates, with the pair 0.8F, 1.9F.
   */
  public static final RegistryObject<EntityType<DaburaLightspeedEntity>> DABURA_LIGHTSPEED =
      ENTITIES.register("dabura_lightspeed",
          () -> EntityType.Builder.<DaburaLightspeedEntity>m_20704_(DaburaLightspeedEntity::new, MobCategory.MISC)
                  .m_20699_(0.8F, 1.9F)
                  .m_20702_(96)
                  .setUpdateInterval(1)
                  .setShouldReceiveVelocityUpdates(false)
                  .setCustomClientFactory(DaburaLightspeedEntity::new)
                  .m_20719_()
                  .m_20716_()
                  .m_20698_()
                  .m_20712_("jujutsu_origins:dabura_lightspeed"));
    /**
     * This is the only MONSTER entry that also has a custom client factory. It is the last type
     * paired with attributes in registerAttributes.
     */
    public static final RegistryObject<EntityType<EyeCurseEntity>> EYE_CURSE = ENTITIES.register("eye_curse",
        () -> EntityType.Builder.<EyeCurseEntity>m_20704_(EyeCurseEntity::new, MobCategory.MONSTER)
            .m_20699_(3.0F, 3.0F)
            .m_20702_(96)
            .setUpdateInterval(3)
            .setCustomClientFactory(EyeCurseEntity::new)
            .m_20719_()
            .m_20712_("jujutsu_origins:eye_curse"));

        /**
         * Never calls setShouldReceiveVelocityUpdates, so that flag keeps the builder's value. It
         * uses a 3-tick interval and the three-call tail seen above.
         */
        public static final RegistryObject<EntityType<DomainEyeEntity>> DOMAIN_EYE = ENTITIES.register("domain_eye",
                () -> EntityType.Builder.<DomainEyeEntity>m_20704_(DomainEyeEntity::new, MobCategory.MISC)
                        .m_20699_(1.0F, 1.0F)
                        .m_20702_(96)
                        .setUpdateInterval(3)
                        .setCustomClientFactory(DomainEyeEntity::new)
                        .m_20719_()
                        .m_20716_()
                        .m_20698_()
                        .m_20712_("jujutsu_origins:domain_eye"));
    /**
     * Has the same settings as DOMAIN_EYE apart from the class and id.
     */
    public static final RegistryObject<EntityType<UraumeIceEntity>> URAUME_ICE = ENTITIES.register(
            "uraume_ice",
            () -> EntityType.Builder.<UraumeIceEntity>m_20704_(UraumeIceEntity::new, MobCategory.MISC)
                    .m_20699_(1.0F, 1.0F)
                    .m_20702_(96)
                    .setUpdateInterval(3)
                    .setCustomClientFactory(UraumeIceEntity::new)
                    .m_20719_()
                    .m_20716_()
                    .m_20698_()
                    .m_20712_("jujutsu_origins:uraume_ice")
    );
  /**
   * Has the same settings as DOMAIN_EYE and URAUME_ICE apart from the class and id.
   */
  public static final RegistryObject<EntityType<YujiDomainSphereEntity>> YUJI_DOMAIN_SPHERE = ENTITIES.register(
      "yuji_domain_sphere",
      () -> EntityType.Builder.<YujiDomainSphereEntity>m_20704_(YujiDomainSphereEntity::new, MobCategory.MISC)
          .m_20699_(1.0F, 1.0F)
          .m_20702_(96)
          .setUpdateInterval(3)
          .setCustomClientFactory(YujiDomainSphereEntity::new)
          .m_20719_()
          .m_20716_()
          .m_20698_()
          .m_20712_("jujutsu_origins:yuji_domain_sphere"));
    /**
     * Uses the three-call tail with m_20717_(1) and velocity updates off, and passes 64 to
     * m_20702_.
     */
    public static final RegistryObject<EntityType<SoulDismantleEntity>> SOUL_DISMANTLE = ENTITIES.register("soul_dismantle", () ->
            EntityType.Builder.<SoulDismantleEntity>m_20704_(SoulDismantleEntity::new, MobCategory.MISC)
            .m_20699_(0.5F, 0.5F)
            .m_20702_(64)
            .m_20717_(1)
            .setShouldReceiveVelocityUpdates(false)
            .setCustomClientFactory(SoulDismantleEntity::new)
            .m_20719_()
            .m_20716_()
            .m_20698_()
            .m_20712_("jujutsu_origins:soul_dismantle")
    );
  /**
   * Has the same settings as SOUL_DISMANTLE apart from the class and id.
   */
  public static final RegistryObject<EntityType<SoulJudgementEntity>> SOUL_JUDGEMENT = ENTITIES.register("soul_judgement", () ->
      EntityType.Builder.<SoulJudgementEntity>m_20704_(SoulJudgementEntity::new, MobCategory.MISC)
          .m_20699_(0.5F, 0.5F)
          .m_20702_(64)
          .m_20717_(1)
          .setShouldReceiveVelocityUpdates(false)
          .setCustomClientFactory(SoulJudgementEntity::new)
          .m_20719_()
          .m_20716_()
          .m_20698_()
          .m_20712_("jujutsu_origins:soul_judgement")
    );
  /**
   * Matches SOUL_DISMANTLE except that 96 is passed to m_20702_.
   */
  public static final RegistryObject<EntityType<SoulFxEntity>> SOUL_FX = ENTITIES.register("soul_fx",
      () -> EntityType.Builder.<SoulFxEntity>m_20704_(SoulFxEntity::new, MobCategory.MISC)
          .m_20699_(0.5F, 0.5F)
          .m_20702_(96)
          .m_20717_(1)
          .setShouldReceiveVelocityUpdates(false)
          .setCustomClientFactory(SoulFxEntity::new)
          .m_20719_()
          .m_20716_()
          .m_20698_()
          .m_20712_("jujutsu_origins:soul_fx"));
  /**
   * Like SOUL_FX but passes 2 to m_20717_.
   */
  public static final RegistryObject<EntityType<CubeShardEntity>> CUBE_SHARD = ENTITIES.register("cube_shard",
      () -> EntityType.Builder.<CubeShardEntity>m_20704_(CubeShardEntity::new, MobCategory.MISC)
          .m_20699_(0.5F, 0.5F)
          .m_20702_(96)
          .m_20717_(2)
          .setShouldReceiveVelocityUpdates(false)
          .setCustomClientFactory(CubeShardEntity::new)
          .m_20719_()
          .m_20716_()
          .m_20698_()
          .m_20712_("jujutsu_origins:cube_shard"));
  /**
   * Has the same settings as CUBE_SHARD apart from the class and id.
   */
  public static final RegistryObject<EntityType<DaburaShockwaveEntity>> DABURA_SHOCKWAVE = ENTITIES.register("dabura_shockwave",
      () -> EntityType.Builder.<DaburaShockwaveEntity>m_20704_(DaburaShockwaveEntity::new, MobCategory.MISC)
          .m_20699_(0.5F, 0.5F)
          .m_20702_(96)
          .m_20717_(2)
          .setShouldReceiveVelocityUpdates(false)
          .setCustomClientFactory(DaburaShockwaveEntity::new)
          .m_20719_()
          .m_20716_()
          .m_20698_()
          .m_20712_("jujutsu_origins:dabura_shockwave"));
    /**
     * Uses the pair 0.3F, 0.3F, passes 64 to m_20702_ and 3 to m_20717_, with velocity updates
     * off.
     */
    public static final RegistryObject<EntityType<FracturePieceEntity>> FRACTURE_PIECE = ENTITIES.register("fracture_piece",
            () -> EntityType.Builder.<FracturePieceEntity>m_20704_(FracturePieceEntity::new, MobCategory.MISC)
                    .m_20699_(0.3F, 0.3F)
                    .m_20702_(64)
                    .m_20717_(3)
                    .setShouldReceiveVelocityUpdates(false)
                    .setCustomClientFactory(FracturePieceEntity::new)
                    .m_20719_()
                    .m_20716_()
                    .m_20698_()
                    .m_20712_("jujutsu_origins:fracture_piece")
    );
  /**
   * A static method call initializes the class, so every field initializer above runs once, in
   * order, and each supplier gets queued on ENTITIES. Reading ENTITIES or any other field first
   * has the same effect, because none of them is a compile-time constant.
   */
  public static void init() {
    // No-op: triggers class loading and DeferredRegister registration.
  }

  /**
   * EntityAttributeCreationEvent is posted on the mod event bus, so the MOD bus setting is
   * required. With the Forge bus, registerAttributes would never be called. Forge registers the
   * static subscriber methods of this class, so it is never instantiated.
   */
  @Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.MOD)
  public static class AttributeRegistration {
    /**
     * Must stay static, because the annotation registers the class rather than an instance.
     */
    @SubscribeEvent
    public static void registerAttributes(EntityAttributeCreationEvent event) {
      // get() resolves here because Forge fires this event after entity types have been
      // registered. Each put pairs a built type with the result of its class's createAttributes()
      // passed through m_22265_.
      event.put(WOODEN_CAGE_SEGMENT.get(), WoodenCageSegmentEntity.createAttributes().m_22265_());
      event.put(WOODEN_WALL_POST.get(), WoodenWallPostEntity.createAttributes().m_22265_());
      event.put(WOODEN_BRANCH_WALL.get(), WoodenBranchWallEntity.createAttributes().m_22265_());
      event.put(WOODEN_WALL_SEGMENT.get(), WoodenWallSegmentEntity.createAttributes().m_22265_());
      event.put(HANAMI_WOOD_BALL.get(), HanamiWoodBallEntity.createAttributes().m_22265_());
      event.put(HANAMI_GROUND_TEAR.get(), HanamiGroundTearEntity.createAttributes().m_22265_());
      event.put(JUREI_KUCHISAKE_ONNA.get(), Jurei_KuchisakeOnna.createAttributes().m_22265_());
      event.put(MAI_ZENIN.get(), MaiZeninEntity.createAttributes().m_22265_());
      event.put(MIWA.get(), MiwaEntity.createAttributes().m_22265_());
      event.put(URAUME.get(), UraumeEntity.createAttributes().m_22265_());
      event.put(SHOKO.get(), ShokoEntity.createAttributes().m_22265_());
      // The orbs are MISC types, yet these lines compile only if their classes define a static
      // createAttributes.
      event.put(RED_ORB.get(), RedOrbEntity.createAttributes().m_22265_());
      event.put(BLUE_ORB.get(), BlueOrbEntity.createAttributes().m_22265_());
      event.put(NAOBITO_AFTERIMAGE.get(), NaobitoAfterimageEntity.createAttributes().m_22265_());
        // A type added here needs its RegistryObject field above and a static createAttributes on
        // its class. Otherwise this method does not compile.
        event.put(EYE_CURSE.get(), EyeCurseEntity.createAttributes().m_22265_());
    }
  }

}
