// Stand-in for Minecraft's EntitySelector (host): the common entity filters.
package net.minecraft.world.entity;

import java.util.function.Predicate;

public final class EntitySelector {
    public static final Predicate<Entity> f_20408_ = entity -> !entity.m_5833_(); // NO_SPECTATORS

    private EntitySelector() {}
}
