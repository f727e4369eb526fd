// Stand-in for Minecraft's EntityModel: only the members this mod calls.
package net.minecraft.client.model;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.world.entity.Entity;

/**
 * Unlike Minecraft's class, this does not extend Model and keeps no render-type function.
 */
public abstract class EntityModel<T extends Entity> {
    public float f_102608_;

    protected EntityModel() {
    }

    public abstract void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
            float netHeadYaw, float headPitch);

    public void m_6839_(T entity, float limbSwing, float limbSwingAmount, float partialTick) {
    }

    public abstract void m_7695_(PoseStack poseStack, VertexConsumer buffer, int packedLight, int packedOverlay,
            float red, float green, float blue, float alpha);
}
