// Stand-in for Minecraft's DamageSource: only the members this mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final Holder<DamageType> type;
    private final Entity directEntity;
    private final Entity causingEntity;

    public DamageSource(Holder<DamageType> type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    public DamageSource(Holder<DamageType> type, Entity entity) {
        this(type, entity, entity);
    }

    public DamageSource(Holder<DamageType> type) {
        this(type, null, null);
    }

    public Entity m_7639_() {
        return causingEntity;
    }

    public Entity m_7640_() {
        return directEntity;
    }

    public Holder<DamageType> m_269150_() {
        return type;
    }

    public DamageType m_269415_() {
        return type.m_203334_();
    }

    public boolean m_276093_(ResourceKey<DamageType> key) {
        return type.m_203543_().map(k -> k.m_135782_().equals(key.m_135782_())).orElse(false);
    }

    public boolean m_269533_(TagKey<DamageType> tag) {
        return tag.contains(type.m_203334_());
    }

    // Only the kill source gets through invulnerability.
    public boolean ignoresInvulnerability() {
        return this.m_276093_(DamageSources.KILL);
    }

    @Override
    public String toString() {
        // Prints the key's id when the holder has one, where the game's DamageSource prints the
        // type's msgId.
        return "DamageSource (" + type.m_203543_().map(k -> k.m_135782_().toString()).orElse(m_269415_().msgId()) + ")";
    }
}
