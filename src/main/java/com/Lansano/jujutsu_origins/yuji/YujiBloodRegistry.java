/*
 * Holds a fixed table of five blood skills and answers lookup, count and unlock queries against an
 * eaten-womb count; a skill is unlocked once the count reaches its requiredEaten.
 */
package com.Lansano.jujutsu_origins.yuji;

public class YujiBloodRegistry {

    /**
     * Each id equals its entry's index in SKILLS, so get(id) and SKILLS[id] return the same entry
     * for these values.
     */
    public static final int ID_CONVERGENCE = 0;
    public static final int ID_SLICING     = 1;
    public static final int ID_PIERCING    = 2;
    public static final int ID_METEORITE   = 3;
    public static final int ID_SUPERNOVA   = 4;

    public static class SkillDef {
        public final int     id;
        public final int     slot;
        public final double  techniqueNumber;
        public final String  name;
        public final int     color;
        public final int     requiredEaten;    // Cursed Wombs required to unlock

        public SkillDef(int id, int slot, double techniqueNumber,
                        String name, int color, int requiredEaten) {
            this.id              = id;
            this.slot            = slot;
            this.techniqueNumber = techniqueNumber;
            this.name            = name;
            this.color           = color;
            this.requiredEaten   = requiredEaten;
        }
    }

    /**
     * Array order gives the index the radial screen uses for node placement and keys; Blood
     * Meteorite and Supernova both need 9, so they unlock together.
     */
    public static final SkillDef[] SKILLS = new SkillDef[] {
            new SkillDef(ID_CONVERGENCE, 1, 31.0, "Convergence",          0x8B0000, 1),
            new SkillDef(ID_SLICING,     2, 33.0, "Slicing Exorcism",     0xB22222, 3),
            new SkillDef(ID_PIERCING,    3, 32.0, "Piercing Blood",       0xDC143C, 6),
            new SkillDef(ID_METEORITE,   4, 34.0, "Blood Meteorite",      0xFF3344, 9),
            new SkillDef(ID_SUPERNOVA,   5, 36.0, "Supernova",            0xFF6677, 9),
    };

    /**
     * Linear search by id; returns null for an id that is not in the table.
     */
    public static SkillDef get(int id) {
        for (SkillDef s : SKILLS) if (s.id == id) return s;
        return null;
    }

    public static int count() { return SKILLS.length; }

    public static boolean isUnlocked(SkillDef skill, int eaten) {
        return eaten >= skill.requiredEaten;
    }

    /**
     * For eaten = 6 this counts Convergence, Slicing Exorcism and Piercing Blood, giving 3; any
     * count of 9 or more gives 5.
     */
    public static int unlockedCount(int eaten) {
        int n = 0;
        for (SkillDef s : SKILLS) if (isUnlocked(s, eaten)) n++;
        return n;
    }
}
