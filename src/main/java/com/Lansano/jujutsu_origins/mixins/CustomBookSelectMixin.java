/*
 * After a character is chosen in the select book, sets up the four custom characters by passing
 * CustomCharacterSetupProcedure a fixed character code. It runs at the end of the selection
 * procedure and ignores names that are not custom labels. It also checks
 * ConfigBridge.customTechniquesEnabled for the world before any setup.
 */
package com.Lansano.jujutsu_origins.mixins;

import com.Lansano.jujutsu_origins.config.ConfigBridge;
import com.Lansano.jujutsu_origins.procedures.CustomCharacterSetupProcedure;
import com.Lansano.jujutsu_origins.utils.CustomCharacterUtil;

import net.mcreator.jujutsukaisen.procedures.SelectCharactersProcedure;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.LevelAccessor;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(value = SelectCharactersProcedure.class, remap = false)
public class CustomBookSelectMixin {

    @Inject(method = "execute", at = @At("TAIL"), remap = false)
    private static void jujutsuOrigins$customBookSelect(LevelAccessor world, Entity entity,
                                                         String character_name, CallbackInfo ci) {
        if (entity == null || character_name == null) return;
        try {
            // These are the same four labels the GUI mixins return; the Sukuna book label is not
            // in this list, so it never reaches this setup.
            boolean custom = CustomCharacterUtil.kusakabeLabel().equals(character_name)
                || CustomCharacterUtil.uraumeLabel().equals(character_name)
                || CustomCharacterUtil.daburaLabel().equals(character_name)
                || CustomCharacterUtil.moduloYujiLabel().equals(character_name);
            if (!custom) return;

            // When custom techniques are disabled, a player receives the message and nothing is
            // set up; non-player entities are skipped silently.
            if (!ConfigBridge.customTechniquesEnabled(world)) {
                if (entity instanceof Player p) {
                    p.m_5661_(Component.m_237113_(
                        "Custom characters are disabled (gamerule jjoCustomTechniquesEnabled)"), true);
                }
                return;
            }

            // Codes 101 to 104 go to the Kusakabe, Uraume, Dabura and Modulo Yuji labels in that
            // order. Any exception during setup is swallowed.
            if (CustomCharacterUtil.kusakabeLabel().equals(character_name)) {
                CustomCharacterSetupProcedure.execute(world, entity, 101.0);
            } else if (CustomCharacterUtil.uraumeLabel().equals(character_name)) {
                CustomCharacterSetupProcedure.execute(world, entity, 102.0);
            } else if (CustomCharacterUtil.daburaLabel().equals(character_name)) {
                CustomCharacterSetupProcedure.execute(world, entity, 103.0);
            } else if (CustomCharacterUtil.moduloYujiLabel().equals(character_name)) {
                CustomCharacterSetupProcedure.execute(world, entity, 104.0);
            }
        } catch (Exception ignored) {}
    }
}
