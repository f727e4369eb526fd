/*
 * Hooks every int literal 18 in SetdomainblockProcedure.doExecute and derives a replacement from
 * the caster entity's persisted domain_size.
 */
package com.Lansano.jujutsu_origins.mixins;

import net.mcreator.jujutsukaisen.procedures.SetdomainblockProcedure;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/**
 * Scales the decorative-block limit (the literal 18) in
 * {@link SetdomainblockProcedure} from the caster's {@code domain_size},
 * raising it to at least {@code size - 2}.
 */
@Mixin(value = SetdomainblockProcedure.class, remap = false)
public class DomainSeaScaleMixin {

    @ModifyConstant(
        method = "doExecute(Lnet/minecraft/world/level/LevelAccessor;DDDLnet/minecraft/world/entity/Entity;DDLjava/lang/String;Ljava/lang/String;Ljava/lang/String;)V",
        constant = @Constant(intValue = 18),
        remap = false
    )
    private static int scaleDomainDecorLimit(
            int original, LevelAccessor world, double x, double y, double z, Entity entity) {

        // The size is rounded, reduced by two and compared with 18, keeping the larger: 30.4 gives
        // 28, while 12 gives 10 and so keeps 18; a null entity or a size under 5 also keeps 18.
        if (entity != null) {
            double ds = entity.getPersistentData().m_128459_("domain_size");
            if (ds >= 5.0) {
                int domainSize = Math.max(1, (int) Math.round(ds));
                return Math.max(original, domainSize - 2);
            }
        }

        return original;
    }
}
