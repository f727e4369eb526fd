/*
 * Builds a four-tab client settings screen (Domain, Abilities, Misc and NPC pages) whose current
 * page is rebuilt from scratch on each tab switch. Starting values come from the local player's
 * persistent NBT, then ClientDomainSettings, then built-in defaults. Each rebuild clears the
 * widgets, re-adds the tab row, then adds only the current page's widgets. Slider values are
 * written back to persistent data when a tab is left; on the Domain page Confirm also sends them
 * to the server, while each ability toggle writes and sends at once. The NPC page shows the
 * entries held in ClientDomainNpcData and is rebuilt through onNpcListReceived when a new reply
 * arrives.
 */
package com.Lansano.jujutsu_origins.client;

import com.Lansano.jujutsu_origins.network.AbilityToggleMessage;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.ClashSettingsMessage;
import com.Lansano.jujutsu_origins.network.CounterSettingsMessage;
import com.Lansano.jujutsu_origins.network.DomainRadiusMessage;
import com.Lansano.jujutsu_origins.network.ForceNpcDomainMessage;
import com.Lansano.jujutsu_origins.network.NpcDomainListRequestMessage;
import com.Lansano.jujutsu_origins.network.NpcDomainListResponseMessage;
import com.Lansano.jujutsu_origins.network.NpcDomainRadiusMessage;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;

import org.jetbrains.annotations.NotNull;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DomainRadiusScreen extends Screen {
    private static final Logger LOGGER = LoggerFactory.getLogger(DomainRadiusScreen.class);

    /**
     * Each MIN/MAX pair bounds one slider. The DEFAULT is used by Reset Defaults and when nothing
     * usable is stored. The MIN also serves as loadInt's lower acceptance bound, so a stored value
     * below it is treated as absent.
     */
    private static final int MIN_RADIUS = 5;
    private static final int MAX_RADIUS = 64;
    private static final int DEFAULT_RADIUS = 22;
    
    private static final int MIN_CHANCE = 0;
    private static final int MAX_CHANCE = 100;
    private static final int DEFAULT_CHANCE = 5;
    
    private static final int MIN_COOLDOWN = 5;
    private static final int MAX_COOLDOWN = 200; 
    private static final int DEFAULT_COOLDOWN = 30;
    
    private static final int MIN_COUNTER_RADIUS = 1;
    private static final int MAX_COUNTER_RADIUS = 16;
    private static final int DEFAULT_COUNTER_RADIUS = 3;

    private static final int MIN_CLASH_CHANCE = 1;
    private static final int MAX_CLASH_CHANCE = 100;
    private static final int DEFAULT_CLASH_CHANCE = 10;

    // Page indices
    private static final int PAGE_DOMAIN = 0;
    private static final int PAGE_ABILITIES = 1;
    private static final int PAGE_MISC = 2;
    private static final int PAGE_NPC = 3;

    /**
     * Kept on the instance, so every rebuild reopens the same page and marks the same tab as
     * selected.
     */
    private int currentPage = PAGE_DOMAIN;

    /**
     * These point at the widgets from the latest build of their page and are not cleared on a tab
     * switch. The null checks in saveCurrentPageData only matter before the page has been built
     * once.
     */
    private SliderWidget radiusSlider;
    private SliderWidget npcRadiusSlider;
    private SliderWidget counterChanceSlider;
    private SliderWidget counterCooldownSlider;
    private SliderWidget counterRadiusSlider;
    private SliderWidget clashChanceSlider;
    private SliderWidget miscSlider1, miscSlider2;
    
    private ThemedButton domainTab;
    private ThemedButton abilitiesTab;
    private ThemedButton miscTab;
    private ThemedButton npcTab;

    public DomainRadiusScreen() {
        super(Component.m_237113_("Dev Configuration"));
    }

    /**
     * Runs when the screen opens, and again on every tab switch, ability toggle and NPC list
     * reply. Page builders must therefore rebuild purely from stored state, not from earlier
     * widgets. The four 100 px tabs sit at offsets -150, -50, +50 and +150 from the horizontal
     * center, and the current page's tab is flagged selected.
     */
    @Override
    public void m_7856_() {
        // Reset widget collections for current page
        this.m_169413_();
        
        super.m_7856_();
        
        int centerX = this.f_96543_ / 2;
        
        // Tab buttons
        domainTab = new ThemedButton(centerX - 150, 22, 100, 20, Component.m_237113_("Domain"), btn -> switchToPage(PAGE_DOMAIN), ButtonStyle.TAB, currentPage == PAGE_DOMAIN);
        abilitiesTab = new ThemedButton(centerX - 50, 22, 100, 20, Component.m_237113_("Abilities"), btn -> switchToPage(PAGE_ABILITIES), ButtonStyle.TAB, currentPage == PAGE_ABILITIES);
        miscTab = new ThemedButton(centerX + 50, 22, 100, 20, Component.m_237113_("Misc"), btn -> switchToPage(PAGE_MISC), ButtonStyle.TAB, currentPage == PAGE_MISC);
        npcTab = new ThemedButton(centerX + 150, 22, 100, 20, Component.m_237113_("NPCs"), btn -> switchToPage(PAGE_NPC), ButtonStyle.TAB, currentPage == PAGE_NPC);
        
        this.m_142416_(domainTab);
        this.m_142416_(abilitiesTab);
        this.m_142416_(miscTab);
        this.m_142416_(npcTab);

        // A currentPage outside 0 to 3 leaves only the tab row on screen.
        switch (currentPage) {
            case PAGE_DOMAIN:
                initDomainPage();
                break;
            case PAGE_ABILITIES:
                initAbilitiesPage();
                break;
            case PAGE_MISC:
                initMiscPage();
                break;
            case PAGE_NPC:
                initNpcPage();
                break;
        }
    }

    /**
     * The order matters: saveCurrentPageData picks what to store from currentPage, so it must run
     * before the page index changes. Otherwise the sliders being left would go unsaved.
     */
    private void switchToPage(int page) {
        saveCurrentPageData();
        this.currentPage = page;
        this.m_169413_();
        this.m_7856_();
    }
    
    /**
     * Stores slider values as doubles in the player's persistent NBT only; nothing is sent to the
     * server here. Without a local player it does nothing. The Abilities and NPC pages store
     * nothing at this point.
     */
    private void saveCurrentPageData() {
        if (Minecraft.m_91087_().f_91074_ == null) return;
        var p = Minecraft.m_91087_().f_91074_;
        
        // Save data based on current page before switching
        switch (currentPage) {
            case PAGE_DOMAIN:
                if (radiusSlider != null) p.getPersistentData().m_128347_("domain_size", radiusSlider.getIntValue());
                if (npcRadiusSlider != null) p.getPersistentData().m_128347_("npc_domain_size", npcRadiusSlider.getIntValue());
                if (counterChanceSlider != null) p.getPersistentData().m_128347_("yuta_counter_chance", counterChanceSlider.getIntValue());
                if (counterCooldownSlider != null) p.getPersistentData().m_128347_("yuta_counter_cooldown", counterCooldownSlider.getIntValue());
                if (counterRadiusSlider != null) p.getPersistentData().m_128347_("yuta_counter_radius", counterRadiusSlider.getIntValue());
                if (clashChanceSlider != null) p.getPersistentData().m_128347_("clash_chance", clashChanceSlider.getIntValue());
                break;
            case PAGE_ABILITIES:
                // Ability toggles save themselves immediately in their onPress
                break;
            case PAGE_MISC:
                if (miscSlider1 != null) p.getPersistentData().m_128347_("misc_value_1", miscSlider1.getIntValue());
                if (miscSlider2 != null) p.getPersistentData().m_128347_("misc_value_2", miscSlider2.getIntValue());
                break;
        }
    }

    /**
     * Layout offsets from startY are: sliders at 0, 30, 75, 105, 135 and 170; Confirm and Cancel
     * at 210; Reset at 235. For example, a height of 240 gives startY 60, so the radius slider is
     * at 60 and Confirm at 270. renderDomainLabels repeats these offsets, so both must change
     * together.
     */
    private void initDomainPage() {
        int centerX = this.f_96543_ / 2;
        int startY = this.f_96544_ / 2 - 60; 

        var player = Minecraft.m_91087_().f_91074_;
        // Each slider's MIN is passed as the acceptance bound, so a stored 0 for domain_size falls
        // through to ClientDomainSettings or to 22. A stored 0 for yuta_counter_chance is kept,
        // because that slider's minimum is 0.
        int savedRadius = loadInt(player, "domain_size", DEFAULT_RADIUS, MIN_RADIUS);
        int savedNpcRadius = loadInt(player, "npc_domain_size", DEFAULT_RADIUS, MIN_RADIUS);
        int savedChance = loadInt(player, "yuta_counter_chance", DEFAULT_CHANCE, MIN_CHANCE);
        int savedCooldown = loadInt(player, "yuta_counter_cooldown", DEFAULT_COOLDOWN, MIN_COOLDOWN);
        int savedCounterRadius = loadInt(player, "yuta_counter_radius", DEFAULT_COUNTER_RADIUS, MIN_COUNTER_RADIUS);
        int savedClashChance = loadInt(player, "clash_chance", DEFAULT_CLASH_CHANCE, MIN_CLASH_CHANCE);
        
        radiusSlider = new SliderWidget(centerX - 100, startY, 200, 20, MIN_RADIUS, MAX_RADIUS, savedRadius, "Player Domain Radius: %d", 0x55FF55);
        this.m_142416_(radiusSlider);

        npcRadiusSlider = new SliderWidget(centerX - 100, startY + 30, 200, 20, MIN_RADIUS, MAX_RADIUS, savedNpcRadius, "NPC Domain Radius: %d", 0xFFAA00);
        this.m_142416_(npcRadiusSlider);

        int y = startY + 75; 
        counterChanceSlider = new SliderWidget(centerX - 100, y, 200, 20, MIN_CHANCE, MAX_CHANCE, savedChance, "Counter Chance: %d%%", 0xFF55FF);
        this.m_142416_(counterChanceSlider);

        counterCooldownSlider = new SliderWidget(centerX - 100, y + 30, 200, 20, MIN_COOLDOWN, MAX_COOLDOWN, savedCooldown, "Counter Cooldown: %d ticks", 0xFF55FF);
        this.m_142416_(counterCooldownSlider);

        counterRadiusSlider = new SliderWidget(centerX - 100, y + 60, 200, 20, MIN_COUNTER_RADIUS, MAX_COUNTER_RADIUS, savedCounterRadius, "Counter Radius: %d", 0xFF55FF);
        this.m_142416_(counterRadiusSlider);

        y += 95;
        clashChanceSlider = new SliderWidget(centerX - 100, y, 200, 20, MIN_CLASH_CHANCE, MAX_CLASH_CHANCE, savedClashChance, "Clash Chance: %d%%", 0xFFAA00); 
        this.m_142416_(clashChanceSlider);
        
        y += 40;
        
        // All four sends share one sendPacketSafely block. If one throws, the later sends are
        // skipped, but the local writes below still run and the screen still closes.
        this.m_142416_(new ThemedButton(centerX - 100, y, 95, 20, Component.m_237113_("Confirm"), btn -> {
            sendPacketSafely(() -> {
                AddonNetworkHandler.CHANNEL.sendToServer(new DomainRadiusMessage(radiusSlider.getIntValue()));
                AddonNetworkHandler.CHANNEL.sendToServer(new NpcDomainRadiusMessage(npcRadiusSlider.getIntValue()));
                AddonNetworkHandler.CHANNEL.sendToServer(new CounterSettingsMessage(counterChanceSlider.getIntValue(), counterCooldownSlider.getIntValue(), counterRadiusSlider.getIntValue()));
                AddonNetworkHandler.CHANNEL.sendToServer(new ClashSettingsMessage(clashChanceSlider.getIntValue()));
            });
            // Writing locally as well means the next build of this page, via loadInt, shows the
            // confirmed values.
            var p = Minecraft.m_91087_().f_91074_;
            if (p != null) {
                p.getPersistentData().m_128347_("domain_size", radiusSlider.getIntValue());
                p.getPersistentData().m_128347_("npc_domain_size", npcRadiusSlider.getIntValue());
                p.getPersistentData().m_128347_("yuta_counter_chance", counterChanceSlider.getIntValue());
                p.getPersistentData().m_128347_("yuta_counter_cooldown", counterCooldownSlider.getIntValue());
                p.getPersistentData().m_128347_("yuta_counter_radius", counterRadiusSlider.getIntValue());
                p.getPersistentData().m_128347_("clash_chance", clashChanceSlider.getIntValue());
            }
            this.m_7379_();
        }, ButtonStyle.ACTION, false));

        // Closes without writing. Values already stored by an earlier tab switch stay in
        // persistent data.
        this.m_142416_(new ThemedButton(centerX + 5, y, 95, 20, Component.m_237113_("Cancel"), btn -> this.m_7379_(), ButtonStyle.ACTION, false));
        
        // Reset Button
        this.m_142416_(new ThemedButton(centerX - 50, y + 25, 100, 20, Component.m_237113_("Reset Defaults"), btn -> {
            // Only moves the sliders. Nothing is stored or sent until Confirm or a tab switch.
            radiusSlider.setIntValue(DEFAULT_RADIUS);
            npcRadiusSlider.setIntValue(DEFAULT_RADIUS);
            counterChanceSlider.setIntValue(DEFAULT_CHANCE);
            counterCooldownSlider.setIntValue(DEFAULT_COOLDOWN);
            counterRadiusSlider.setIntValue(DEFAULT_COUNTER_RADIUS);
            clashChanceSlider.setIntValue(DEFAULT_CLASH_CHANCE);
        }, ButtonStyle.ACTION, false));
    }

    /**
     * Rows start at a fixed y of 55 rather than one based on screen height. Tracing it: the Megumi
     * label is at 55 with buttons at 69, 91 and 113. Hanami follows at 139 and 153, Clash at 179
     * and 193, and the Yuta label at 219 with buttons at 233, 255 and 277. Each section adds 14
     * for its label, 22 per button and a 4 px gap.
     */
    private void initAbilitiesPage() {
        int centerX = this.f_96543_ / 2;
        int y = 55;
        
        var player = Minecraft.m_91087_().f_91074_;

        y = addSectionLabel(y, "Ten Shadows (Megumi)");
        
        // Each row is {key, label}. The key is appended to "ability_disabled_" for the NBT flag
        // and sent as-is in AbilityToggleMessage, so renaming it changes both the stored and the
        // sent name.
        String[][] megumiAbilities = {
            {"megumi_shadow_travel", "Hide in Shadows"},
            {"megumi_shadow_merge", "Shikigami Merge"},
            {"megumi_auto_dodge", "Auto Dodge"}
        };
        y = addAbilityButtons(y, centerX, player, megumiAbilities);
        
        y += 4; 
        y = addSectionLabel(y, "Wood Techniques (Hanami)");

        String[][] hanamiAbilities = {
            {"hanami_wood_surf", "Wood Surf"}
        };
        y = addAbilityButtons(y, centerX, player, hanamiAbilities);

        y += 4; 
        y = addSectionLabel(y, "Physical Clash");
        String[][] clashAbilities = {
            {"clash", "Clash"}
        };
        y = addAbilityButtons(y, centerX, player, clashAbilities);

        y += 4; 
        y = addSectionLabel(y, "Copy Technique (Yuta)");

        String[][] yutaAbilities = {
            {"yuta_counter", "Counter"},
            {"yuta_rika_heal", "Rika Heal"},
            {"yuta_jump_boost", "Jump Boost"}
        };
        // The returned y is not needed after the last section.
        addAbilityButtons(y, centerX, player, yutaAbilities);
    }

    /**
     * Both sliders span 1 to 100, with stored-value defaults of 10 and 20 and an acceptance bound
     * of 1. Apply writes persistent data only and sends no message.
     */
    private void initMiscPage() {
        int centerX = this.f_96543_ / 2;
        int startY = this.f_96544_ / 2 - 30;
        var player = Minecraft.m_91087_().f_91074_;

        int saved1 = loadInt(player, "misc_value_1", 10, 1);
        int saved2 = loadInt(player, "misc_value_2", 20, 1);

        miscSlider1 = new SliderWidget(centerX - 100, startY, 200, 20, 1, 100, saved1, "Misc Slider 1: %d", 0x00AAFF);
        this.m_142416_(miscSlider1);

        miscSlider2 = new SliderWidget(centerX - 100, startY + 30, 200, 20, 1, 100, saved2, "Misc Slider 2: %d", 0x00FFAA);
        this.m_142416_(miscSlider2);

        int y = startY + 70;
        this.m_142416_(new ThemedButton(centerX - 50, y, 100, 20, Component.m_237113_("Apply Misc"), btn -> {
            var p = Minecraft.m_91087_().f_91074_;
            if (p != null) {
                p.getPersistentData().m_128347_("misc_value_1", miscSlider1.getIntValue());
                p.getPersistentData().m_128347_("misc_value_2", miscSlider2.getIntValue());
            }
            this.m_7379_();
        }, ButtonStyle.ACTION, false));
        
        this.m_142416_(new ThemedButton(centerX + 55, y, 100, 20, Component.m_237113_("Cancel"), btn -> this.m_7379_(), ButtonStyle.ACTION, false));
    }

    /**
     * Builds a fixed-position list starting at y 55: a section label, a Refresh button 16 px
     * lower, then one row per entry beginning 26 px below that.
     */
    private void initNpcPage() {
        int centerX = this.f_96543_ / 2;
        int y = 55;

        // The label's returned y is ignored; y is advanced by 16 instead of 14.
        addSectionLabel(y, "Nearby Domain NPCs (30 blocks)");
        y += 16;

        this.m_142416_(new ThemedButton(centerX - 100, y, 80, 20, Component.m_237113_("Refresh"),
            btn -> AddonNetworkHandler.CHANNEL.sendToServer(new NpcDomainListRequestMessage()),
            ButtonStyle.ACTION, false));
        y += 26;

        // The list is read when this page is built. The Refresh button sends a request; the reply
        // rebuilds the page through onNpcListReceived.
        List<NpcDomainListResponseMessage.Entry> entries = ClientDomainNpcData.entries;
        // The entries list must be non-null here, since isEmpty is called on it directly.
        if (entries.isEmpty()) {
            this.m_142416_(new ThemedButton(centerX - 100, y, 200, 12,
                Component.m_237113_("No domain-capable NPCs found nearby"),
                btn -> {}, ButtonStyle.LABEL, false));
        } else {
            for (NpcDomainListResponseMessage.Entry entry : entries) {
                // The status text carries section-sign formatting codes. A distance of 12.34 is
                // printed as "12.3m" by the one-decimal format.
                String status = entry.domainActive ? "§aACTIVE" : "§7inactive";
                String line = String.format("%s  §8-  %.1fm  [%s]", entry.name, entry.distance, status);
                // The id is copied into a local so each Force button's lambda sends the id of its
                // own entry, fixed at build time. A later rebuild creates new buttons for the new
                // list.
                int eId = entry.entityId;
                boolean alreadyActive = entry.domainActive;

                // Sends the request whatever the entry's listed status is. The screen itself does
                // not change until a new list arrives.
                this.m_142416_(new ThemedButton(centerX - 100, y, 50, 20, Component.m_237113_("§cForce"),
                    btn -> AddonNetworkHandler.CHANNEL.sendToServer(new ForceNpcDomainMessage(eId)),
                    ButtonStyle.ACTION, false));

                this.m_142416_(new ThemedButton(centerX - 45, y, 195, 20, Component.m_237113_(line),
                    btn -> {},
                    ButtonStyle.LABEL, false));
                // Rows are 22 px apart: a 20 px button plus a 2 px gap.
                y += 22;
            }
        }
    }

    /** Rebuilds the NPC page, when it is the one shown, so a new list reply shows at once. */
    public void onNpcListReceived() {
        // Calls init directly without saveCurrentPageData, which has nothing to store for the NPC
        // page anyway. Replies arriving while another page is shown are read the next time the NPC
        // page is built.
        if (currentPage == PAGE_NPC) {
            this.m_7856_();
        }
    }

    /**
     * The label is centered on the screen whatever centerX the caller uses. The returned y is 14
     * lower: a 12 px label plus a 2 px gap.
     */
    private int addSectionLabel(int y, String text) {
        this.m_142416_(new ThemedButton(this.f_96543_ / 2 - 100, y, 200, 12, Component.m_237113_(text), btn -> {}, ButtonStyle.LABEL, false));
        return y + 14;
    }

    /**
     * A stored NBT flag takes precedence over ClientDomainSettings, both for the label built here
     * and for the click handler. Each button lambda captures its own key.
     */
    private int addAbilityButtons(int startY, int centerX, Player player, String[][] abilities) {
        int y = startY;
        for (String[] ability : abilities) {
            String key = ability[0];
            String displayName = ability[1];
            
            boolean disabled;
            // A stored flag wins even when it is false. ClientDomainSettings is consulted only
            // when the key is absent.
            if (player != null && player.getPersistentData().m_128441_("ability_disabled_" + key)) {
                disabled = player.getPersistentData().m_128471_("ability_disabled_" + key);
            } else {
                // Fall back to ClientDomainSettings
                disabled = ClientDomainSettings.isAbilityDisabled(key);
            }
            
            String status = disabled ? "DISABLED" : "ENABLED";
            Component label = Component.m_237113_(displayName + ": " + status);
            
            // Clicking writes the flipped flag locally, sends it, then rebuilds the page so the
            // new label reads the freshly stored flag.
            this.m_142416_(new ThemedButton(centerX - 100, y, 200, 20, label, btn -> {
                var p = Minecraft.m_91087_().f_91074_;
                if (p == null) return;
                
                // Get the LATEST toggle state from persistent data (not from closure)
                boolean current;
                if (p.getPersistentData().m_128441_("ability_disabled_" + key)) {
                    current = p.getPersistentData().m_128471_("ability_disabled_" + key);
                } else {
                    // Fall back to ClientDomainSettings
                    current = ClientDomainSettings.isAbilityDisabled(key);
                }
                
                // Toggle and save
                boolean newDisabled = !current;
                // Once written, the key exists, so later reads on this client use the NBT flag
                // instead of ClientDomainSettings.
                p.getPersistentData().m_128379_("ability_disabled_" + key, newDisabled);

                // Send packet safely
                sendPacketSafely(() -> AddonNetworkHandler.CHANNEL.sendToServer(new AbilityToggleMessage(key, newDisabled)));

                // Refresh UI to reflect changes
                this.m_7856_();
            }, ButtonStyle.ACTION, false));
            // Each row is 22 px: a 20 px button plus a 2 px gap.
            y += 22;
        }
        return y;
    }

    /**
     * Precedence is persistent NBT, then ClientDomainSettings, then the default, with any
     * candidate below minValue skipped. For domain_size with min 5: a stored 3.0 is rejected, a
     * settings value of 30 then returns 30, and with neither the result is 22. The double is
     * truncated, so 22.9 becomes 22. There is no upper check here; SliderWidget.getIntValue clamps
     * to the slider's maximum.
     */
    private int loadInt(Player player, String key, int defaultValue, int minValue) {
        // Try player persistent data first (where UI saves to)
        if (player != null) {
            CompoundTag tag = player.getPersistentData();
            if (tag.m_128441_(key)) {
                int stored = (int) tag.m_128459_(key);
                if (stored >= minValue) return stored;
            }
        }
        
        // Fall back to ClientDomainSettings
        if (ClientDomainSettings.hasData()) {
            // ClientDomainSettings is read with the same key names that are stored in NBT.
            int stored = (int) ClientDomainSettings.getDouble(key);
            if (stored >= minValue) return stored;
        }
        
        return defaultValue;
    }

    /**
     * Catches any Exception thrown by the runnable, logs it with its stack trace, and lets the
     * caller carry on.
     */
    private void sendPacketSafely(Runnable action) {
        try {
            action.run();
        } catch (Exception e) {
            LOGGER.error("Failed to send network packet. Ensure the packet is registered.", e);
        }
    }

    /**
     * Draws the background first, then the title, then the Domain section headings, and finally
     * the widgets via super so they sit on top. The pose is scaled by 1.5, so the title x is
     * divided by 1.5. For example, width 480 gives 240 / 1.5 = 160 scaled units, which lands at
     * 240 on screen. Push and pop keep the scale from affecting later drawing.
     */
    @Override
    public void m_88315_(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTicks) {
        this.m_280273_(graphics);
        
        graphics.m_280168_().m_85836_();
        graphics.m_280168_().m_85841_(1.5f, 1.5f, 1.0f);
        int titleX = (int) (this.f_96543_ / 2 / 1.5f);
        int titleY = 13;
        graphics.m_280653_(this.f_96547_, this.f_96539_, titleX, titleY, 0xFFAA0000); 
        graphics.m_280168_().m_85849_();
        
        if (currentPage == PAGE_DOMAIN) {
            renderDomainLabels(graphics);
        }
        
        super.m_88315_(graphics, mouseX, mouseY, partialTicks);
    }

    /**
     * Fills the whole screen with a translucent color. It then draws a 2 px frame inset 10 px from
     * each edge and 6 px squares at the frame's four inner corners.
     */
    @Override
    public void m_280273_(GuiGraphics graphics) {
        graphics.m_280509_(0, 0, this.f_96543_, this.f_96544_, 0xCC1A001A);
        int b = 10;
        graphics.m_280509_(b, b, f_96543_ - b, b + 2, 0xFFAA0000);
        graphics.m_280509_(b, f_96544_ - b - 2, f_96543_ - b, f_96544_ - b, 0xFFAA0000);
        graphics.m_280509_(b, b, b + 2, f_96544_ - b, 0xFFAA0000);
        graphics.m_280509_(f_96543_ - b - 2, b, f_96543_ - b, f_96544_ - b, 0xFFAA0000);
        
        int c = 6;
        graphics.m_280509_(b, b, b + c, b + c, 0xFFFF4500);
        graphics.m_280509_(f_96543_ - b - c, b, f_96543_ - b, b + c, 0xFFFF4500);
        graphics.m_280509_(b, f_96544_ - b - c, b + c, f_96544_ - b, 0xFFFF4500);
        graphics.m_280509_(f_96543_ - b - c, f_96544_ - b - c, f_96543_ - b, f_96544_ - b, 0xFFFF4500);
    }

    /**
     * The heading offsets must track initDomainPage: startY-15 and startY-5 above the radius
     * slider, +25 above the NPC slider, +60 above the counter sliders at +75, and +150 above the
     * clash slider at +170.
     */
    private void renderDomainLabels(GuiGraphics graphics) {
        int centerX = this.f_96543_ / 2;
        int startY = this.f_96544_ / 2 - 60;
        
        graphics.m_280653_(this.f_96547_, Component.m_237113_("Set the radius of your domain barrier"), centerX, startY - 15, 0xAAAAAA);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("Player Domain"), centerX, startY - 5, 0x55FF55);
        graphics.m_280653_(this.f_96547_, Component.m_237113_("NPC Domain"), centerX, startY + 25, 0xFFAA00);

        int y = startY + 60;
        graphics.m_280653_(this.f_96547_, Component.m_237113_("Counter Settings"), centerX, y, 0xFF55FF);

        int yClash = y + 90;
        graphics.m_280653_(this.f_96547_, Component.m_237113_("Clash Settings"), centerX, yClash, 0xFFAA00);
    }

    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override
    public boolean m_7043_() {
        return false;
    }

    /**
     * The key bound to DOMAIN_RADIUS_KEY closes the screen and consumes the press. The null check
     * covers the binding not being set up; any other key goes to the default handling.
     */
    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (KeyBindings.DOMAIN_RADIUS_KEY != null && keyCode == KeyBindings.DOMAIN_RADIUS_KEY.getKey().m_84873_()) {
            this.m_7379_();
            return true;
        }
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    /**
     * LABEL draws text only and ignores clicks. ACTION is a bordered box, and TAB is text with an
     * underline when selected.
     */
    private enum ButtonStyle {
        ACTION, TAB, LABEL
    }

    /**
     * The selected flag is fixed at construction. Tab highlighting follows the page only because
     * init recreates the tabs on each switch.
     */
    private static class ThemedButton extends Button {
        private final ButtonStyle style;
        private final boolean selected;

        public ThemedButton(int x, int y, int width, int height, Component message, Button.OnPress onPress, ButtonStyle style, boolean selected) {
            super(x, y, width, height, message, onPress, Button.f_252438_);
            this.style = style;
            this.selected = selected;
        }

        /**
         * Label text is drawn at y+2. Action buttons get a background that darkens differently
         * when hovered or focused, four 1 px border lines and centered text. Tabs get text plus a
         * 2 px underline inset 2 px from each side when selected.
         */
        public void m_87963_(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            if (style == ButtonStyle.LABEL) {
                graphics.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(),
                        this.m_252754_() + this.f_93618_ / 2,
                        this.m_252907_() + 2,
                        0xFFFFFF);
                return;
            }

            if (style == ButtonStyle.ACTION) {
                int bgColor = this.m_198029_() ? 0xAA330000 : 0xAA000000;
                graphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, bgColor);
                graphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + 1, 0xFFFF0000);
                graphics.m_280509_(this.m_252754_(), this.m_252907_() + this.f_93619_ - 1, this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, 0xFFFF0000);
                graphics.m_280509_(this.m_252754_(), this.m_252907_(), this.m_252754_() + 1, this.m_252907_() + this.f_93619_, 0xFFFF0000);
                graphics.m_280509_(this.m_252754_() + this.f_93618_ - 1, this.m_252907_(), this.m_252754_() + this.f_93618_, this.m_252907_() + this.f_93619_, 0xFFFF0000);

                int textColor = this.m_198029_() ? 0xFFFFFF : 0xFFAAAAAA;
                // Subtracting the 8 px text height centers it vertically, so a 20 px button puts
                // the text 6 px down.
                graphics.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(), this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + (this.f_93619_ - 8) / 2, textColor);
            } else if (style == ButtonStyle.TAB) {
                int textColor = selected ? 0xFFFFAA00 : 0xFF888888;
                graphics.m_280653_(Minecraft.m_91087_().f_91062_, this.m_6035_(), this.m_252754_() + this.f_93618_ / 2, this.m_252907_() + 2, textColor);
                
                if (selected) {
                    graphics.m_280509_(this.m_252754_() + 2, this.m_252907_() + this.f_93619_ - 2, this.m_252754_() + this.f_93618_ - 2, this.m_252907_() + this.f_93619_, 0xFFFFAA00);
                }
            }
        }

        @Override
        public boolean m_6375_(double mouseX, double mouseY, int button) {
            // Labels report the click as unhandled, so their no-op press handler does not run.
            if (style == ButtonStyle.LABEL) return false;
            return super.m_6375_(mouseX, mouseY, button);
        }
    }

    /**
     * Holds a normalized 0 to 1 position and maps it to an integer between min and max. The
     * integer is read on demand rather than pushed anywhere.
     */
    private static class SliderWidget extends AbstractSliderButton {
        private final int min, max;
        private final String format;
        private final int accentColor;

        SliderWidget(int x, int y, int w, int h, int min, int max, int defaultValue, String format, int accentColor) {
            // Starts with an empty message, which updateMessage replaces with the formatted value
            // straight away.
            super(x, y, w, h, Component.m_237119_(), 0.0);
            this.min = min; this.max = max; this.format = format;
            this.accentColor = accentColor;
            // Converts the starting integer to a position. For example, 22 in the range 5 to 64
            // gives 17 / 59 ≈ 0.288.
            this.f_93577_ = (double)(defaultValue - min) / (max - min);
            m_5695_();
        }

        @Override
        protected void m_5695_() {
            this.m_93666_(Component.m_237113_(String.format(format, getIntValue())));
        }

        /**
         * Left empty because dragging only needs to move the position and relabel. Values are
         * pulled through getIntValue when saved or sent.
         */
        @Override
        protected void m_5697_() {}

        int getIntValue() {
            // Rounds to the nearest step and clamps. For example, position 0.5 in the range 5 to
            // 64 gives 5 + 29.5 = 34.5, which rounds to 35.
            return Mth.m_14045_((int)Math.round(min + this.f_93577_ * (max - min)), min, max);
        }

        void setIntValue(int v) {
            // Clamping pins out-of-range input to an end, so setIntValue(80) on the range 5 to 64
            // gives position 1.0 and reads back as 64.
            this.f_93577_ = Mth.m_14008_(((double)(v - min)) / (max - min), 0.0, 1.0);
            this.m_5695_();
        }

        @Override
        public void m_87963_(@NotNull GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
            int trackX = this.m_252754_() + 2;
            int trackY = this.m_252907_() + (this.f_93619_ - 6) / 2;
            int trackWidth = this.f_93618_ - 4;
            int trackHeight = 6;
            
            graphics.m_280509_(trackX, trackY, trackX + trackWidth, trackY + trackHeight, 0xFF2A0A2A);
            graphics.m_280509_(trackX - 1, trackY - 1, trackX + trackWidth + 1, trackY, 0xFFFF0000);
            graphics.m_280509_(trackX - 1, trackY + trackHeight, trackX + trackWidth + 1, trackY + trackHeight + 1, 0xFFFF0000);
            graphics.m_280509_(trackX - 1, trackY, trackX, trackY + trackHeight, 0xFFFF0000);
            graphics.m_280509_(trackX + trackWidth, trackY, trackX + trackWidth + 1, trackY + trackHeight, 0xFFFF0000);
            
            // A width of 200 gives a 196 px track, so position 0.5 fills 98 px. Zero width draws
            // no gradient.
            int fillWidth = (int)(this.f_93577_ * trackWidth);
            if (fillWidth > 0) {
                 graphics.m_280024_(trackX, trackY, trackX + fillWidth, trackY + trackHeight, 0xFFFF4500, 0xFFCC0000);
            }
            
            // The thumb center moves from trackX+2 at position 0 to trackX+trackWidth-2 at
            // position 1, keeping the diamond inside the track ends.
            int thumbCenterX = trackX + (int)(this.f_93577_ * (trackWidth - 4)) + 2; 
            int thumbCenterY = this.m_252907_() + this.f_93619_ / 2; 
            int size = 5; 
            // The translucent square behind the thumb grows by 1 px per side while the slider is
            // hovered or focused.
            int glow = this.m_198029_() ? 2 : 1;
            
            graphics.m_280509_(thumbCenterX - size - glow, thumbCenterY - size - glow, thumbCenterX + size + glow, thumbCenterY + size + glow, 0x66FF0000);
            
            // The smaller diamond is drawn over the larger one, leaving a 1 px rim of the outer
            // color.
            drawDiamond(graphics, thumbCenterX, thumbCenterY, size, 0xFFFF4500); 
            drawDiamond(graphics, thumbCenterX, thumbCenterY, size - 1, 0xFFFFFF00); 
            
            int textColor = this.m_198029_() ? 0xFFFFFF : accentColor;
            graphics.m_280614_(Minecraft.m_91087_().f_91062_, this.m_6035_(), this.m_252754_() + this.f_93618_ + 6, this.m_252907_() + (this.f_93619_ - 8) / 2, textColor, true);
        }

        /**
         * Draws one 1 px row per dy, with half-width r minus |dy|. For r = 5 that is 11 rows whose
         * widths run 1, 3, and so on up to 11 at the center row, then back down.
         */
        private void drawDiamond(GuiGraphics graphics, int cx, int cy, int r, int color) {
            for (int dy = -r; dy <= r; dy++) {
                int hw = r - Math.abs(dy);
                if (hw >= 0) {
                    graphics.m_280509_(cx - hw, cy + dy, cx + hw + 1, cy + dy + 1, color);
                }
            }
        }
    }
}
