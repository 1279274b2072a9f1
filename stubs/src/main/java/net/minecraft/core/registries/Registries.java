// Stand-in for Minecraft's Registries (host): the keys of the registries the mod uses.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.alchemy.Potion;
import net.minecraft.world.item.enchantment.Enchantment;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

public final class Registries {
    public static final ResourceKey<Registry<Item>> f_256913_ = ResourceKey.m_135788_(new ResourceLocation("item"));
    public static final ResourceKey<Registry<Block>> f_256747_ = ResourceKey.m_135788_(new ResourceLocation("block"));
    public static final ResourceKey<Registry<net.minecraft.world.level.material.Fluid>> f_256808_ = ResourceKey.m_135788_(new ResourceLocation("fluid")); // FLUID
    public static final ResourceKey<Registry<BlockEntityType<?>>> f_256922_ = ResourceKey.m_135788_(new ResourceLocation("block_entity_type")); // BLOCK_ENTITY_TYPE
    public static final ResourceKey<Registry<EntityType<?>>> f_256939_ = ResourceKey.m_135788_(new ResourceLocation("entity_type"));
    public static final ResourceKey<Registry<MobEffect>> f_256929_ = ResourceKey.m_135788_(new ResourceLocation("mob_effect"));
    public static final ResourceKey<Registry<Potion>> f_256973_ = ResourceKey.m_135788_(new ResourceLocation("potion"));
    public static final ResourceKey<Registry<Enchantment>> f_256762_ = ResourceKey.m_135788_(new ResourceLocation("enchantment"));
    public static final ResourceKey<Registry<SoundEvent>> f_256840_ = ResourceKey.m_135788_(new ResourceLocation("sound_event")); // SOUND_EVENT
    public static final ResourceKey<Registry<Biome>> f_256952_ = ResourceKey.m_135788_(new ResourceLocation("worldgen/biome")); // BIOME
    public static final ResourceKey<Registry<Level>> f_256858_ = ResourceKey.m_135788_(new ResourceLocation("dimension")); // DIMENSION
    public static final ResourceKey<Registry<Biome>> BIOME = f_256952_;
    public static final ResourceKey<Registry<net.minecraft.world.damagesource.DamageType>> f_268580_ = ResourceKey.m_135788_(new ResourceLocation("damage_type")); // DAMAGE_TYPE
    public static final ResourceKey<Registry<com.mojang.serialization.Codec<? extends net.minecraft.world.level.biome.BiomeSource>>> f_256826_ = ResourceKey.m_135788_(new ResourceLocation("worldgen/biome_source")); // BIOME_SOURCE
    public static final ResourceKey<Registry<net.minecraft.world.level.levelgen.placement.PlacedFeature>> f_256988_ = ResourceKey.m_135788_(new ResourceLocation("worldgen/placed_feature")); // PLACED_FEATURE

    private Registries() {}
}
