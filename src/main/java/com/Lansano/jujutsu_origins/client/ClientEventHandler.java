/*
 * Drives the client side of several combat features from Forge client events. Each client tick it
 * counts down pose timers, hard-aims the camera at a dismantle target or clash opponent, and
 * watches for the crouching mid-air jump that requests an air dash. Key events open
 * character-gated menus and screens, send toggle packets, play the sure-hit effects, and then
 * stream steering input to the server. Movement input is zeroed while a clash lock is active.
 * Disconnect clears the shared client state so a new session starts fresh.
 */
package com.Lansano.jujutsu_origins.client;

import com.Lansano.jujutsu_origins.ClientHanamiCooldowns;
import com.Lansano.jujutsu_origins.ClientYujiBloodState;
import com.Lansano.jujutsu_origins.client.gui.JjkHudConfigScreen;
import com.Lansano.jujutsu_origins.client.gui.RctStatsScreen;
import com.Lansano.jujutsu_origins.hanami.HanamiRadialScreen;
import com.Lansano.jujutsu_origins.init.ModSounds;
import com.Lansano.jujutsu_origins.network.AddonNetworkHandler;
import com.Lansano.jujutsu_origins.network.AirDashPacket;
import com.Lansano.jujutsu_origins.network.BloodlustSteerMessage;
import com.Lansano.jujutsu_origins.network.BlueV2ModeToggleMessage;
import com.Lansano.jujutsu_origins.network.ClashLockPacket;
import com.Lansano.jujutsu_origins.network.SureHitToggleMessage;
import com.Lansano.jujutsu_origins.yuji.YujiBloodRadialScreen;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.IAnimation;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModAttributes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.mcreator.jujutsukaisen.network.JujutsuKaisenModVariables;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.client.event.MovementInputUpdateEvent;
import net.minecraftforge.client.event.RegisterKeyMappingsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "jujutsu_origins", value = Dist.CLIENT)
public class ClientEventHandler {

    // ── Client-side effect gate: level >= 70 ─────────────────────────────────
    // Gates the sure-hit animation, sound and particles.
    private static boolean shouldPlayEffect(Entity entity) {
        // Only the local player can pass; any other entity yields false. When the capability is
        // absent, a fresh PlayerVariables supplies the level, so the result then rests on that
        // object's default value.
        if (entity instanceof LocalPlayer localPlayer) {
            double soulGrade = localPlayer.getCapability(JujutsuKaisenModVariables.PLAYER_VARIABLES_CAPABILITY, null)
                    .orElse(new JujutsuKaisenModVariables.PlayerVariables()).Player_Level;
            return soulGrade >= 70;
        }
        return false;
    }

    // ── Movement input freeze during clash lock ─────────────────────────────
    // Zero all directional and jump input so walk/jump animations don't play.
    @SubscribeEvent
    public static void onMovementInput(MovementInputUpdateEvent event) {
        // Input is only changed while locked; once the lock clears, the next update passes through
        // untouched, so nothing needs restoring.
        if (ClashLockPacket.isLocked()) {
            event.getInput().f_108567_ = 0f;
            event.getInput().f_108566_ = 0f;
            event.getInput().f_108572_ = false;
            event.getInput().f_108573_ = false;
        }
    }

    // ── Clash camera lock ─────────────────────────────────────────────────────
    // Each tick during a clash, force the client player's rotation to face
    // the opponent. This overrides any mouse input the player tried to apply.
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Only the END phase is handled, so this work runs once per tick rather than twice.
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        // With no local player nothing below runs, including the air-dash edge tracker, so
        // jumpWasDown keeps its last value until a player exists again.
        if (mc.f_91074_ == null) return;

        // Dismantle camera: hard-lock facing the target.
        ClientPoseState.tick();
        ClientDismantleCamera.tick();
        // Dismantle aiming needs a loaded level to resolve the target id; if the id no longer
        // resolves to a living entity, the camera is left free this tick.
        if (ClientDismantleCamera.isActive() && mc.f_91073_ != null) {
            Entity dc = mc.f_91073_.m_6815_(ClientDismantleCamera.getTargetId());
            if (dc instanceof LivingEntity dcTarget) {
                double dcDx = dcTarget.m_20185_() - mc.f_91074_.m_20185_();
                double dcDz = dcTarget.m_20189_() - mc.f_91074_.m_20189_();
                // Aims from the player's eye to the middle of the target's height, so the view
                // centres on the body rather than the feet.
                double dcDy = (dcTarget.m_20186_() + dcTarget.m_20206_() * 0.5) - mc.f_91074_.m_20188_();
                double dcDist = Math.sqrt(dcDx * dcDx + dcDz * dcDz);
                // atan2 measures the angle from the +X axis; subtracting 90 converts it to a yaw
                // where 0 faces +Z. Example: a target one block south (dx 0, dz 1) gives atan2 of
                // 90 degrees, so yaw 0.
                float dcYaw = (float) (Math.toDegrees(Math.atan2(dcDz, dcDx)) - 90.0);
                // Negated because a target above (positive dy) needs a negative pitch to look up;
                // dy 1 at horizontal distance 1 gives -45 degrees.
                float dcPitch = (float) -Math.toDegrees(Math.atan2(dcDy, dcDist));

                mc.f_91074_.m_146922_(dcYaw);
                mc.f_91074_.m_146926_(dcPitch);
                mc.f_91074_.f_19859_ = dcYaw;
                mc.f_91074_.f_19860_ = dcPitch;
                mc.f_91074_.f_20885_ = dcYaw;
                mc.f_91074_.f_20886_ = dcYaw;
            }
        }

        // Runs after the dismantle block, so if both are active the clash rotation overwrites the
        // dismantle one. A negative opponent id means there is no opponent to face.
        if (ClashLockPacket.isLocked() && ClashLockPacket.getOpponentId() >= 0) {
            Entity opponent = mc.f_91073_.m_6815_(ClashLockPacket.getOpponentId());
            if (opponent instanceof LivingEntity target) {
                // Compute the direct facing angles to the opponent
                double dx = target.m_20185_() - mc.f_91074_.m_20185_();
                double dz = target.m_20189_() - mc.f_91074_.m_20189_();
                // Unlike the dismantle lock, this aims from eye height to the opponent's eye
                // height.
                double dy = target.m_20188_() - mc.f_91074_.m_20188_();
                double dist = Math.sqrt(dx * dx + dz * dz);
                float yaw = (float)(Math.toDegrees(Math.atan2(dz, dx)) - 90.0);
                float pitch = (float)-Math.toDegrees(Math.atan2(dy, dist));

                // ── Jerky focusing camera ──────────────────────────────────────────────
                // Advances the clash feedback animation FIRST so currentOffset is updated
                // this tick, then applies the offset on top of the facing direction.
                ClientClashFeedback.tick();
                // The offset is added to freshly computed base angles each tick, so the jitter
                // stays relative to the true facing and never accumulates.
                yaw += ClientClashFeedback.currentOffsetYaw();
                pitch += ClientClashFeedback.currentOffsetPitch();

                // Directly set rotation — overrides any mouse movement this tick.
                mc.f_91074_.m_146922_(yaw);
                mc.f_91074_.m_146926_(pitch);
                // Sync previous-tick rotations so there's no interpolation jitter
                mc.f_91074_.f_19859_ = yaw;
                mc.f_91074_.f_19860_ = pitch;
                mc.f_91074_.f_20885_ = yaw;       // body rot mirrors so shoulders match
                mc.f_91074_.f_20886_ = yaw;
            }
        }

        // Air dash: rising edge of jump while airborne and crouching.
        boolean jumpDown = mc.f_91066_.f_92089_.m_90857_();
        // jumpWasDown is updated before the early returns below, so a held jump counts only once,
        // even if it began on the ground or without crouching.
        boolean risingEdge = jumpDown && !jumpWasDown;
        jumpWasDown = jumpDown;
        if (!risingEdge) return;
        // Grounded players never dash; with the crouch check next, only a fresh jump press while
        // airborne and crouching sends the packet.
        if (mc.f_91074_.m_20096_()) return;
        if (!mc.f_91074_.m_6047_()) return;
        // The client only requests the dash with an empty packet; the server decides what happens.
        AddonNetworkHandler.CHANNEL.sendToServer(new AirDashPacket());
    }

    // ── Air-dash combo input ─────────────────────────────────────────────────
    // Fires when jump is pressed mid-air AND the player is crouching.
    private static boolean jumpWasDown = false;

    @SubscribeEvent
    public static void onClientDisconnect(ClientPlayerNetworkEvent.LoggingOut event) {
        // Resets each piece of per-session client state: domain settings, hanami cooldowns
        // (emptied to a zero-length array), Yuji blood counters, RCT state and the dismantle
        // camera.
        ClientDomainSettings.clear();
        ClientHanamiCooldowns.cooldownEndTimes = new long[0];
        ClientYujiBloodState.eaten = 0;
        ClientYujiBloodState.stage = 0;
        ClientRctState.clear();
        // Clear lock flag so a clean reconnect never starts with a frozen camera
        ClashLockPacket.reset();
        ClientDismantleCamera.clear();
    }

    @SubscribeEvent
    public static void onKeyInput(InputEvent.Key event) {
        // Each check reads one pending press of its key; all checks run in sequence on every key
        // event, so one event can act on several bindings.
        if (KeyBindings.SUMMON_MENU_KEY.m_90859_()) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            // Returning here, or at the other early returns below, also skips every later key
            // check and the steering update for this event.
            if (player == null) return;
            AttributeInstance characterNumberAttr = player.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
            // A missing attribute counts as 0, which matches no character number, so no menu
            // opens.
            double charNum = characterNumberAttr != null ? characterNumberAttr.m_22135_() : 0.0;
            // Opens only for character number 12 exactly; the attribute value is compared as a
            // double.
            if (charNum == 12.0) Minecraft.m_91087_().m_91152_(new SummonRadialScreen());
        }

        // ── Sure Hit: send toggle packet + range particle ─────────────────────
        if (KeyBindings.SURE_HIT_TOGGLE_KEY.m_90859_()) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player != null) {
                // The toggle is sent for every player; only the local animation, sound and
                // particles below depend on the level gate.
                AddonNetworkHandler.CHANNEL.sendToServer(new SureHitToggleMessage());

                // Animation, sound and particles are restricted to level >= 70
                if (shouldPlayEffect(player)) {
                    ResourceLocation animId =
                            new ResourceLocation("jujutsu_kaisen", "unlimited_void3");
                    KeyframeAnimation anim = PlayerAnimationRegistry.getAnimation(animId);
                    if (anim != null) {
                        // The layer is looked up under a fixed key on the player's animation data;
                        // if it is absent the animation is skipped but the sound and particles
                        // still play.
                        ModifierLayer<IAnimation> layer = (ModifierLayer<IAnimation>)
                                PlayerAnimationAccess.getPlayerAssociatedData(player)
                                        .get(new ResourceLocation("jujutsu_kaisen", "player_animation"));
                        if (layer != null) {
                            // Use KeyframeAnimationPlayer so we can configure first-person
                            // mode to THIRD_PERSON_MODEL (arms out, not the vanilla arm pose)
                            KeyframeAnimationPlayer animPlayer = new KeyframeAnimationPlayer(anim);
                            // The first-person mode and arm settings are applied only while the
                            // camera is in first-person view; otherwise the animation plays with
                            // its defaults.
                            if (Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()) {
                                animPlayer
                                        .setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL)
                                        .setFirstPersonConfiguration(new FirstPersonConfiguration()
                                                .setShowRightArm(true)
                                                .setShowLeftArm(true));
                            }
                            layer.setAnimation(animPlayer);
                        }
                    }
                    player.m_5496_(ModSounds.CLINKING_TEASPOON.get(), 1.0f, 1.0f);

                    Level lvl = player.m_9236_();
                    RandomSource rs = player.m_217043_();
                    Vec3 look = player.m_20154_();
                    // Particle in front of the player, slightly below eye level
                    double tx = player.m_20185_() + look.f_82479_ * 0.6;
                    // Example: looking level (look y 0) places the particle 0.6 blocks forward and
                    // 0.2 below the eyes; looking straight down puts it 0.6 below the eyes with no
                    // horizontal offset.
                    double ty = player.m_20188_() - 0.2 + look.f_82480_ * 0.4;
                    double tz = player.m_20189_() + look.f_82481_ * 0.6;
                    lvl.m_7106_(ParticleTypes.f_123747_,
                            tx, ty, tz,
                            0.0, 0.0, 0.0);

                    // 12 random blue cursed-energy particles scattered around the player
                    for (int i = 0; i < 12; i++) {
                        // Positions spread up to 1 block either side horizontally and 0 to 2
                        // blocks up from the feet; velocities drift up to 0.05 sideways and up to
                        // 0.08 upward.
                        double rx = player.m_20185_() + (rs.m_188500_() - 0.5) * 2.0;
                        double ry = player.m_20186_() + rs.m_188500_() * 2.0;
                        double rz = player.m_20189_() + (rs.m_188500_() - 0.5) * 2.0;
                        lvl.m_7106_(JujutsuKaisenModParticleTypes.CURSEDENERGYBLUE.get(),
                                rx, ry, rz,
                                (rs.m_188500_() - 0.5) * 0.1,
                                rs.m_188500_() * 0.08,
                                (rs.m_188500_() - 0.5) * 0.1);
                    }
                }
            }
        }
        if (KeyBindings.DOMAIN_RADIUS_KEY.m_90859_()) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            // Opens only if the player passes the permission-level-4 check, or if both of the
            // other two conditions hold.
            if (player != null && (player.m_20310_(4) || (Minecraft.m_91087_().m_257720_() && player.m_7500_()))) {
                Minecraft.m_91087_().m_91152_(new DomainRadiusScreen());
            }
        }

        if (KeyBindings.HANAMI_MENU_KEY.m_90859_()) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player == null) return;
            AttributeInstance cn = player.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
            // Gated to character number 8; a missing attribute opens nothing.
            if (cn != null && cn.m_22135_() == 8.0) Minecraft.m_91087_().m_91152_(new HanamiRadialScreen());
        }

        if (KeyBindings.YUJI_BLOOD_MENU_KEY.m_90859_()) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player == null) return;
            AttributeInstance cn = player.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
            // Requires character number 1; any other value or a missing attribute returns early,
            // skipping the remaining checks.
            if (cn == null || cn.m_22135_() != 1.0) return;
            Minecraft.m_91087_().m_91152_(new YujiBloodRadialScreen());
        }

        // ── Blue V2 forced-mode toggle ────────────────────────────────────
        if (KeyBindings.BLUE_V2_MODE_KEY.m_90859_()) {
            LocalPlayer player = Minecraft.m_91087_().f_91074_;
            if (player != null) {
                AttributeInstance cn =
                        player.m_21051_(JujutsuKaisenModAttributes.CHARACTERNUMBER.get());
                if (cn != null && cn.m_22135_() == 5.0) {
                    // The local flag flips before the packet is sent, so the client shows the new
                    // mode at once; both sides must toggle together to stay in step.
                    BlueV2Client.toggleLocal();
                    AddonNetworkHandler.CHANNEL.sendToServer(
                            new BlueV2ModeToggleMessage());
                }
            }
        }

        // ── HUD editor ────────────────────────────────────────────────────────
        if (KeyBindings.HUD_EDITOR_KEY.m_90859_()) {
            // No player or character check is made, so the HUD editor opens whenever the key is
            // pressed.
            Minecraft.m_91087_().m_91152_(new JjkHudConfigScreen());
        }

        // ── Technique wheel ───────────────────────────────────────────────────
        // Only processed when no GUI is open so we don't swallow the key inside
        // chat, the wheel itself, or any other screen.
        if (Minecraft.m_91087_().f_91080_ == null && KeyBindings.TECHNIQUE_WHEEL_KEY.m_90859_()) {
            LocalPlayer localPlayer = Minecraft.m_91087_().f_91074_;
            if (localPlayer != null) {
                Minecraft.m_91087_().m_91152_(new TechniqueWheelScreen());
            }
        }

        // ── RCT stats screen ──────────────────────────────────────────────────
        if (KeyBindings.RCT_STATS_KEY.m_90859_()) {
            Minecraft.m_91087_().m_91152_(
                    new RctStatsScreen());
        }

        // ── Bloodlust Unison: stream W/S/A/D hold-state to server ──────────────
        // Sends when the combined forward/strafe direction changes. Uses raw
        // key state so diagonal steering (W+A, etc.) collapses naturally.
        sendBloodlustSteer();
    }

    /**
     * Last sent forward and strafe values, kept between key events so only changes or heartbeats
     * produce packets.
     */
    private static float lastSteerF = 0f;
    private static float lastSteerS = 0f;
    /**
     * Counts calls rather than ticks, since sendBloodlustSteer runs once per key event.
     */
    private static int steerHeartbeat = 0;

    private static void sendBloodlustSteer() {
        // Any exception from reading keys or sending is swallowed so key handling never fails; if
        // the send itself throws, the last-sent values are already updated, so that state is not
        // resent until a change or the next heartbeat.
        try {
            Minecraft mc = Minecraft.m_91087_();
            if (mc.f_91074_ == null || mc.f_91066_ == null) return;
            // Each axis is one key minus its opposite, so it is -1, 0 or 1; holding both opposite
            // keys cancels to 0.
            float f = (mc.f_91066_.f_92085_.m_90857_() ? 1f : 0f)
                    - (mc.f_91066_.f_92087_.m_90857_() ? 1f : 0f);
            float s = (mc.f_91066_.f_92086_.m_90857_() ? 1f : 0f)
                    - (mc.f_91066_.f_92088_.m_90857_() ? 1f : 0f);

            // Heartbeat: re-send the current state on every 10th call even if unchanged.
            steerHeartbeat++;
            // Example: with the state unchanged, calls 1 to 9 send nothing and the 10th resends;
            // any change sends at once.
            if (f == lastSteerF && s == lastSteerS && steerHeartbeat % 10 != 0) return;
            lastSteerF = f;
            lastSteerS = s;
            AddonNetworkHandler.CHANNEL.sendToServer(
                    new BloodlustSteerMessage(f, s));
        } catch (Exception ignored) {
        }
    }

    @Mod.EventBusSubscriber(modid = "jujutsu_origins", bus = Mod.EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
    public static class ModBusEvents {
        /**
         * Key mappings are registered through this event on the mod bus, which is why this nested
         * class subscribes to the MOD bus rather than the Forge bus.
         */
        @SubscribeEvent
        public static void onKeyRegister(RegisterKeyMappingsEvent event) {
            KeyBindings.register(event);
        }
    }
}
