// Stand-in for Minecraft's ParticleRenderType: only the members this mod calls.
package net.minecraft.client.particle;

public interface ParticleRenderType {
    ParticleRenderType f_107430_ = new ParticleRenderType() {
        @Override
        public String toString() {
            return "PARTICLE_SHEET_OPAQUE";
        }
    };
}
