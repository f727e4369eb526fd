/*
 * Turns one beat of a clash, sent from the server, into effects on the client. The handler queues
 * playClashAnim, which derives a 0-to-1 progress and a final-beat flag from the beat index and
 * total. Those two values pick the animation, particle count, sound tier, volume and shake
 * strength. The animation goes on the player's "player_animation" layer, the particles at the
 * opponent entity, and the shake through ClientClashFeedback.
 */
package com.Lansano.jujutsu_origins.network;

import com.Lansano.jujutsu_origins.client.ClientClashFeedback;

import dev.kosmx.playerAnim.api.firstPerson.FirstPersonConfiguration;
import dev.kosmx.playerAnim.api.firstPerson.FirstPersonMode;
import dev.kosmx.playerAnim.api.layered.KeyframeAnimationPlayer;
import dev.kosmx.playerAnim.api.layered.ModifierLayer;
import dev.kosmx.playerAnim.core.data.KeyframeAnimation;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationAccess;
import dev.kosmx.playerAnim.minecraftApi.PlayerAnimationRegistry;

import java.util.function.Supplier;

import net.mcreator.jujutsukaisen.init.JujutsuKaisenModParticleTypes;
import net.mcreator.jujutsukaisen.init.JujutsuKaisenModSounds;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

public class ClashAnimPacket {
    private static final String[] COMBO_ANIMATIONS = {"punch.right", "punch.left", "kick.right"};

    private final int beatIndex;    // which beat this is in the clash (0-based)
    private final int totalBeats;   // total number of beats this clash
    /**
     * Looked up in the client level to place the particles; if no entity has this id, only the
     * particles are skipped and every other effect still plays.
     */
    private final int opponentEntityId;

    public ClashAnimPacket(int beatIndex, int totalBeats, int opponentEntityId) {
        this.beatIndex = beatIndex;
        this.totalBeats = totalBeats;
        this.opponentEntityId = opponentEntityId;
    }

    /**
     * Wire order is beatIndex, totalBeats, opponentEntityId, and decode reads them back in that
     * order, so a change here must be made in both.
     */
    public static void encode(ClashAnimPacket p, FriendlyByteBuf buf) {
        buf.m_130130_(p.beatIndex);
        buf.m_130130_(p.totalBeats);
        buf.writeInt(p.opponentEntityId);
    }

    public static ClashAnimPacket decode(FriendlyByteBuf buf) {
        return new ClashAnimPacket(buf.m_130242_(), buf.m_130242_(), buf.readInt());
    }

    /**
     * Effects run in the queued work rather than on the network thread, and if the client player
     * field is null when that work runs, nothing plays.
     */
    public static void handler(ClashAnimPacket p, Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            AbstractClientPlayer player = Minecraft.m_91087_().f_91074_;
            if (player == null) return;
            playClashAnim(player, p);
        });
        ctx.get().setPacketHandled(true);
    }

    private static void playClashAnim(AbstractClientPlayer player, ClashAnimPacket p) {
        // intensity ramps from 0.0 (first beat) to 1.0 (last beat)
        float progress = (p.totalBeats <= 1) ? 1.0f : (float) p.beatIndex / (p.totalBeats - 1);
        // With 5 beats, progress is beatIndex/4, so beat 2 gives 0.5 and a shake of 0.45 + 0.5*0.3
        // = 0.6, while beat 4 is final with a fixed shake of 0.9; with 0 or 1 total beats, beat 0
        // is already final.
        boolean isFinalBeat = p.beatIndex >= p.totalBeats - 1;

        // alternate right/left punches, last beat is the kick finisher
        String animName = isFinalBeat ? "kick.right" : COMBO_ANIMATIONS[p.beatIndex % 2];
        playAnimation(player, animName);

        // spawn hit particles at the opponent; scale with combo progress
        spawnImpactParticles(player, p.opponentEntityId, progress, isFinalBeat);

        // play a punch sound each beat, heavier toward the finisher
        playPunchSound(player, progress, isFinalBeat);

        // screen shake per beat, increases toward finisher
        ClientClashFeedback.shake(isFinalBeat ? 0.9f : 0.45f + progress * 0.3f);
    }

    /**
     * Returns quietly if the animation or the layer is missing; otherwise a new player of the
     * animation replaces whatever the layer was playing.
     */
    private static void playAnimation(AbstractClientPlayer player, String animName) {
        KeyframeAnimation anim = PlayerAnimationRegistry.getAnimation(new ResourceLocation("jujutsu_kaisen", animName));
        if (anim == null) return;
        ModifierLayer layer = (ModifierLayer) PlayerAnimationAccess.getPlayerAssociatedData(player).get(new ResourceLocation("jujutsu_kaisen", "player_animation"));
        if (layer == null) return;
        KeyframeAnimationPlayer animPlayer = new KeyframeAnimationPlayer(anim);
        // When this check passes, the third-person model is shown with both arms.
        if (Minecraft.m_91087_().f_91066_.m_92176_().m_90612_()) {
            animPlayer.setFirstPersonMode(FirstPersonMode.THIRD_PERSON_MODEL)
                    .setFirstPersonConfiguration(new FirstPersonConfiguration()
                            .setShowRightArm(true)
                            .setShowLeftArm(true));
        }
        layer.setAnimation(animPlayer);
    }

    private static void spawnImpactParticles(AbstractClientPlayer player, int opponentId, float progress, boolean isFinalBeat) {
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        Entity opponent = level.m_6815_(opponentId);
        if (opponent == null) return;

        // Count example: a non-final beat at progress 0.5 gets 4 + round(2) = 6 sparks, a beat at
        // progress 0 gets 4, and the final beat always gets 10.
        double px = opponent.m_20185_();
        double py = opponent.m_20188_() - 0.2;
        double pz = opponent.m_20189_();

        // particle count scales with how deep into the combo we are
        int count = isFinalBeat ? 10 : 4 + Math.round(progress * 4);

        // big punch flash at the impact centre
        level.m_7106_(JujutsuKaisenModParticleTypes.ATTACKPARTICLE.get(),
                px, py, pz, 0.2, 0.2, 0.2);

        // spark burst radiating out
        for (int i = 0; i < count; i++) {
            // Each spark starts up to 0.2 from the impact point on each axis and moves outward at
            // half that offset, with 0.05 added upward.
            double ox = (Math.random() - 0.5) * 0.4;
            double oy = (Math.random() - 0.5) * 0.4;
            double oz = (Math.random() - 0.5) * 0.4;
            level.m_7106_(JujutsuKaisenModParticleTypes.SPARK_PARTICLE.get(),
                    px + ox, py + oy, pz + oz,
                    ox * 0.5, oy * 0.5 + 0.05, oz * 0.5);
        }

        // final beat: extra hit particle
        if (isFinalBeat) {
            level.m_7106_(JujutsuKaisenModParticleTypes.HIT_PARTICLE_2.get(),
                    px, py, pz, 0, 0.1, 0);
        }
    }

    /**
     * With 5 beats, beats 0 to 2 (progress up to 0.5) get PUNCH_LEVEL1 because the test is
     * strictly greater, beat 3 at 0.75 gets PUNCH_LEVEL2, and the final beat gets PUNCH_LEVEL3.
     */
    private static void playPunchSound(AbstractClientPlayer player, float progress, boolean isFinalBeat) {
        SoundEvent sound = isFinalBeat
                ? JujutsuKaisenModSounds.PUNCH_LEVEL3.get()
                : (progress > 0.5f ? JujutsuKaisenModSounds.PUNCH_LEVEL2.get()
                : JujutsuKaisenModSounds.PUNCH_LEVEL1.get());

        // small pitch variation so each beat sounds slightly different
        float pitch = 0.95f + (float) Math.random() * 0.1f;
        // Played at the player's own position in the PLAYERS category, at volume 1.1 on the final
        // beat and 0.9 otherwise, with a pitch from 0.95 up to but not including 1.05.
        player.m_9236_().m_7785_(
                player.m_20185_(), player.m_20186_(), player.m_20189_(),
                sound, SoundSource.PLAYERS,
                isFinalBeat ? 1.1f : 0.9f, pitch, false);
    }
}
