// Stand-in for GeckoLib's GeoRenderEvent: only the members this mod calls.
package software.bernie.geckolib.event;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraftforge.eventbus.api.Event;

import software.bernie.geckolib.cache.object.BakedGeoModel;
import software.bernie.geckolib.renderer.GeoEntityRenderer;

public interface GeoRenderEvent {
    abstract class Entity extends Event implements GeoRenderEvent {
        private final GeoEntityRenderer<?> renderer;

        public Entity(GeoEntityRenderer<?> renderer) {
            this.renderer = renderer;
        }

        public GeoEntityRenderer<?> getRenderer() {
            return renderer;
        }

        public net.minecraft.world.entity.Entity getEntity() {
            return renderer.getAnimatable();
        }

        public static class Post extends Entity {
            private final PoseStack poseStack;
            private final BakedGeoModel model;
            private final MultiBufferSource bufferSource;
            private final float partialTick;
            private final int packedLight;

            public Post(GeoEntityRenderer<?> renderer, PoseStack poseStack, BakedGeoModel model,
                    MultiBufferSource bufferSource, float partialTick, int packedLight) {
                super(renderer);
                this.poseStack = poseStack;
                this.model = model;
                this.bufferSource = bufferSource;
                this.partialTick = partialTick;
                this.packedLight = packedLight;
            }

            public PoseStack getPoseStack() {
                return poseStack;
            }

            public BakedGeoModel getModel() {
                return model;
            }

            public MultiBufferSource getBufferSource() {
                return bufferSource;
            }

            public float getPartialTick() {
                return partialTick;
            }

            public int getPackedLight() {
                return packedLight;
            }
        }
    }
}
