// Stand-in for Minecraft's Boat (host): a boat of one wood type.
package net.minecraft.world.entity.vehicle;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.FluidState;
import net.minecraftforge.registries.ForgeRegistries;

public class Boat extends Entity {
    /**
     * The type always stays OAK, because this stub has no setter; the game's Boat changes it
     * through setVariant.
     */
    private Type type = Type.OAK;

    public Boat(EntityType<? extends Boat> type, Level level) { super(type, level); }

    public Type m_28554_() { return type; } // getVariant

    /** The item a picked-up boat gives: the game's "<type>_boat", which the stand-in does not register, so air here. */
    public Item m_38369_() { // getDropItem
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(type.name + "_boat"));
        return item == null ? Items.f_41852_ : item;
    }

    /** Forge's test for a fluid the boat floats on: only water carries boats, and the stand-in world holds no fluid. */
    public boolean canBoatInFluid(FluidState state) { return false; }

    public enum Type {
        OAK("oak"), SPRUCE("spruce"), BIRCH("birch"), JUNGLE("jungle"), ACACIA("acacia"), CHERRY("cherry"), DARK_OAK("dark_oak"), MANGROVE("mangrove"), BAMBOO("bamboo");

        private final String name;

        Type(String name) { this.name = name; }

        /** The planks a boat of this type breaks into. */
        public Block m_38434_() { return ForgeRegistries.BLOCKS.getValue(new ResourceLocation(name + "_planks")); } // getPlanks
    }
}
