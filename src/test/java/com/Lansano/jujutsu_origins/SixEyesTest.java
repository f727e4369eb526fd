package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

import com.Lansano.jujutsu_origins.client.SixEyesVisionHandler;
import com.Lansano.jujutsu_origins.init.ModItems;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModEntities;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModItems;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SixEyesTest {

    private final ServerPlayer player = TestGame.player();
    private final TestGame.Saved saved = TestGame.save();
    private final List<LivingEntity> spawned = new ArrayList<>();
    private final LivingEntity curse = spawnCurse(5);

    @AfterEach
    void tearDown() {
        spawned.forEach(LivingEntity::m_146870_);
        TestGame.game().command("gamerule jjoSixEyesVision true");
        TestGame.game().command("gamerule jjoSixEyesRange 200");
        wear(ItemStack.f_41583_);
        TestGame.game().tick(100);
        saved.restore();
    }

    /** A curse that stays where it is spawned on the server, and its client copy, which the game sends to the client. */
    private LivingEntity spawnCurse(double distance) {
        Mob e = JujutsuKaisenModEntities.CURSEDSPIRITGRADE_13.get().m_20615_(player.m_9236_());
        e.m_21557_(true);
        e.m_6593_(Component.m_237113_("Curse"));
        e.m_6021_(player.m_20185_() + distance, player.m_20186_(), player.m_20189_());
        player.m_9236_().m_7967_(e);
        spawned.add(e);
        TestGame.game().tick(1);
        return (LivingEntity) Minecraft.m_91087_().f_91073_.m_6815_(e.m_19879_());
    }

    private void wear(ItemStack stack) {
        player.m_8061_(EquipmentSlot.HEAD, stack);
    }

    private List<String> labels() {
        TestGame.game().tick(1);
        return GuiGraphics.drawnText();
    }

    /** Gojo's Six Eyes make nearby living things glow and label them with name and health. */
    @Test
    void gojoSeesCursesGlowingWithNameAndHealth() {
        TestGame.character(player, 5);
        TestGame.game().tick(10);
        assertTrue(curse.f_19811_, "outlined");
        List<String> text = labels();
        assertTrue(text.contains("Curse") && text.contains("20/20"), text.toString());
    }

    /** The Six Eyes Sunglasses let anyone read the labels, but only Gojo's eyes make things glow. */
    @Test
    void sunglassesShowLabelsButNoGlow() {
        TestGame.character(player, 0);
        TestGame.game().tick(10);
        assertFalse(labels().contains("Curse"), "no Six Eyes, no glasses");
        wear(new ItemStack(ModItems.SIX_EYES_SUNGLASSES.get()));
        TestGame.game().tick(10);
        assertTrue(labels().contains("Curse"));
        assertFalse(curse.f_19811_);
    }

    /** Gojo in his sunglasses gets their vision chain, which each frame runs (the handler logs the load, or a failed draw). */
    @Test
    void gojoSunglassesBringTheirVisionChain() {
        TestGame.character(player, 5);
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            wear(new ItemStack(JujutsuKaisenModItems.SUNGLASSGOJO_HELMET.get()));
            TestGame.game().tick(2);
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("Vision shader active: SUNGLASSES"), log.toString());
        assertFalse(log.toString().contains("Chain draw failed"), log.toString());
    }

    /** The server's vision rules reach the client: a shorter range, or vision switched off. */
    @Test
    void theVisionRulesReachTheClient() {
        TestGame.character(player, 5);
        LivingEntity far = spawnCurse(30);
        TestGame.game().command("gamerule jjoSixEyesRange 20");
        // The server checks the rules every 100 ticks; the client rescans every 5.
        TestGame.game().tick(105);
        assertEquals(20, SixEyesVisionHandler.getRangeChoice());
        assertTrue(curse.f_19811_);
        assertFalse(far.f_19811_, "30 blocks is beyond a range of 20");

        TestGame.game().command("gamerule jjoSixEyesVision false");
        TestGame.game().tick(105);
        assertFalse(SixEyesVisionHandler.isVisionAllowed());
        assertFalse(curse.f_19811_);
        assertFalse(labels().contains("Curse"));
    }
}
