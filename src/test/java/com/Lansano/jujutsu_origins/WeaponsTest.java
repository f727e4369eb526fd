/*
 * Exercises the addon's weapons on a player moved to -300.5, 64, 300.5. It covers pistol and
 * sniper shots with their cooldowns, the rifle's clip and reload, the Zenin bow's draw, and the
 * katana handed out by Kusakabe's setup and by the skill utility. Each test puts an item in the
 * main hand with hold, fires with the harness's use, and finds projectiles with a 64-block box
 * search. The snapshot is taken as each test instance is built. Cleanup stops any item in use,
 * restores the snapshot with the Kusakabe advancements, and ticks once.
 */
package com.Lansano.jujutsu_origins;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import com.Lansano.jujutsu_origins.entity.BulletPistolEntity;
import com.Lansano.jujutsu_origins.entity.CursedArrowEntity;
import com.Lansano.jujutsu_origins.init.ModItems;
import com.Lansano.jujutsu_origins.item.RifleItem;
import com.Lansano.jujutsu_origins.item.SniperItem;
import com.Lansano.jujutsu_origins.procedures.CustomCharacterSetupProcedure;
import com.Lansano.jujutsu_origins.utils.KusakabeSkillsUtil;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.RegistryObject;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class WeaponsTest {

    /**
     * Advancements that Kusakabe's setup in the katana test can grant, passed to restore so they
     * are reset.
     */
    private static final String[] KUSAKABE_ADVANCEMENTS = {"jujutsu_kaisen:adlifestart", "jujutsu_kaisen:characteradvancement",
            "jujutsu_origins:characterkusakabe_1", "jujutsu_origins:kusakabe_passive"};

    private final ServerPlayer player = TestGame.player();
    /**
     * Saved when the instance is built, before setUp moves the player.
     */
    private final TestGame.Saved saved = TestGame.save();

    @BeforeEach
    void setUp() {
        // Moves the player to the fixed spot with yaw and pitch both 0.
        player.m_7678_(-300.5, 64, 300.5, 0f, 0f);
    }

    @AfterEach
    void cleanUp() {
        // Stops an item still in use, such as a bow left drawing, before the state is restored.
        player.releaseUsingItem();
        saved.restore(KUSAKABE_ADVANCEMENTS);
        TestGame.game().tick(1);
    }

    /** Pistol and sniper (a sniper round) fire once, wear a point, then cool down for 10 and 35 ticks. */
    @Test
    void pistolAndSniperFireThenCoolDown() {
        // Both guns run the same sequence; each difference is chosen by comparing the
        // RegistryObject with PISTOL or SNIPER.
        for (RegistryObject<Item> gun : List.of(ModItems.PISTOL, ModItems.SNIPER)) {
            ItemStack stack = hold(gun);
            TestGame.game().use();
            // Only the sniper's round reports isSniper, so the expected value equals whether the
            // gun is the sniper.
            assertEquals(gun == ModItems.SNIPER, bullets().get(0).isSniper());
            // Wear is read as the integer "Damage" in the stack's tag: one shot gives 1.
            assertEquals(1, stack.m_41783_().m_128451_("Damage"));
            // Removes the bullets so the later counts see only new shots.
            bullets().forEach(Entity::m_146870_);
            // Waits two ticks short of the cooldown, 8 for the pistol's 10 and BOLT_COOLDOWN - 2
            // for the sniper. The next use still falls inside the cooldown and fires nothing, and
            // the use after it fires exactly one bullet.
            TestGame.game().tick(gun == ModItems.PISTOL ? 8 : SniperItem.BOLT_COOLDOWN - 2);
            TestGame.game().use();
            assertTrue(bullets().isEmpty());
            TestGame.game().use();
            assertEquals(1, bullets().size());
            bullets().forEach(Entity::m_146870_);
        }
    }

    /** The rifle counts its 8-round clip down on the action bar; the eighth shot reloads behind a 42-tick cooldown. */
    @Test
    void rifleEmptiesItsClipThenReloads() {
        ItemStack rifle = hold(ModItems.ZENIN_RIFLE);
        // Seven shots count the clip down from 7 to 1 rounds left, each reported on the action
        // bar.
        for (int left = 7; left >= 1; left--) {
            TestGame.game().use();
            assertEquals("§7Rounds: §f" + left + "§7/8", last());
            assertTrue(bullets().get(0).isRifle());
            bullets().forEach(Entity::m_146870_);
            // Waits just under the fire cooldown between shots; the loop's assertions show that
            // the next use still fires.
            TestGame.game().tick(RifleItem.FIRE_COOLDOWN - 1);
        }
        // The eighth shot empties the clip. The message switches to reloading and the ammo count
        // is already back at MAX_AMMO, even though the reload cooldown has started.
        TestGame.game().use();
        assertEquals("§7Reloading...", last());
        assertEquals(RifleItem.MAX_AMMO, RifleItem.getAmmo(rifle));
        bullets().forEach(Entity::m_146870_);

        // After one more fire-cooldown wait the gun is still reloading, so no bullet appears.
        TestGame.game().tick(RifleItem.FIRE_COOLDOWN - 1);
        TestGame.game().use();
        assertTrue(bullets().isEmpty());
        // The two waits add up to RELOAD_COOLDOWN - 2 ticks; the use that follows fires from the
        // full clip and leaves 7 of 8.
        TestGame.game().tick(RifleItem.RELOAD_COOLDOWN - RifleItem.FIRE_COOLDOWN - 1);
        TestGame.game().use();
        assertEquals("§7Rounds: §f7§7/8", last());
    }

    /** The Zenin bow, drawn fully, looses a critical cursed arrow and wears; a draw of two ticks looses nothing. */
    @Test
    void zeninBowLoosesACursedArrowAfterADraw() {
        ItemStack bow = hold(ModItems.ZENIN_BOW);
        // A 2-tick draw: the player is still using the bow, one tick later the use has ended, and
        // there is no arrow and no wear.
        TestGame.game().use(2);
        assertTrue(player.m_6117_());
        TestGame.game().tick(1);
        assertFalse(player.m_6117_());
        assertTrue(arrows().isEmpty());
        // A bow with no tag at all also counts as unworn.
        assertFalse(bow.m_41782_() && bow.m_41783_().m_128451_("Damage") > 0);

        // A 21-tick draw, then a tick for the release, looses one critical arrow and wears the bow
        // by 1.
        TestGame.game().use(21);
        TestGame.game().tick(1);
        assertTrue(arrows().get(0).critArrow());
        assertEquals(1, bow.m_41783_().m_128451_("Damage"));
    }

    /** Kusakabe's setup puts Miwa's katana in an empty main hand, where it hits like an iron sword. */
    @Test
    void kusakabeSetupHandsOverTheKatanaWhichHitsLikeAnIronSword() {
        // Empties the hand first so the measured attack damage is the bare value.
        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        double damage = player.m_21133_(Attributes.f_22281_);

        CustomCharacterSetupProcedure.execute(player.m_9236_(), player, 101);

        ItemStack katana = player.m_21205_();
        assertSame(ModItems.MIWA_KATANA.get(), katana.m_41720_());
        // The katana arrives without any tag, unlike the temporary one the skill utility hands
        // out.
        assertFalse(katana.m_41782_());
        TestGame.game().tick(1);
        // One tick later the attack-damage attribute is 5 higher; the 1e-9 tolerance absorbs
        // floating-point error.
        assertEquals(damage + 5, player.m_21133_(Attributes.f_22281_), 1e-9);

        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        TestGame.game().tick(1);
        // With the katana gone, one tick brings the attribute back to its bare value.
        assertEquals(damage, player.m_21133_(Attributes.f_22281_), 1e-9);
    }

    /** The skills' tagged katana goes only into an empty hand; Kusakabe's sweep takes it back but leaves a real one. */
    @Test
    void theSkillsTemporaryKatanaIsSweptButARealOneStays() {
        TestGame.character(player, 101);
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(Items.f_42406_));
        // The hand already holds a vanilla item, so the temporary katana is not placed and that
        // item stays.
        KusakabeSkillsUtil.giveTempKatana(player);
        assertSame(Items.f_42406_, player.m_21205_().m_41720_());

        player.m_21008_(InteractionHand.MAIN_HAND, ItemStack.f_41583_);
        KusakabeSkillsUtil.giveTempKatana(player);
        // The temporary katana is marked by the boolean TAG_TEMP_KATANA in its tag.
        assertTrue(player.m_21205_().m_41783_().m_128471_(KusakabeSkillsUtil.TAG_TEMP_KATANA));
        // Within 20 ticks the sweep removes it and leaves the hand empty.
        TestGame.game().tick(20);
        assertTrue(player.m_21205_().m_41619_());

        // An untagged katana put in the same hand survives the same 20 ticks.
        player.m_21008_(InteractionHand.MAIN_HAND, new ItemStack(ModItems.MIWA_KATANA.get()));
        TestGame.game().tick(20);
        assertSame(ModItems.MIWA_KATANA.get(), player.m_21205_().m_41720_());
    }

    /** Puts the item in the player's main hand; the client has it a tick later. */
    private ItemStack hold(RegistryObject<Item> item) {
        ItemStack stack = new ItemStack(item.get());
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        // Returns the same stack that was placed, so the callers' wear and ammo checks see changes
        // made during use.
        TestGame.game().tick(1);
        return stack;
    }

    private List<BulletPistolEntity> bullets() {
        // Collects every BulletPistolEntity inside the player's block box grown by 64 in each
        // direction, with no further filter.
        return player.m_9236_().m_6443_(BulletPistolEntity.class, new AABB(player.m_20183_()).m_82400_(64), e -> true);
    }

    private List<CursedArrowEntity> arrows() {
        return player.m_9236_().m_6443_(CursedArrowEntity.class, new AABB(player.m_20183_()).m_82400_(64), e -> true);
    }

    /**
     * Takes the newest message; the list must not be empty.
     */
    private String last() {
        List<String> messages = TestGame.messages(player);
        return messages.get(messages.size() - 1);
    }
}
