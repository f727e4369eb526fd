// Stand-in for Minecraft's ParticleTypes: only the members this mod calls.
package net.minecraft.core.particles;

import java.lang.reflect.Field;

public final class ParticleTypes {
    private ParticleTypes() {
    }

    /**
     * Each field here is a new type that no particle registry holds, whereas Minecraft registers
     * every one of its particle types under an id.
     */
    public static final SimpleParticleType f_123744_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123745_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123746_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123747_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123748_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123754_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123755_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123756_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123757_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123759_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123760_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123761_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123762_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123764_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123766_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123767_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123769_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123771_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123772_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123777_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123784_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123790_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123792_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123795_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123796_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123797_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123799_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123808_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123809_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123810_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123813_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_123815_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_175821_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_175827_ = new SimpleParticleType(false);
    public static final SimpleParticleType f_175830_ = new SimpleParticleType(false);

    // The type of DustParticleOptions (the code never names it).
    static final ParticleType<DustParticleOptions> DUST_TYPE = new ParticleType<>(false) {
    };

    static {
        // Each type is named after its field, so recorded particles can be told apart.
        for (Field f : ParticleTypes.class.getDeclaredFields()) {
            try {
                // Minecraft's particle types carry no such name and print with the default object
                // text.
                if (f.get(null) instanceof ParticleType<?> t) t.debugName = f.getName().equals("DUST_TYPE") ? "dust" : f.getName();
            } catch (IllegalAccessException ignored) {
            }
        }
    }
}
