/*
 * Starts the game through its normal start and checks what the mod set up. Every deferred register
 * must be filled and match the live registry, and there must be three config files with their
 * specs, the game rule defaults and three commands. It also checks a Mai Zenin's health, the
 * egg-to-finger map, an item tint, the blood drop particle, and a client-server round trip for
 * Yuji's blood state. The finally block zeroes the client blood state and restores the saved game,
 * so a failed assertion does not leak state into other tests.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.Lansano.jujutsu_origins.client.particle.BloodDropParticle;
import com.Lansano.jujutsu_origins.config.CursedAuraConfig;
import com.Lansano.jujutsu_origins.config.JujutsuOriginsHudConfig;
import com.Lansano.jujutsu_origins.config.ServerConfig;
import com.Lansano.jujutsu_origins.domain.DaburaDomainBlocks;
import com.Lansano.jujutsu_origins.init.ModEffects;
import com.Lansano.jujutsu_origins.init.ModEntities;
import com.Lansano.jujutsu_origins.init.ModGameRules;
import com.Lansano.jujutsu_origins.init.ModItems;
import com.Lansano.jujutsu_origins.init.ModMenus;
import com.Lansano.jujutsu_origins.init.ModParticles;
import com.Lansano.jujutsu_origins.init.ModRecipes;
import com.Lansano.jujutsu_origins.init.ModSounds;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.YujiBloodStageRequestMessage;
import com.Lansano.jujutsu_origins.utils.CursedWombUtil;
import com.mojang.brigadier.tree.RootCommandNode;

import net.minecraft.client.Minecraft;
import net.minecraft.client.particle.Particle;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.Test;

class ModLoadTest {

    /** The host constructs the mod: its registries, configs, game rules, subscribers, channel and setup work are in place. */
    @Test
    void theModLoadsThroughTheRealStart() {
        TestGame.Saved saved = TestGame.save();
        try {
            List<DeferredRegister<?>> registers = List.of(ModItems.ITEMS, ModEntities.ENTITIES, ModEffects.MOB_EFFECTS,
                    ModSounds.SOUNDS, ModMenus.REGISTRY, ModParticles.PARTICLES, ModRecipes.SERIALIZERS,
                    DaburaDomainBlocks.BLOCKS, DaburaDomainBlocks.ITEMS, DaburaDomainBlocks.BLOCK_ENTITIES);
            // An empty register would pass the inner loop unnoticed, so emptiness is checked
            // first. Each entry must then resolve to the very object the Forge registry holds
            // under its id.
            for (DeferredRegister<?> register : registers) {
                assertFalse(register.getEntries().isEmpty());
                for (RegistryObject<?> entry : register.getEntries()) {
                    assertSame(entry.get(), ForgeRegistries.forKey(register.getRegistryKey()).getValue(entry.getId()),
                            entry.getId().toString());
                }
            }

            // Configs are keyed by file name. toMap throws if two configs share a name, which also
            // fails the test.
            Map<String, ModConfig> configs = ModLoadingContext.get().getConfigs().stream()
                    .filter(c -> c.getModId().equals(JujutsuOrigins.MODID))
                    .collect(Collectors.toMap(ModConfig::getFileName, c -> c));
            assertEquals(3, configs.size(), configs.keySet().toString());
            assertSame(ServerConfig.SPEC, configs.get("jujutsu_origins-server.toml").getSpec());
            assertSame(JujutsuOriginsHudConfig.SPEC, configs.get("jujutsu_origins-hud.toml").getSpec());
            assertSame(CursedAuraConfig.SPEC, configs.get("jujutsu_origins-aura.toml").getSpec());

            // The rule values checked are those of a fresh world: Sukuna changes on, black flash
            // chance 12 and Six Eyes range 200.
            GameRules rules = TestGame.game().server.m_129783_().m_46469_();
            assertTrue(rules.m_46207_(ModGameRules.SUKUNA_CHANGES_ENABLED));
            assertEquals(12, rules.m_46215_(ModGameRules.BLACK_FLASH_CHANCE));
            assertEquals(200, rules.m_46215_(ModGameRules.SIX_EYES_RANGE));

            RootCommandNode<CommandSourceStack> commands = TestGame.game().server.m_129892_().m_82094_().getRoot();
            for (String command : List.of("ojq", "sukuna_choice", "sukuna_reset")) {
                assertNotNull(commands.getChild(command), command);
            }
            // A Mai Zenin created from the registered type must report 90 from m_21233_.
            assertEquals(90f, ModEntities.MAI_ZENIN.get().m_20615_(TestGame.player().m_9236_()).m_21233_());

            // Twenty items map to a finger count, and the 7-finger item maps to 7.
            assertEquals(20, ModItems.EGG_FINGER_MAP.size());
            assertEquals(7, ModItems.EGG_FINGER_MAP.get(ModItems.SUKUNA_7_FINGER.get()));
            Minecraft mc = Minecraft.m_91087_();
            assertEquals(0xFF69B4, mc.getItemColors().getColor(new ItemStack(ModItems.SUKUNA_7_FINGER.get()), 0));
            // The particle is taken back out of the engine's list before its type is asserted, so
            // it is gone even when the assertion fails.
            Particle drop = mc.particleEngine.createParticle(ModParticles.BLOOD_DROP.get(), ModParticles.BLOOD_DROP.get(),
                    mc.f_91073_, 0, 64, 0, 0, 0, 0);
            mc.particleEngine.particles().remove(drop);
            assertInstanceOf(BloodDropParticle.class, drop);

            ServerPlayer player = TestGame.player();
            player.getPersistentData().m_128405_(CursedWombUtil.KEY_EATEN, 3);
            player.getPersistentData().m_128405_(CursedWombUtil.KEY_YUJI_STAGE, 2);
            // The client fields are read right after the send. This means the request and the
            // reply that fills ClientYujiBloodState both complete inside the send call here.
            AddonNetworkHandler.CHANNEL.sendToServer(new YujiBloodStageRequestMessage());
            assertEquals(3, ClientYujiBloodState.eaten);
            assertEquals(2, ClientYujiBloodState.stage);
        } finally {
            // ClientYujiBloodState holds static fields, so they are zeroed for the next test
            // before the save is restored.
            ClientYujiBloodState.eaten = 0;
            ClientYujiBloodState.stage = 0;
            saved.restore();
        }
    }
}
