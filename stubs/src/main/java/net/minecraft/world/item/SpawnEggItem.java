// Stand-in for Minecraft's SpawnEggItem (host): an egg for one entity type, or the type its EntityTag names.
package net.minecraft.world.item;

import java.util.IdentityHashMap;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraftforge.registries.ForgeRegistries;

public class SpawnEggItem extends Item {
    /** Each entity type's egg, entered as the egg is made. */
    private static final Map<EntityType<?>, SpawnEggItem> BY_ID = new IdentityHashMap<>();
    private final EntityType<?> defaultType;

    /**
     * Both colours are dropped here, while the game's egg keeps them and gives one per tint layer
     * when the item is drawn.
     */
    public SpawnEggItem(EntityType<?> defaultType, int backgroundColor, int highlightColor, Properties properties) {
        super(properties);
        this.defaultType = defaultType;
        BY_ID.put(defaultType, this);
    }

    public static SpawnEggItem m_43213_(EntityType<?> type) { return BY_ID.get(type); } // byId

    public EntityType<?> m_43228_(CompoundTag tag) { // getType
        if (tag != null && tag.m_128425_("EntityTag", 10)) {
            ResourceLocation id = ResourceLocation.m_135820_(tag.m_128469_("EntityTag").m_128461_("id"));
            if (id != null && ForgeRegistries.ENTITY_TYPES.containsKey(id)) return ForgeRegistries.ENTITY_TYPES.getValue(id);
        }
        return defaultType;
    }
}
