// Stand-in for Forge's ForgeRegistries (host): the game registries the mod reads; the game's own entries register as their holder classes load.
package net.minecraftforge.registries;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.crafting.RecipeSerializer;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class ForgeRegistries {
    public static final IForgeRegistry<Block> BLOCKS = ForgeRegistry.create(Registries.f_256747_);
    public static final IForgeRegistry<Item> ITEMS = ForgeRegistry.create(Registries.f_256913_);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = ForgeRegistry.create(Registries.f_256939_);
    public static final IForgeRegistry<MobEffect> MOB_EFFECTS = ForgeRegistry.create(Registries.f_256929_);
    public static final IForgeRegistry<Potion> POTIONS = ForgeRegistry.create(Registries.f_256973_);
    public static final IForgeRegistry<Enchantment> ENCHANTMENTS = ForgeRegistry.create(Registries.f_256762_);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = ForgeRegistry.create(Registries.f_256840_);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES = ForgeRegistry.create(Registries.f_256922_);
    public static final IForgeRegistry<Attribute> ATTRIBUTES = ForgeRegistry.create(ResourceKey.m_135788_(new ResourceLocation("attribute")));
    public static final IForgeRegistry<RecipeType<?>> RECIPE_TYPES = ForgeRegistry.create(ResourceKey.m_135788_(new ResourceLocation("recipe_type")));
    public static final IForgeRegistry<RecipeSerializer<?>> RECIPE_SERIALIZERS = ForgeRegistry.create(ResourceKey.m_135788_(new ResourceLocation("recipe_serializer")));
    public static final IForgeRegistry<net.minecraft.world.level.material.Fluid> FLUIDS = ForgeRegistry.create(ResourceKey.m_135788_(new ResourceLocation("fluid")));
    public static final IForgeRegistry<net.minecraft.world.inventory.MenuType<?>> MENU_TYPES = ForgeRegistry.create(ResourceKey.m_135788_(new ResourceLocation("menu")));
    public static final IForgeRegistry<net.minecraft.world.level.levelgen.feature.Feature<?>> FEATURES = ForgeRegistry.create(ResourceKey.m_135788_(new ResourceLocation("worldgen/feature")));
    /**
     * Forge's Keys holds a key for each of its registries; this stub holds only the fluid type
     * one.
     */
    public static final class Keys {
        public static final ResourceKey<net.minecraft.core.Registry<net.minecraftforge.fluids.FluidType>> FLUID_TYPES = ResourceKey.m_135788_(new ResourceLocation("forge", "fluid_type"));

        private Keys() {}
    }

    private ForgeRegistries() {}
}
