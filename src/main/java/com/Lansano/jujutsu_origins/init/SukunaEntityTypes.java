/*
 * Picks which Sukuna entity type from the jujutsu_kaisen mod matches a finger count, returning a
 * lazy supplier instead of the type itself.
 */
package com.Lansano.jujutsu_origins.init;

import java.util.function.Supplier;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;

public class SukunaEntityTypes {

    /**
     * Created for this mod's namespace but given no entries in this class.
     */
    public static final DeferredRegister<EntityType<?>> ENTITIES =
            DeferredRegister.create(ForgeRegistries.ENTITY_TYPES, "jujutsu_origins");

    public static Supplier<? extends EntityType<? extends Mob>> get(int fingers) {
        // Fifteen or more fingers selects SUKUNA_2; for example 15 gives SUKUNA_2 and 14 gives
        // SUKUNA_1.
        if (fingers >= 15) {
            return () -> {
                try {
                    return JujutsuKaisenModEntities.SUKUNA_2.get();
                } catch (Exception e) {
                    return null;
                }
            };
        } else {
            return () -> {
                try {
                    return JujutsuKaisenModEntities.SUKUNA_1.get();
                } catch (Exception e) {
                    return null;
                }
            };
        }
    }
}
