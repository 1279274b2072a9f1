// Stand-in for Minecraft's EntityType (host): an entity type and how it makes its entities.
package net.minecraft.world.entity;

import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Pig;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class EntityType<T extends Entity> {
    /**
     * Every type registered here is 0.6 wide, 1.8 high and misc, unlike the game, where pigs are
     * 0.9 by 0.9 and cows 0.9 by 1.4, both creatures, dropped items 0.25 across and orbs 0.5.
     */
    public static final EntityType<Pig> f_20510_ = register("pig", Pig::new);
    public static final EntityType<Cow> f_20557_ = register("cow", Cow::new);
    /** Players join through the server, never through this factory. */
    public static final EntityType<Player> f_20532_ = register("player", null);
    /** Dropped items are made by whoever drops them, never through this factory. */
    public static final EntityType<ItemEntity> f_20461_ = register("item", null); // ITEM
    /** Experience orbs are made by whatever drops the points, never through this factory. */
    public static final EntityType<ExperienceOrb> f_20570_ = register("experience_orb", null); // EXPERIENCE_ORB
    /** Monsters the world's spawners name; the stand-in has no such mobs, so the types make nothing. */
    public static final EntityType<Entity> CAVE_SPIDER = register("cave_spider", null);
    public static final EntityType<Entity> SKELETON = register("skeleton", null);
    public static final EntityType<Entity> ZOMBIE = register("zombie", null);

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final float width;
    private final float height;
    private final Holder.Reference<EntityType<?>> holder = new Holder.Reference<>((ForgeRegistry<EntityType<?>>) ForgeRegistries.ENTITY_TYPES, this);

    /** The game's own types made here take the default size; the mod's are built by Builder. */
    public EntityType(EntityFactory<T> factory) { this(factory, MobCategory.MISC, 0.6F, 1.8F); }

    private EntityType(EntityFactory<T> factory, MobCategory category, float width, float height) {
        this.factory = factory;
        this.category = category;
        this.width = width;
        this.height = height;
    }

    public MobCategory m_20674_() { return category; } // getCategory
    public Holder.Reference<EntityType<?>> m_204041_() { return holder; } // builtInRegistryHolder

    /** "entity.<namespace>.<path>" from the registry id. */
    public String m_20675_() { // getDescriptionId
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(this);
        return id == null ? "entity.unregistered" : "entity." + id.m_135827_() + "." + id.m_135815_();
    }

    public Component m_20676_() { return Component.m_237115_(m_20675_()); } // getDescription

    public float m_20678_() { return width; } // getWidth
    public float m_20679_() { return height; } // getHeight

    public T m_20615_(Level level) { return factory.m_20721_(this, level); } // create

    public boolean m_204039_(TagKey<EntityType<?>> tag) { return ((ForgeRegistry<EntityType<?>>) ForgeRegistries.ENTITY_TYPES).tagContains(tag, this); } // is

    private static <T extends Entity> EntityType<T> register(String id, EntityFactory<T> factory) {
        EntityType<T> type = new EntityType<>(factory);
        ((ForgeRegistry<EntityType<?>>) ForgeRegistries.ENTITY_TYPES).register(new ResourceLocation(id), type);
        return type;
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private float width = 0.6F;
        private float height = 1.8F;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) { return new Builder<>(factory, category); } // of

        /** How far away clients are sent the entity; the stand-in has no clients to send it to. */
        public Builder<T> m_20702_(int chunks) { return this; } // clientTrackingRange

        public Builder<T> m_20699_(float width, float height) { // sized
            this.width = width;
            this.height = height;
            return this;
        }

        /** The id is only for the game's data fixers, which the stand-in does not have. */
        public EntityType<T> m_20712_(String id) { return new EntityType<>(factory, category, width, height); } // build
    }

    public interface EntityFactory<T extends Entity> {
        T m_20721_(EntityType<T> type, Level level); // create
    }
}
