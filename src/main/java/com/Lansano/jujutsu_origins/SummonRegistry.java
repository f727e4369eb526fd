package com.Lansano.jujutsu_origins;

import java.util.Arrays;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Static table of summon techniques; its length also fixes the size of ClientSummonState.active
 * when that class loads.
 */
public class SummonRegistry {

    /**
     * Entity ids are compared as full "namespace:path" strings, so this prefix must match the
     * spawned entities' registry namespace.
     */
    private static final String NS = "jujutsu_kaisen";

    /**
     * One summon technique.
     *
     *  - id:               0-6.
     *  - techniqueNumber:  technique number (40-46).
     *  - flagName:         persistentData boolean marking the summon active.
     *  - entityNames:      registry names of the spawned entities.
     *  - name:             display name.
     *  - color:            RGB.
     *  - cost:             cost of the summon.
     */
    public static class SummonDef {
        /**
         * Must equal the def's index in SUMMONS: activeFlags and ClientSummonState.active index by
         * position, while get() searches by this field.
         */
        public final int    id;
        public final int    techniqueNumber;
        public final String flagName;
        public final List<String> entityNames;
        public final String name;
        public final int    color;
        public final double cost;
        /** Persistent-data boolean flags that mean this summon is dead. */
        public final List<String> deathFlags;

        public SummonDef(int id, int techniqueNumber, String flagName,
                         List<String> entityNames, String name, int color, double cost,
                         List<String> deathFlags) {
            this.id              = id;
            this.techniqueNumber = techniqueNumber;
            this.flagName        = flagName;
            this.entityNames     = entityNames;
            this.name            = name;
            this.color           = color;
            this.cost            = cost;
            this.deathFlags      = deathFlags;
        }

        /** Constructor for summons without death flags. */
        public SummonDef(int id, int techniqueNumber, String flagName,
                         List<String> entityNames, String name, int color, double cost) {
            // An empty list makes isDead always false, as for "Seitei" and "Rabbit Escape".
            this(id, techniqueNumber, flagName, entityNames, name, color, cost, List.of());
        }

        /** True if any of the death flags are set on the player's persistent data. */
        public boolean isDead(Player player) {
            CompoundTag pd = player.getPersistentData();
            // Any single flag is enough: Divine Dog counts as dead when either "Death_Dog_B" or
            // "Death_Dog_W" is set.
            for (String df : deathFlags) {
                if (pd.m_128471_(df)) return true;
            }
            return false;
        }

        /** True if the entity's type is one of this summon's entity types. */
        public boolean matches(Entity e) {
            ResourceLocation rl = ForgeRegistries.ENTITY_TYPES.getKey(e.m_6095_());
            // A type with no registry key can never match.
            if (rl == null) return false;
            // For example "jujutsu_kaisen:nue", the same form as the entries in entityNames.
            String id = rl.toString();
            for (String name : entityNames) {
                if (name.equals(id)) return true;
            }
            return false;
        }
    }

    /**
     * Keep entries in id order (SUMMONS[i].id == i); adding one also grows count() and the client
     * flag array.
     */
    public static final SummonDef[] SUMMONS = {
        // 0. Divine Dog
        new SummonDef(0, 40, "Divine_dog",
            Arrays.asList(NS + ":divinedogblack", NS + ":divinedogwhite"),
            "Divine Dog", 0x2B2B2B, 100.0,
            Arrays.asList("Death_Dog_B", "Death_Dog_W")),

        // 1. Nue
        new SummonDef(1, 41, "Nue",
            Arrays.asList(NS + ":nue"),
            "Nue", 0x6A4C93, 150.0,
            List.of("Death_Nue")),

        // 2. Toad
        new SummonDef(2, 42, "Toad",
            Arrays.asList(NS + ":toad"),
            "Toad", 0x3F7D3F, 130.0,
            List.of("Death_Toad")),

        // 3. The Well's Unknown Abyss
        new SummonDef(3, 43, "Seitei",
            Arrays.asList(NS + ":thewellsunknownabyss"),
            "The Well's Unknown Abyss", 0x111133, 180.0),

        // 4. Great Serpent
        new SummonDef(4, 44, "Great Serpent",
            Arrays.asList(NS + ":great_serpent"),
            "Great Serpent", 0x2F7D8A, 200.0,
            List.of("Death_GS")),

        // 5. Rabbit Escape
        new SummonDef(5, 45, "Rabbit Escape",
            Arrays.asList(NS + ":rabbit_escape"),
            "Rabbit Escape", 0xD9C2A3, 10.0),

        // 6. Max Elephant
        new SummonDef(6, 46, "Max Elephant",
            Arrays.asList(NS + ":max_elephant"),
            "Max Elephant", 0x7D7D7D, 600.0,
            List.of("Death_Max_Elephant")),
    };

    public static SummonDef get(int id) {
        // Linear scan; returns null for an unknown id, so callers must check before use.
        for (SummonDef s : SUMMONS) if (s.id == id) return s;
        return null;
    }

    public static int count() { return SUMMONS.length; }

    public static boolean[] activeFlags(Player player) {
        // One slot per def in array order, so out[i] lines up with id i only while ids equal their
        // index.
        boolean[] out = new boolean[SUMMONS.length];
        CompoundTag pd = player.getPersistentData();
        for (int i = 0; i < SUMMONS.length; i++) out[i] = pd.m_128471_(SUMMONS[i].flagName);
        return out;
    }
}
