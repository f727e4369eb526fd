// Stand-in for the host mod's JujutsuKaisenModAttributes: its 30 attributes, each default 0 and unbounded.
package net.mcreator.jujutsukaisen.init;

import java.util.stream.Stream;

import net.mcreator.jujutsukaisen.JujutsuKaisenMod;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class JujutsuKaisenModAttributes {
    public static final DeferredRegister<Attribute> REGISTRY = DeferredRegister.create(ForgeRegistries.ATTRIBUTES, JujutsuKaisenMod.MODID);

    public static final RegistryObject<Attribute> ATTACK = REGISTRY.register("attack",
            () -> new HostAttribute("attribute.jujutsu_kaisen.attack"));
    public static final RegistryObject<Attribute> CHARACTERNUMBER = REGISTRY.register("characternumber",
            () -> new HostAttribute("attribute.jujutsu_kaisen.characternumber"));
    public static final RegistryObject<Attribute> CONVERGENCE = REGISTRY.register("convergence",
            () -> new HostAttribute("attribute.jujutsu_kaisen.convergence"));
    public static final RegistryObject<Attribute> COOLTIMETYPE = REGISTRY.register("cooltimetype",
            () -> new HostAttribute("attribute.jujutsu_kaisen.cooltimetype"));
    public static final RegistryObject<Attribute> COST = REGISTRY.register("cost",
            () -> new HostAttribute("attribute.jujutsu_kaisen.cost"));
    public static final RegistryObject<Attribute> CURSEDENERGYVALUE = REGISTRY.register("cursedenergyvalue",
            () -> new HostAttribute("attribute.jujutsu_kaisen.cursedenergyvalue"));
    public static final RegistryObject<Attribute> CURSEDSPIRIT = REGISTRY.register("cursedspirit",
            () -> new HostAttribute("attribute.jujutsu_kaisen.cursedspirit"));
    public static final RegistryObject<Attribute> CURSEDWOMBDEATHPAINTINGS = REGISTRY.register("cursedwombdeathpaintings",
            () -> new HostAttribute("attribute.jujutsu_kaisen.cursedwombdeathpaintings"));
    public static final RegistryObject<Attribute> DOMAINBATTLEAMOUNT = REGISTRY.register("domainbattleamount",
            () -> new HostAttribute("attribute.jujutsu_kaisen.domainbattleamount"));
    public static final RegistryObject<Attribute> DOMAINEXPANSION = REGISTRY.register("domainexpansion",
            () -> new HostAttribute("attribute.jujutsu_kaisen.domainexpansion"));
    public static final RegistryObject<Attribute> DOMAINTICK = REGISTRY.register("domaintick",
            () -> new HostAttribute("attribute.jujutsu_kaisen.domaintick"));
    public static final RegistryObject<Attribute> DOMAINTYPE = REGISTRY.register("domaintype",
            () -> new HostAttribute("attribute.jujutsu_kaisen.domaintype"));
    public static final RegistryObject<Attribute> DOMAINX = REGISTRY.register("domainx",
            () -> new HostAttribute("attribute.jujutsu_kaisen.domainx"));
    public static final RegistryObject<Attribute> DOMAINY = REGISTRY.register("domainy",
            () -> new HostAttribute("attribute.jujutsu_kaisen.domainy"));
    public static final RegistryObject<Attribute> DOMAINZ = REGISTRY.register("domainz",
            () -> new HostAttribute("attribute.jujutsu_kaisen.domainz"));
    public static final RegistryObject<Attribute> HOSTILEVALUE = REGISTRY.register("hostilevalue",
            () -> new HostAttribute("attribute.jujutsu_kaisen.hostilevalue"));
    public static final RegistryObject<Attribute> KEYPUSHN = REGISTRY.register("keypushn",
            () -> new HostAttribute("attribute.jujutsu_kaisen.keypushn"));
    public static final RegistryObject<Attribute> MAXCURSEDENERGY = REGISTRY.register("maxcursedenergy",
            () -> new HostAttribute("attribute.jujutsu_kaisen.maxcursedenergy"));
    // Named by id where the quests mark the mobs they spawn.
    public static final RegistryObject<Attribute> QUESTENTITY = REGISTRY.register("questentity",
            () -> new HostAttribute("attribute.jujutsu_kaisen.questentity"));
    public static final RegistryObject<Attribute> SCALL = REGISTRY.register("scall",
            () -> new HostAttribute("attribute.jujutsu_kaisen.scall"));
    public static final RegistryObject<Attribute> SHIKIGAMIAMOUNT = REGISTRY.register("shikigamiamount",
            () -> new HostAttribute("attribute.jujutsu_kaisen.shikigamiamount"));
    public static final RegistryObject<Attribute> SIMPLEDOMAINHP = REGISTRY.register("simpledomainhp",
            () -> new HostAttribute("attribute.jujutsu_kaisen.simpledomainhp"));
    public static final RegistryObject<Attribute> SPECIALSKILLGAGE = REGISTRY.register("specialskillgage",
            () -> new HostAttribute("attribute.jujutsu_kaisen.specialskillgage"));
    public static final RegistryObject<Attribute> SUKUNAFINGERAMOUNT = REGISTRY.register("sukuna_finger_amount",
            () -> new HostAttribute("attribute.jujutsu_kaisen.sukuna_finger_amount"));
    public static final RegistryObject<Attribute> TECHINQUECHARGE = REGISTRY.register("techinquecharge",
            () -> new HostAttribute("attribute.jujutsu_kaisen.techinquecharge"));
    public static final RegistryObject<Attribute> TECHNIQUEDONE = REGISTRY.register("techniquedone",
            () -> new HostAttribute("attribute.jujutsu_kaisen.techniquedone"));
    public static final RegistryObject<Attribute> TECHNIQUENUMBER = REGISTRY.register("techniquenumber",
            () -> new HostAttribute("attribute.jujutsu_kaisen.techniquenumber"));
    public static final RegistryObject<Attribute> TECHNIQUETICK = REGISTRY.register("techniquetick",
            () -> new HostAttribute("attribute.jujutsu_kaisen.techniquetick"));
    public static final RegistryObject<Attribute> TECHNIQUEYAW = REGISTRY.register("techniqueyaw",
            () -> new HostAttribute("attribute.jujutsu_kaisen.techniqueyaw"));
    public static final RegistryObject<Attribute> YAW = REGISTRY.register("yaw",
            () -> new HostAttribute("attribute.jujutsu_kaisen.yaw"));

    /** Gives every player and every host entity type all the host attributes; the host's curses have CURSEDSPIRIT 1. */
    @SuppressWarnings("unchecked")
    public static void addAttributes(EntityAttributeModificationEvent event) {
        for (RegistryObject<Attribute> attribute : REGISTRY.getEntries()) {
            event.add(EntityType.f_20532_, attribute.get());
            for (RegistryObject<EntityType<?>> type : JujutsuKaisenModEntities.REGISTRY.getEntries())
                event.add((EntityType<? extends LivingEntity>) type.get(), attribute.get());
        }
        // The loop above has already added CURSEDSPIRIT at 0 to each of these types. Forge's
        // builder keeps the last value added for an attribute, so these later adds leave the
        // listed types at base 1. In this stub every id-only curse is the same CursedSpiritEntity
        // class, so all of CURSED_SPIRITS get 1 as well.
        Stream.concat(Stream.<RegistryObject<? extends EntityType<?>>>of(JujutsuKaisenModEntities.CURSEDSPIRITGRADE_13,
                JujutsuKaisenModEntities.CURSEDSPIRITGRADESPECIAL_1, JujutsuKaisenModEntities.DAGON, JujutsuKaisenModEntities.JOGO,
                JujutsuKaisenModEntities.MAHITO, JujutsuKaisenModEntities.HANAMI), JujutsuKaisenModEntities.CURSED_SPIRITS.stream())
                .forEach(curse -> event.add((EntityType<? extends LivingEntity>) curse.get(), CURSEDSPIRIT.get(), 1));
    }

    // A plain attribute with default 0 and no clamping, standing for the host's wide-range attributes.
    static class HostAttribute extends Attribute {
        HostAttribute(String descriptionId) {
            // Every attribute in this stub starts at 0 whatever its id, and the base Attribute
            // class applies no clamping, so any value set is kept as given.
            super(descriptionId, 0);
        }
    }
}
