/*
 * Plays a gunshot only on the server side, returning early for a null level, a null source or a
 * client level. Volume and pitch come from three weapon-class bands: below 0.9, 0.9 up to 1.0, and
 * 1.0 and above.
 */
package com.Lansano.jujutsu_origins.client;

import com.Lansano.jujutsu_origins.init.ModSounds;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

/** Gun shot: the clash impact sound, plus a second layer for weapon class 0.9 and above. */
public final class GunSounds {
    private GunSounds() {}

    public static void shot(Level level, Entity source, double weaponClass) {
        if (level == null || source == null || level.m_5776_()) return;
        float volume, pitch;
        if (weaponClass >= 1.0) { volume = 1.6f; pitch = 0.70f; }
        else if (weaponClass >= 0.9) { volume = 1.3f; pitch = 0.90f; }
        else { volume = 1.1f; pitch = 1.10f; }
        // A random float in [0,1) gives a pitch factor from 0.96 up to 1.04. For example, class
        // 1.0 with pitch 0.70 lands between 0.672 and 0.728.
        pitch *= (0.96f + level.f_46441_.m_188501_() * 0.08f);
        level.m_6263_(null, source.m_20185_(), source.m_20186_(), source.m_20189_(),
                ModSounds.CLASH_IMPACT.get(), SoundSource.PLAYERS, volume, pitch);
        // The second layer uses fixed values with no random factor: 0.9 volume and 0.55 pitch at
        // class 1.0 and above, otherwise 0.5 and 0.85.
        if (weaponClass >= 0.9) {
            level.m_6263_(null, source.m_20185_(), source.m_20186_(), source.m_20189_(),
                    SoundEvents.f_11930_, SoundSource.PLAYERS,
                    weaponClass >= 1.0 ? 0.9f : 0.5f, weaponClass >= 1.0 ? 0.55f : 0.85f);
        }
    }
}
