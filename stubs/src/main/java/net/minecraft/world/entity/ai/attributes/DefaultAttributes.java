// Stand-in for Minecraft's DefaultAttributes (host): each entity type's attributes, as EntityAttributeCreationEvent supplied them.
package net.minecraft.world.entity.ai.attributes;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

public final class DefaultAttributes {
    private static final Map<EntityType<?>, AttributeSupplier> SUPPLIERS = new ConcurrentHashMap<>();
    /**
     * The game keeps no empty fallback: its getSupplier gives no supplier for a type that was
     * never given one.
     */
    static final AttributeSupplier NONE = AttributeSupplier.m_22244_().m_22265_();

    // The game supplies its own types' attributes; the player is the one the stand-in makes.
    static { SUPPLIERS.put(EntityType.f_20532_, net.minecraft.world.entity.player.Player.m_36340_().m_22265_()); }

    private DefaultAttributes() {}

    /** A type nothing supplied gets no attributes of its own; its entities then read every attribute's default. */
    public static AttributeSupplier m_22297_(EntityType<? extends LivingEntity> type) { return SUPPLIERS.getOrDefault(type, NONE); } // getSupplier

    public static boolean m_22301_(EntityType<?> type) { return SUPPLIERS.containsKey(type); } // hasSupplier

    /** Host side: where the creation event puts what the mod supplies. */
    public static void put(EntityType<?> type, AttributeSupplier supplier) { SUPPLIERS.put(type, supplier); }
}
