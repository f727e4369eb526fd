// Stand-in for the host mod's PlayerTecniquenameProcedure: names the player's selected technique slot
// (Technique_Name) from the character's slot count, before the mixins adjust the name at TAIL.
package net.mcreator.jujutsukaisen.procedures;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.LevelAccessor;

public class PlayerTecniquenameProcedure {
    /**
     * A slot up to the character's MaxkeyProcedure count gets a plain name ("Technique N"; Yuji's slot 5 is
     * Sukuna's); any other slot gets the unresolved key "translation.ct.C_number.N", which marks it as no technique.
     */
    public static void execute(LevelAccessor world, Entity entity) {
        if (!(entity instanceof LivingEntity living)) return;
        JujutsuKaisenModVariables.PlayerVariables vars = living
                .getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null).orElse(null);
        if (vars == null) return;
        double slot = vars.Technique_Number;
        // The count is asked with slot 1 selected, so no wrap-around moves the slot being named.
        vars.Technique_Number = 1;
        double max = MaxkeyProcedure.execute(entity);
        vars.Technique_Number = slot;
        AttributeInstance cn = living.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
        int character = cn == null ? 0 : (int) cn.m_22135_();
        int n = (int) slot;
        if (slot < 1 || slot > max) {
            vars.Technique_Name = "translation.ct." + character + "_number." + n;
        } else {
            vars.Technique_Name = character == 1 && n == 5 ? "Sukuna's Technique 5" : "Technique " + n;
        }
    }
}
