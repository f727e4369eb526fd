// Stand-in for the host mod's JujutsuKaisenModEntities: its entity types and their attribute suppliers.
package net.mcreator.jujutsukaisen.init;

import java.util.ArrayList;
import java.util.List;

import net.mcreator.jujutsukaisen.entity.BlackflashEntityEntity;
import net.mcreator.jujutsukaisen.entity.BloodMeteoriteEntity;
import net.mcreator.jujutsukaisen.entity.BlueentityEntity;
import net.mcreator.jujutsukaisen.entity.ChosoEntity;
import net.mcreator.jujutsukaisen.entity.ConvergenceEntityEntity;
import net.mcreator.jujutsukaisen.entity.CursedSpiritEntity;
import net.mcreator.jujutsukaisen.entity.Cursedspiritgrade13Entity;
import net.mcreator.jujutsukaisen.entity.Cursedspiritgradespecial1Entity;
import net.mcreator.jujutsukaisen.entity.DagonEntity;
import net.mcreator.jujutsukaisen.entity.DismantleEntityEntity;
import net.mcreator.jujutsukaisen.entity.Dismantleentity2Entity;
import net.mcreator.jujutsukaisen.entity.DivinedogblackEntity;
import net.mcreator.jujutsukaisen.entity.DivinedogwhiteEntity;
import net.mcreator.jujutsukaisen.entity.Flyentity1Entity;
import net.mcreator.jujutsukaisen.entity.GojoSatoru2Entity;
import net.mcreator.jujutsukaisen.entity.Gojosatoru1Entity;
import net.mcreator.jujutsukaisen.entity.GreatSerpentEntity;
import net.mcreator.jujutsukaisen.entity.HanamiEntity;
import net.mcreator.jujutsukaisen.entity.HollowpurpleEntity;
import net.mcreator.jujutsukaisen.entity.ItadoriyujiEntity;
import net.mcreator.jujutsukaisen.entity.JogoEntity;
import net.mcreator.jujutsukaisen.entity.MahitoEntity;
import net.mcreator.jujutsukaisen.entity.MalevolentShrineEntity;
import net.mcreator.jujutsukaisen.entity.MaxElephantEntity;
import net.mcreator.jujutsukaisen.entity.Nanamikento1Entity;
import net.mcreator.jujutsukaisen.entity.NueEntity;
import net.mcreator.jujutsukaisen.entity.PiercingbloodentityEntity;
import net.mcreator.jujutsukaisen.entity.PoisonflyentityEntity;
import net.mcreator.jujutsukaisen.entity.PureloveentityEntity;
import net.mcreator.jujutsukaisen.entity.RabbitEscapeEntity;
import net.mcreator.jujutsukaisen.entity.RikaInperfectEntity;
import net.mcreator.jujutsukaisen.entity.SimpledomainentityEntity;
import net.mcreator.jujutsukaisen.entity.SlicingExorcismEntity;
import net.mcreator.jujutsukaisen.entity.StoneEntity;
import net.mcreator.jujutsukaisen.entity.Sukuna1Entity;
import net.mcreator.jujutsukaisen.entity.Sukuna2Entity;
import net.mcreator.jujutsukaisen.entity.ThewellsunknownabyssEntity;
import net.mcreator.jujutsukaisen.entity.ToadEntity;
import net.mcreator.jujutsukaisen.entity.TornadonormalEntity;
import net.mcreator.jujutsukaisen.entity.YagaMasamichi1Entity;
import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class JujutsuKaisenModEntities {
    public static final DeferredRegister<EntityType<?>> REGISTRY = DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, JujutsuKaisenMod.MODID);

    /**
     * In this stub every type gets the same fixed 0.6 by 1.8 box whatever the entity, so the sizes
     * and hitboxes here prove nothing about the host's types.
     */
    public static final RegistryObject<EntityType<BlackflashEntityEntity>> BLACKFLASH_ENTITY = register("blackflash_entity",
            EntityType.Builder.<BlackflashEntityEntity>m_20704_(BlackflashEntityEntity::new, MobCategory.MISC).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<BloodMeteoriteEntity>> BLOOD_METEORITE = register("blood_meteorite",
            EntityType.Builder.<BloodMeteoriteEntity>m_20704_(BloodMeteoriteEntity::new, MobCategory.MISC).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<BlueentityEntity>> BLUEENTITY = register("blueentity",
            EntityType.Builder.<BlueentityEntity>m_20704_(BlueentityEntity::new, MobCategory.MISC).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<ChosoEntity>> CHOSO_ENTITY = register("choso_entity",
            EntityType.Builder.<ChosoEntity>m_20704_(ChosoEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<ConvergenceEntityEntity>> CONVERGENCE_ENTITY = register("convergence_entity",
            EntityType.Builder.<ConvergenceEntityEntity>m_20704_(ConvergenceEntityEntity::new, MobCategory.MISC).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<Cursedspiritgrade13Entity>> CURSEDSPIRITGRADE_13 = register("cursedspiritgrade_13",
            EntityType.Builder.<Cursedspiritgrade13Entity>m_20704_(Cursedspiritgrade13Entity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<Cursedspiritgradespecial1Entity>> CURSEDSPIRITGRADESPECIAL_1 = register("cursedspiritgradespecial_1",
            EntityType.Builder.<Cursedspiritgradespecial1Entity>m_20704_(Cursedspiritgradespecial1Entity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<DagonEntity>> DAGON = register("dagon",
            EntityType.Builder.<DagonEntity>m_20704_(DagonEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<DismantleEntityEntity>> DISMANTLE_ENTITY = register("dismantle_entity",
            EntityType.Builder.<DismantleEntityEntity>m_20704_(DismantleEntityEntity::new, MobCategory.MISC).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<Dismantleentity2Entity>> DISMANTLEENTITY_2 = register("dismantleentity_2",
            EntityType.Builder.<Dismantleentity2Entity>m_20704_(Dismantleentity2Entity::new, MobCategory.MISC).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<DivinedogblackEntity>> DIVINEDOGBLACK = register("divinedogblack",
            EntityType.Builder.<DivinedogblackEntity>m_20704_(DivinedogblackEntity::new, MobCategory.CREATURE).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<DivinedogwhiteEntity>> DIVINEDOGWHITE = register("divinedogwhite",
            EntityType.Builder.<DivinedogwhiteEntity>m_20704_(DivinedogwhiteEntity::new, MobCategory.CREATURE).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<Flyentity1Entity>> FLYENTITY_1 = register("flyentity_1",
            EntityType.Builder.<Flyentity1Entity>m_20704_(Flyentity1Entity::new, MobCategory.MISC).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<GojoSatoru2Entity>> GOJO_SATORU_2 = register("gojo_satoru_2",
            EntityType.Builder.<GojoSatoru2Entity>m_20704_(GojoSatoru2Entity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<Gojosatoru1Entity>> GOJOSATORU_1 = register("gojosatoru_1",
            EntityType.Builder.<Gojosatoru1Entity>m_20704_(Gojosatoru1Entity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<GreatSerpentEntity>> GREAT_SERPENT = register("great_serpent",
            EntityType.Builder.<GreatSerpentEntity>m_20704_(GreatSerpentEntity::new, MobCategory.CREATURE).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<HanamiEntity>> HANAMI = register("hanami",
            EntityType.Builder.<HanamiEntity>m_20704_(HanamiEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<HollowpurpleEntity>> HOLLOWPURPLE = register("hollowpurple",
            EntityType.Builder.<HollowpurpleEntity>m_20704_(HollowpurpleEntity::new, MobCategory.MISC).m_20699_(0.6f, 1.8f));
    // Named by id where Sukuna's possession leaves a dying Yuji behind.
    public static final RegistryObject<EntityType<ItadoriyujiEntity>> ITADORIYUJI = register("itadoriyuji",
            EntityType.Builder.<ItadoriyujiEntity>m_20704_(ItadoriyujiEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<JogoEntity>> JOGO = register("jogo",
            EntityType.Builder.<JogoEntity>m_20704_(JogoEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<MahitoEntity>> MAHITO = register("mahito",
            EntityType.Builder.<MahitoEntity>m_20704_(MahitoEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<MalevolentShrineEntity>> MALEVOLENT_SHRINE = register("malevolent_shrine",
            EntityType.Builder.<MalevolentShrineEntity>m_20704_(MalevolentShrineEntity::new, MobCategory.MISC).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<MaxElephantEntity>> MAX_ELEPHANT = register("max_elephant",
            EntityType.Builder.<MaxElephantEntity>m_20704_(MaxElephantEntity::new, MobCategory.CREATURE).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<Nanamikento1Entity>> NANAMIKENTO_1 = register("nanamikento_1",
            EntityType.Builder.<Nanamikento1Entity>m_20704_(Nanamikento1Entity::new, MobCategory.MISC).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<NueEntity>> NUE = register("nue",
            EntityType.Builder.<NueEntity>m_20704_(NueEntity::new, MobCategory.CREATURE).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<PiercingbloodentityEntity>> PIERCINGBLOODENTITY = register("piercingbloodentity",
            EntityType.Builder.<PiercingbloodentityEntity>m_20704_(PiercingbloodentityEntity::new, MobCategory.MISC).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<PoisonflyentityEntity>> POISONFLYENTITY = register("poisonflyentity",
            EntityType.Builder.<PoisonflyentityEntity>m_20704_(PoisonflyentityEntity::new, MobCategory.MISC).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<PureloveentityEntity>> PURELOVEENTITY = register("pureloveentity",
            EntityType.Builder.<PureloveentityEntity>m_20704_(PureloveentityEntity::new, MobCategory.MISC).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<RabbitEscapeEntity>> RABBIT_ESCAPE = register("rabbit_escape",
            EntityType.Builder.<RabbitEscapeEntity>m_20704_(RabbitEscapeEntity::new, MobCategory.CREATURE).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<RikaInperfectEntity>> RIKA_INPERFECT = register("rika_inperfect",
            EntityType.Builder.<RikaInperfectEntity>m_20704_(RikaInperfectEntity::new, MobCategory.CREATURE).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<SimpledomainentityEntity>> SIMPLEDOMAINENTITY = register("simpledomainentity",
            EntityType.Builder.<SimpledomainentityEntity>m_20704_(SimpledomainentityEntity::new, MobCategory.MISC).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<SlicingExorcismEntity>> SLICING_EXORCISM = register("slicing_exorcism",
            EntityType.Builder.<SlicingExorcismEntity>m_20704_(SlicingExorcismEntity::new, MobCategory.MISC).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<StoneEntity>> STONE = register("stone",
            EntityType.Builder.<StoneEntity>m_20704_(StoneEntity::new, MobCategory.MISC).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<Sukuna1Entity>> SUKUNA_1 = register("sukuna_1",
            EntityType.Builder.<Sukuna1Entity>m_20704_(Sukuna1Entity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<Sukuna2Entity>> SUKUNA_2 = register("sukuna_2",
            EntityType.Builder.<Sukuna2Entity>m_20704_(Sukuna2Entity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<ThewellsunknownabyssEntity>> THEWELLSUNKNOWNABYSS = register("thewellsunknownabyss",
            EntityType.Builder.<ThewellsunknownabyssEntity>m_20704_(ThewellsunknownabyssEntity::new, MobCategory.CREATURE).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<ToadEntity>> TOAD = register("toad",
            EntityType.Builder.<ToadEntity>m_20704_(ToadEntity::new, MobCategory.CREATURE).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<TornadonormalEntity>> TORNADONORMAL = register("tornadonormal",
            EntityType.Builder.<TornadonormalEntity>m_20704_(TornadonormalEntity::new, MobCategory.MISC).m_20699_(0.6f, 1.8f));
    public static final RegistryObject<EntityType<YagaMasamichi1Entity>> YAGA_MASAMICHI_1 = register("yaga_masamichi_1",
            EntityType.Builder.<YagaMasamichi1Entity>m_20704_(YagaMasamichi1Entity::new, MobCategory.MISC).m_20699_(0.6f, 1.8f));

    // The curses the code names only by id (quest waves): one entry each, all of the shared plain class.
    private static final String[] CURSE_IDS = {"cursed_spirit_grade_22", "cursedspiritflyheads_1",
            "cursedspiritgrade_11", "cursedspiritgrade_12", "cursedspiritgrade_15", "cursedspiritgrade_16", "cursedspiritgrade_17",
            "cursedspiritgrade_21", "cursedspiritgrade_23", "cursedspiritgrade_24", "cursedspiritgrade_25",
            "cursedspiritgrade_31", "cursedspiritgrade_32", "cursedspiritgrade_33", "cursedspiritgrade_34", "cursedspiritgrade_35",
            "cursedspiritgrade_36", "cursedspiritgrade_37", "cursedspiritgrade_39", "cursedspiritgrade_310", "cursedspiritgrade_311",
            "cursedspiritgrade_312", "cursedspiritgrade_313", "cursedspiritgrade_314", "cursedspiritgrade_315", "cursedspiritgrade_316",
            "cursedspiritgrade_317", "cursedspiritgrade_318", "cursedspiritgrade_319", "cursedspiritgrade_320",
            "cursedspiritgrade_3mushroom", "cursedspiritgrade_3putonme"};
    public static final List<RegistryObject<EntityType<CursedSpiritEntity>>> CURSED_SPIRITS = new ArrayList<>();

    static {
        // CURSED_SPIRITS is filled here, during class initialization, so it is complete only once
        // this class has loaded. An id listed twice in CURSE_IDS would be rejected by
        // DeferredRegister as a duplicate name.
        for (String id : CURSE_IDS)
            CURSED_SPIRITS.add(register(id,
                    EntityType.Builder.<CursedSpiritEntity>m_20704_(CursedSpiritEntity::new, MobCategory.MONSTER).m_20699_(0.6f, 1.8f)));
    }

    /**
     * The builder is captured and finished only when Forge runs the supplier during registration,
     * with the id modid:name, so each type is built once, at registry time and not at class load.
     */
    private static <T extends Entity> RegistryObject<EntityType<T>> register(String name, EntityType.Builder<T> builder) {
        return REGISTRY.register(name, () -> builder.m_20712_(JujutsuKaisenMod.MODID + ":" + name));
    }

    /**
     * Forge fires this creation event before EntityAttributeModificationEvent, so every type put
     * here already has a supplier when addAttributes adds the host attributes to it.
     */
    public static void registerAttributes(EntityAttributeCreationEvent event) {
        event.put(BLACKFLASH_ENTITY.get(), BlackflashEntityEntity.createAttributes().m_22265_());
        event.put(BLOOD_METEORITE.get(), BloodMeteoriteEntity.createAttributes().m_22265_());
        event.put(BLUEENTITY.get(), BlueentityEntity.createAttributes().m_22265_());
        event.put(CHOSO_ENTITY.get(), ChosoEntity.createAttributes().m_22265_());
        event.put(CONVERGENCE_ENTITY.get(), ConvergenceEntityEntity.createAttributes().m_22265_());
        event.put(CURSEDSPIRITGRADE_13.get(), Cursedspiritgrade13Entity.createAttributes().m_22265_());
        event.put(CURSEDSPIRITGRADESPECIAL_1.get(), Cursedspiritgradespecial1Entity.createAttributes().m_22265_());
        event.put(DAGON.get(), DagonEntity.createAttributes().m_22265_());
        event.put(DISMANTLE_ENTITY.get(), DismantleEntityEntity.createAttributes().m_22265_());
        event.put(DISMANTLEENTITY_2.get(), Dismantleentity2Entity.createAttributes().m_22265_());
        event.put(DIVINEDOGBLACK.get(), DivinedogblackEntity.createAttributes().m_22265_());
        event.put(DIVINEDOGWHITE.get(), DivinedogwhiteEntity.createAttributes().m_22265_());
        event.put(FLYENTITY_1.get(), Flyentity1Entity.createAttributes().m_22265_());
        event.put(GOJO_SATORU_2.get(), GojoSatoru2Entity.createAttributes().m_22265_());
        event.put(GOJOSATORU_1.get(), Gojosatoru1Entity.createAttributes().m_22265_());
        event.put(GREAT_SERPENT.get(), GreatSerpentEntity.createAttributes().m_22265_());
        event.put(HANAMI.get(), HanamiEntity.createAttributes().m_22265_());
        event.put(HOLLOWPURPLE.get(), HollowpurpleEntity.createAttributes().m_22265_());
        event.put(ITADORIYUJI.get(), ItadoriyujiEntity.createAttributes().m_22265_());
        event.put(JOGO.get(), JogoEntity.createAttributes().m_22265_());
        event.put(MAHITO.get(), MahitoEntity.createAttributes().m_22265_());
        event.put(MALEVOLENT_SHRINE.get(), MalevolentShrineEntity.createAttributes().m_22265_());
        event.put(MAX_ELEPHANT.get(), MaxElephantEntity.createAttributes().m_22265_());
        event.put(NANAMIKENTO_1.get(), Nanamikento1Entity.createAttributes().m_22265_());
        event.put(NUE.get(), NueEntity.createAttributes().m_22265_());
        event.put(PIERCINGBLOODENTITY.get(), PiercingbloodentityEntity.createAttributes().m_22265_());
        event.put(POISONFLYENTITY.get(), PoisonflyentityEntity.createAttributes().m_22265_());
        event.put(PURELOVEENTITY.get(), PureloveentityEntity.createAttributes().m_22265_());
        event.put(RABBIT_ESCAPE.get(), RabbitEscapeEntity.createAttributes().m_22265_());
        event.put(RIKA_INPERFECT.get(), RikaInperfectEntity.createAttributes().m_22265_());
        event.put(SIMPLEDOMAINENTITY.get(), SimpledomainentityEntity.createAttributes().m_22265_());
        event.put(SLICING_EXORCISM.get(), SlicingExorcismEntity.createAttributes().m_22265_());
        event.put(STONE.get(), StoneEntity.createAttributes().m_22265_());
        event.put(SUKUNA_1.get(), Sukuna1Entity.createAttributes().m_22265_());
        event.put(SUKUNA_2.get(), Sukuna2Entity.createAttributes().m_22265_());
        event.put(THEWELLSUNKNOWNABYSS.get(), ThewellsunknownabyssEntity.createAttributes().m_22265_());
        event.put(TOAD.get(), ToadEntity.createAttributes().m_22265_());
        event.put(TORNADONORMAL.get(), TornadonormalEntity.createAttributes().m_22265_());
        event.put(YAGA_MASAMICHI_1.get(), YagaMasamichi1Entity.createAttributes().m_22265_());
        // All id-only curses share CursedSpiritEntity.createAttributes, so in this stub they all
        // get identical base attributes.
        for (RegistryObject<EntityType<CursedSpiritEntity>> curse : CURSED_SPIRITS)
            event.put(curse.get(), CursedSpiritEntity.createAttributes().m_22265_());
    }
}
