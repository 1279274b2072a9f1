// Stand-in for Minecraft's DamageSource (host): what hurt an entity, and who.
package net.minecraft.world.damagesource;

import net.minecraft.world.entity.Entity;

public class DamageSource {
    private final String type;
    private final Entity directEntity;
    private final Entity causingEntity;

    /** Host side: the type is the damage type's id. */
    public DamageSource(String type, Entity directEntity, Entity causingEntity) {
        this.type = type;
        this.directEntity = directEntity;
        this.causingEntity = causingEntity;
    }

    /** A source with no entity, of a damage type from the world's damage type registry. */
    public DamageSource(net.minecraft.core.Holder<DamageType> type) { this(type.m_203334_().msgId(), null, null); }

    public String m_19385_() { return type; } // getMsgId
    public Entity m_7640_() { return directEntity; } // getDirectEntity
    public Entity m_7639_() { return causingEntity; } // getEntity
}
