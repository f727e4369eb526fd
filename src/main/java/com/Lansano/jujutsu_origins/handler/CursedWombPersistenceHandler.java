/*
 * Carries custom persistent-data entries from the dead player to the respawned copy, so counters,
 * timers, flags and a saved return position survive death. It runs only for clones caused by
 * death. Four integer counters are copied without a presence check, while every other key goes
 * through the copy helpers, which write only when the source holds the key. For a revived
 * ServerPlayer that CursedWombUtil.isChoso accepts, it also rebuilds the attack bonus from the
 * stack count.
 */
package com.Lansano.jujutsu_origins.handler;

import com.Lansano.jujutsu_origins.utils.CursedWombUtil;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class CursedWombPersistenceHandler {

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        // Returning here skips every copy, including the attack modifier, for clones that are not
        // caused by death.
        if (!event.isWasDeath()) return;

        Player original = event.getOriginal();
        Player revived = event.getEntity();

        CompoundTag odata = original.getPersistentData();
        CompoundTag rdata = revived.getPersistentData();

        // Unlike the keys below, these four are written to the revived tag even when the original
        // lacks them, using whatever the int read returns.
        rdata.m_128405_("jujutsu_origins:cursed_womb_eaten", odata.m_128451_("jujutsu_origins:cursed_womb_eaten"));
        rdata.m_128405_("jujutsu_origins:yuji_blood_stage", odata.m_128451_("jujutsu_origins:yuji_blood_stage"));
        rdata.m_128405_("jujutsu_origins:choso_womb_stacks", odata.m_128451_("jujutsu_origins:choso_womb_stacks"));
        rdata.m_128405_("jujutsu_origins:yuji_blood_slot", odata.m_128451_("jujutsu_origins:yuji_blood_slot"));

        // These double values are copied only when present, so a revived player does not gain the
        // keys out of nothing.
        if (odata.m_128441_("jujutsu_origins:last_character"))
            rdata.m_128347_("jujutsu_origins:last_character", odata.m_128459_("jujutsu_origins:last_character"));

        if (odata.m_128441_("jujutsu_origins:cursed_womb_reserve_gained"))
            rdata.m_128347_("jujutsu_origins:cursed_womb_reserve_gained", odata.m_128459_("jujutsu_origins:cursed_womb_reserve_gained"));

        // Sukuna timers/state
        copyLong(odata, rdata, "jujutsu_origins:sukuna_nd_cd_until");
        copyLong(odata, rdata, "jujutsu_origins:sukuna_tech_1pct_cd_until");
        copyLong(odata, rdata, "jujutsu_origins:sukuna_possession_end");
        copyLong(odata, rdata, "jujutsu_origins:sukuna_domain_choice_until");
        copyLong(odata, rdata, "jujutsu_origins:sukuna_5f_choice_until");
        copyLong(odata, rdata, "jujutsu_origins:sukuna_stuck_choice_until");
        copyLong(odata, rdata, "jujutsu_origins:sukuna_pact_random_until");
        copyLong(odata, rdata, "jujutsu_origins:sukuna_stuck_heal_10min");
        copyLong(odata, rdata, "jujutsu_origins:sukuna_mock_lastkill");

        // Sukuna flags
        copyBoolean(odata, rdata, "jujutsu_origins:sukuna_perma");
        copyBoolean(odata, rdata, "jujutsu_origins:sukuna_first_finger_taken");
        copyBoolean(odata, rdata, "jujutsu_origins:sukuna_tech_taught");
        copyBoolean(odata, rdata, "jujutsu_origins:sukuna_possessing");
        copyBoolean(odata, rdata, "jujutsu_origins:sukuna_perma_on_respawn");
        copyBoolean(odata, rdata, "jujutsu_origins:sukuna_stuck_in_domain");
        copyBoolean(odata, rdata, "jujutsu_origins:sukuna_stuck_choice_pending");
        copyBoolean(odata, rdata, "jujutsu_origins:sukuna_next_10min");
        copyBoolean(odata, rdata, "jujutsu_origins:sukuna_mock_loop");
        copyBoolean(odata, rdata, "jujutsu_origins:sukuna_5f_encounter_done");
        copyBoolean(odata, rdata, "jujutsu_origins:sukuna_4f_done");
        copyBoolean(odata, rdata, "jujutsu_origins:sukuna_domain_choice_pending");
        copyBoolean(odata, rdata, "jujutsu_origins:sukuna_5f_choice_pending");
        copyBoolean(odata, rdata, "jujutsu_origins:sukuna_pact_return_ow");

        // Return position
        copyString(odata, rdata, "jujutsu_origins:sukuna_return_dimension");
        copyDouble(odata, rdata, "jujutsu_origins:sukuna_return_x");
        copyDouble(odata, rdata, "jujutsu_origins:sukuna_return_y");
        copyDouble(odata, rdata, "jujutsu_origins:sukuna_return_z");
        copyFloat(odata, rdata, "jujutsu_origins:sukuna_return_yaw");
        copyFloat(odata, rdata, "jujutsu_origins:sukuna_return_pitch");

        // attribute persistence for choso
        int stacks = odata.m_128451_("jujutsu_origins:choso_womb_stacks");
        // The bonus is rebuilt only when there is at least one stack, the revived entity is a
        // ServerPlayer and CursedWombUtil.isChoso accepts it; otherwise no modifier is added.
        if (stacks > 0 && revived instanceof ServerPlayer sp && CursedWombUtil.isChoso(sp)) {
            AttributeInstance atk = sp.m_21051_(JujutsuKaisenModAttributes.ATTACK.get());
            if (atk != null) {
                // Removes any modifier under CHOSO_DAMAGE_UUID first, so the one added next is the
                // only one with that id instead of colliding with an existing one.
                atk.m_22120_(CursedWombUtil.CHOSO_DAMAGE_UUID);
                // The bonus grows linearly at 0.12 per stack, e.g. 5 stacks give an addition of
                // 0.6 to ATTACK.
                atk.m_22125_(new AttributeModifier(
                        CursedWombUtil.CHOSO_DAMAGE_UUID,
                        "cursed_womb_choso",
                        0.12D * stacks,
                        AttributeModifier.Operation.ADDITION
                ));
            }
        }
    }

    /**
     * Each copy helper leaves dst untouched when src lacks the key, so an absent entry is not
     * replaced with a default value.
     */
    private static void copyLong(CompoundTag src, CompoundTag dst, String key) {
        if (src.m_128441_(key)) dst.m_128356_(key, src.m_128454_(key));
    }

    private static void copyBoolean(CompoundTag src, CompoundTag dst, String key) {
        if (src.m_128441_(key)) dst.m_128379_(key, src.m_128471_(key));
    }

    private static void copyString(CompoundTag src, CompoundTag dst, String key) {
        if (src.m_128441_(key)) dst.m_128359_(key, src.m_128461_(key));
    }

    private static void copyDouble(CompoundTag src, CompoundTag dst, String key) {
        if (src.m_128441_(key)) dst.m_128347_(key, src.m_128459_(key));
    }

    private static void copyFloat(CompoundTag src, CompoundTag dst, String key) {
        if (src.m_128441_(key)) dst.m_128350_(key, src.m_128457_(key));
    }
}
