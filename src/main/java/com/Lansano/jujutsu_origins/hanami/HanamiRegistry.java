package com.Lansano.jujutsu_origins.hanami;

/**
 * Hanami technique IDs and metadata.
 */
public class HanamiRegistry {

    /**
     * Each ID equals the entry's position in SKILLS. The screen and the cooldown array index by
     * position, so keep both in the same order.
     */
    public static final int ID_WOODEN_CAGE  = 0;
    public static final int ID_WOOD_BLOCKS  = 1;
    public static final int ID_WOOD_SURF    = 2;

    /** Ticks on cooldown after casting Wooden Cage (30 seconds). */
    public static final int COOLDOWN_WOODEN_CAGE = 600;
    /** Ticks on cooldown after casting Wooden Branch Wall (20 seconds). */
    public static final int COOLDOWN_WOOD_BLOCKS = 400;
    /** Ticks on cooldown after casting Wood Surfing (15 seconds). */
    public static final int COOLDOWN_WOOD_SURF   = 300;

    public static class SkillDef {
        public final int id;
        /** Technique codex number. */
        public final int techniqueNumber;
        /** Technique name slug used for flags. */
        public final String flagName;
        public final String name;
        public final int color;
        public final double cost;
        /** Cooldown applied after the skill is cast, in game ticks. */
        public final int cooldownTicks;

        public SkillDef(int id, int techniqueNumber, String flagName,
                        String name, int color, double cost, int cooldownTicks) {
            this.id = id;
            this.techniqueNumber = techniqueNumber;
            this.flagName = flagName;
            this.name = name;
            this.color = color;
            this.cost = cost;
            this.cooldownTicks = cooldownTicks;
        }

    } // class SkillDef

    /**
     * Cost is in CE, shown as a whole number. Cooldowns are in ticks at 20 per second.
     */
    public static final SkillDef[] SKILLS = new SkillDef[] {
            new SkillDef(ID_WOODEN_CAGE, 901, "Wooden_Wall",        "Wooden Cage",        0x6B4423, 65.0, COOLDOWN_WOODEN_CAGE),
            new SkillDef(ID_WOOD_BLOCKS, 902, "Wooden_Branch_Wall", "Wooden Branch Wall", 0x8B5A2B, 28.0, COOLDOWN_WOOD_BLOCKS),
            new SkillDef(ID_WOOD_SURF,   903, "Wood_Surf",          "Wood Surfing",       0x9C6B3F, 30.0, COOLDOWN_WOOD_SURF)
    };

    /**
     * This is a linear search by ID. It returns null for an unknown ID.
     */
    public static SkillDef get(int id) {
        for (SkillDef def : SKILLS) if (def.id == id) return def;
        return null;
    } // get

    public static int count() { return SKILLS.length; }

} // class HanamiRegistry
