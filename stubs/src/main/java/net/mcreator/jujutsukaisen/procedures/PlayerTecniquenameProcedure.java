// Stand-in for the host mod's PlayerTecniquenameProcedure: names the player's selected technique slot
// (Technique_Name) from its lang entry and the character's slot count, before the mixins adjust the name at TAIL.
package net.mcreator.jujutsukaisen.procedures;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.locale.Language;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.LevelAccessor;

public class PlayerTecniquenameProcedure {
    /**
     * A slot up to the character's MaxkeyProcedure count gets the host's name for "translation.ct.C_number.N" where its
     * lang file has one, else a plain "Technique N"; any other slot gets that key unresolved, which marks it as no technique.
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
        String key = "translation.ct." + character + "_number." + n;
        if (slot < 1 || slot > max) {
            vars.Technique_Name = key;
        } else {
            vars.Technique_Name = Language.m_128107_().m_6722_(key) ? Language.m_128107_().m_6834_(key) : "Technique " + n;
        }
    }
}
