/*
 * Registers the mod's sound events through one DeferredRegister. Each public field is created
 * while the class is initialised. The register helper turns a lowercase path into a
 * ResourceLocation under jujutsu_origins and hands SOUNDS a supplier. That supplier builds the
 * SoundEvent only when the deferred register performs registration, and callers read a sound
 * through its RegistryObject once that has run. The only order the code needs is that SOUNDS is
 * initialised before the first register call; the grouping comments mean nothing to the registry.
 */
package com.Lansano.jujutsu_origins.init;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Holds only static state; nothing needs an instance, and the fields are filled in declaration
 * order when the class is first touched.
 */
public class ModSounds {
    /**
     * Declared above the sound fields because static initialisers run top to bottom; if a register
     * call ran before this assignment, SOUNDS would still be null and class loading would fail
     * with a NullPointerException.
     */
    public static final DeferredRegister<SoundEvent> SOUNDS =
            DeferredRegister.create(ForgeRegistries.SOUND_EVENTS, "jujutsu_origins");

    // Sukunas Sounds
    public static final RegistryObject<SoundEvent> SUKUNA_DISMANTLE = register("sukuna_dismantle");
    /**
     * Numbered variants such as sukuna_dismantle2 to sukuna_dismantle4 are separate registry
     * entries; the digit is only part of the path, so each variant needs its own field and its own
     * name.
     */
    public static final RegistryObject<SoundEvent> SUKUNA_DISMANTLE2 = register("sukuna_dismantle2");
    public static final RegistryObject<SoundEvent> SUKUNA_DISMANTLE3 = register("sukuna_dismantle3");
    public static final RegistryObject<SoundEvent> SUKUNA_DISMANTLE4 = register("sukuna_dismantle4");
    public static final RegistryObject<SoundEvent> SUKUNA_CLEAVE = register("sukuna_cleave");
    public static final RegistryObject<SoundEvent> SUKUNA_FUGA = register("sukuna_fuga");;
    public static final RegistryObject<SoundEvent> SUKUNA_FUGA2  = register("sukuna_fuga2");
    /**
     * Domain sounds come in pairs, a base entry and a _2 entry, each with a distinct path; the
     * same pattern repeats for several characters below.
     */
    public static final RegistryObject<SoundEvent> SUKUNA_DOMAIN = register("sukuna_domain");
    public static final RegistryObject<SoundEvent> SUKUNA_DOMAIN_2 = register("sukuna_domain_2");
    public static final RegistryObject<SoundEvent> SUKUNA_ATTACK = register("sukuna_attack");
    /**
     * Dialogue lines are ordinary sound events; nothing here separates speech from effects, so the
     * sound source is chosen wherever they are played.
     */
    public static final RegistryObject<SoundEvent> SUKUNA_DIALOGUE_RYOMEN = register("sukuna_dialogue_ryomen");
    public static final RegistryObject<SoundEvent> SUKUNA_DIALOGUE_GAME = register("sukuna_dialogue_game");
    public static final RegistryObject<SoundEvent> SUKUNA_DIALOGUE_WELCOME = register("sukuna_dialogue_welcome");
    public static final RegistryObject<SoundEvent> SUKUNA_DIALOGUE_WSP = register("sukuna_dialogue_wsp");
    public static final RegistryObject<SoundEvent> SUKUNA_TAUNT_LONG = register("sukuna_taunt_long");
    public static final RegistryObject<SoundEvent> SUKUNA_TAUNT_SHORT = register("sukuna_taunt_short");

    //Sukuna Dialogues
    public static final RegistryObject<SoundEvent> SUKUNA_DIALOGUE_DISMANTLE =
            register("sukuna_dialogue_dismantle");

    /**
     * Registered without a character prefix, so its id is just jujutsu_origins:heartbeat.
     */
    public static final RegistryObject<SoundEvent> HEARTBEAT = register("heartbeat");

    //Gojo Sounds
    public static final RegistryObject<SoundEvent> GOJO_DOMAIN = register("gojo_domain");
    /**
     * GOJO_DOMAIN and GOJO_DOMAIN_2 resolve to jujutsu_origins:gojo_domain and
     * jujutsu_origins:gojo_domain_2, since register prefixes the mod namespace to the given path.
     */
    public static final RegistryObject<SoundEvent> GOJO_DOMAIN_2 = register("gojo_domain_2");
    public static final RegistryObject<SoundEvent> GOJO_BLUE = register("gojo_blue");
    public static final RegistryObject<SoundEvent> GOJO_RED = register("gojo_red");
    public static final RegistryObject<SoundEvent> GOJO_PURPLE = register("gojo_purple");

    //Yuji Sounds
    public static final RegistryObject<SoundEvent> YUJI_DISMANTLE = register("yuji_dismantle");;

    //Megumi Sounds
    public static final RegistryObject<SoundEvent> MEGUMI_DOMAIN = register("megumi_domain");
    /**
     * Megumi entries use one field per summon; adding another means adding a field with a new
     * unique path here.
     */
    public static final RegistryObject<SoundEvent> MEGUMI_DOMAIN_2 = register("megumi_domain_2");
    public static final RegistryObject<SoundEvent> MEGUMI_DOGS = register("megumi_dogs");
    public static final RegistryObject<SoundEvent> MEGUMI_NUE = register("megumi_nue");
    public static final RegistryObject<SoundEvent> MEGUMI_TOAD = register("megumi_toad");
    public static final RegistryObject<SoundEvent> MEGUMI_RABBIT = register("megumi_rabbit");
    public static final RegistryObject<SoundEvent> MEGUMI_ELEPHANT = register("megumi_elephant");
    public static final RegistryObject<SoundEvent> MEGUMI_SERPENT = register("megumi_serpent");

    //Mahito Sounds
    public static final RegistryObject<SoundEvent> MAHITO_DOMAIN = register("mahito_domain");
    /**
     * Paths must stay lowercase with underscores, because ResourceLocation rejects uppercase
     * letters and most punctuation when register builds the id.
     */
    public static final RegistryObject<SoundEvent> MAHITO_DOMAIN_2 = register("mahito_domain_2");
    public static final RegistryObject<SoundEvent> MAHITO_TRANSFIGURATION = register("mahito_transfiguration");
    public static final RegistryObject<SoundEvent> MAHITO_BODY_REPEL_SINGLE = register("mahito_body_repel_single");
    public static final RegistryObject<SoundEvent> MAHITO_BODY_REPEL_MULTI = register("mahito_body_repel_multi");

    //Jogo Sounds
    public static final RegistryObject<SoundEvent> JOGO_DOMAIN = register("jogo_domain");
    public static final RegistryObject<SoundEvent> JOGO_DOMAIN_2 = register("jogo_domain_2");
    public static final RegistryObject<SoundEvent> JOGO_METEOR = register("jogo_meteor");

    //Dabura Sounds
    public static final RegistryObject<SoundEvent> DABURA_DOMAIN = register("dabura_domain");
    public static final RegistryObject<SoundEvent> DABURA_DOMAIN_2 = register("dabura_domain_2");

    //Hanami Sounds
    public static final RegistryObject<SoundEvent> HANAMI_DOMAIN = register("hanami_domain");
    public static final RegistryObject<SoundEvent> HANAMI_DOMAIN_2 = register("hanami_domain_2");

    //Dagon Sounds
    public static final RegistryObject<SoundEvent> DAGON_DOMAIN = register("dagon_domain");
    /**
     * DAGON_DEATH_SWARM shares the dagon_ prefix with the domain pair but is registered on its
     * own; prefixes group names for readers, not for the registry.
     */
    public static final RegistryObject<SoundEvent> DAGON_DOMAIN_2 = register("dagon_domain_2");
    public static final RegistryObject<SoundEvent> DAGON_DEATH_SWARM = register("dagon_death_swarm");

    //Choso Sounds
    public static final RegistryObject<SoundEvent> CHOSO_PIERCING_BLOOD = register("choso_piercing_blood");
    /**
     * Choso's five technique sounds have no domain pair; each path is the field name in lowercase.
     */
    public static final RegistryObject<SoundEvent> CHOSO_SUPERNOVA = register("choso_supernova");
    public static final RegistryObject<SoundEvent> CHOSO_CONVERGENCE = register("choso_convergence");
    public static final RegistryObject<SoundEvent> CHOSO_BLOOD_METEORITE = register("choso_blood_meteorite");
    public static final RegistryObject<SoundEvent> CHOSO_SLICING_EXORCISM = register("choso_slicing_exorcism");

    //Yuta Sounds
    public static final RegistryObject<SoundEvent> YUTA_DOMAIN = register("yuta_domain");
    /**
     * YUTA_DOMAIN has no _2 companion, unlike the domain pairs above.
     */
    public static final RegistryObject<SoundEvent> YUTA_RIKA = register("yuta_rika");
    public static final RegistryObject<SoundEvent> YUTA_KATANA_SLASH = register("yuta_katana_slash");

    //Rika Sounds
    public static final RegistryObject<SoundEvent> RIKA_BEAM = register("rika_beam");

    //Nanami Sounds
    public static final RegistryObject<SoundEvent> NANAMI_DOMAIN = register("nanami_domain");

    //Mahoraga Sounds
    public static final RegistryObject<SoundEvent> MAHORAGA_1 = register("mahoraga_1");
    /**
     * MAHORAGA_1 and MAHORAGA_2 put an underscore before the digit, unlike the Sukuna dismantle
     * variants, so string lookups must copy each path exactly.
     */
    public static final RegistryObject<SoundEvent> MAHORAGA_2 = register("mahoraga_2");

    //Hakari Sounds
    public static final RegistryObject<SoundEvent> HAKARI_DOMAIN = register("hakari_domain");

    //Kashimo Sounds
    public static final RegistryObject<SoundEvent> KASHIMO_KAICHI = register("kashimo_kaichi");
    public static final RegistryObject<SoundEvent> KASHIMO_REIKI = register("kashimo_reiki");

    //Ryu Sounds
    public static final RegistryObject<SoundEvent> RYU_ULTRA = register("ryu_ultra");

    //Naoya Sounds
    public static final RegistryObject<SoundEvent> NAOYA_DOMAIN = register("naoya_domain");

    //Uro Sounds
    public static final RegistryObject<SoundEvent> URO_DOMAIN = register("uro_domain");

    //Geto Sounds
    public static final RegistryObject<SoundEvent> GETO_DOMAIN = register("geto_domain");

    // Toji Sounds
    public static final RegistryObject<SoundEvent> TOJI_ATTACK = register("toji_attack");

    //Kugisaki Sounds
    public static final RegistryObject<SoundEvent> KUGISAKI_HAIRPIN = register("kugisaki_hairpin");
    public static final RegistryObject<SoundEvent> KUGISAKI_RESONANCE = register("kugisaki_resonance");

    //Shadow Sounds
    public static final RegistryObject<SoundEvent> SHADOW_ENTER = register("shadow_enter");
    /**
     * Shadow enter and emerge carry no character prefix, so their ids are
     * jujutsu_origins:shadow_enter and jujutsu_origins:shadow_emerge.
     */
    public static final RegistryObject<SoundEvent> SHADOW_EMERGE = register("shadow_emerge");

    //Misc
    public static final RegistryObject<SoundEvent> HANAMI_WOODGROW = register("hanami_woodgrow");
    public static final RegistryObject<SoundEvent> CLINKING_TEASPOON = register("clinking_teaspoon");
    public static final RegistryObject<SoundEvent> CLASH_IMPACT = register("clash_impact");

    public static final RegistryObject<SoundEvent> HORRORSCARE = register("horrorscare");
    public static final RegistryObject<SoundEvent> KUCHISAKE = register("kuchisake");

    /**
     * CURSE_DOMAIN is a generic domain sound with its own path, separate from the character domain
     * entries.
     */
    public static final RegistryObject<SoundEvent> CURSE_DOMAIN = register("curse_domain");

    /**
     * Here the field name and the path differ: URAUME_ICE_SPEAR is registered as
     * jujutsu_origins:frozen and the next two as frostcalm and icefall, so any lookup by id must
     * use those paths, not the field names.
     */
    public static final RegistryObject<SoundEvent> URAUME_ICE_SPEAR = register("frozen");
    public static final RegistryObject<SoundEvent> URAUME_FROST_CALM = register("frostcalm");
    public static final RegistryObject<SoundEvent> URAUME_ICEFALL = register("icefall");

    /**
     * The path kusakabesimple has no underscore even though the field name does; the string, not
     * the field, decides the id.
     */
    public static final RegistryObject<SoundEvent> KUSAKABE_SIMPLE = register("kusakabesimple");

    public static final RegistryObject<SoundEvent> BLACK_FLASH_JJS = register("black_flash_jjs");

    /**
     * Adding a sound means adding one field like this; a second field reusing a path already
     * registered here would clash with the existing entry in SOUNDS.
     */
    public static final RegistryObject<SoundEvent> BROKEN_GLASS_HIGH_QUALITY = register("broken_glass_high_quality");



    /**
     * Every field above goes through this helper, so each sound's registry key and its event id
     * both live in the jujutsu_origins namespace.
     */
    private static RegistryObject<SoundEvent> register(String name) {
        // The id is built while the field is initialised, so an invalid path fails at class load
        // rather than at registration.
        ResourceLocation id = new ResourceLocation("jujutsu_origins", name);
        // The same name becomes the registry key, keeping key and event id identical; the lambda
        // captures id and runs only when the deferred register fires, after which the returned
        // RegistryObject resolves to the created event.
        return SOUNDS.register(name, () -> SoundEvent.m_262824_(id));
    }


}
