// Stand-in for Minecraft's CollisionContext (host): who is asking for a block's collision shape.
package net.minecraft.world.phys.shapes;

import net.minecraft.world.entity.Entity;

public interface CollisionContext {
    /** The entity asking, or null for a context without one. */
    Entity entity();

    static CollisionContext m_82749_() { return () -> null; } // empty
    static CollisionContext m_82750_(Entity entity) { return () -> entity; } // of
}
