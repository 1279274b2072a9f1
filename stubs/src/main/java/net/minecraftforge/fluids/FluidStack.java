// Stand-in for Forge's FluidStack (host): an amount of one fluid, in millibuckets, with an optional tag.
package net.minecraftforge.fluids;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;

public class FluidStack {
    public static final FluidStack EMPTY = new FluidStack(Fluids.f_76191_, 0);

    private final Fluid fluid;
    private int amount;
    private CompoundTag tag;

    public FluidStack(Fluid fluid, int amount) {
        // A null fluid becomes the empty fluid in this stub, unlike Forge, which throws
        // IllegalArgumentException.
        this.fluid = fluid == null ? Fluids.f_76191_ : fluid;
        this.amount = amount;
    }

    /** No fluid, or nothing of it. */
    public boolean isEmpty() { return fluid == Fluids.f_76191_ || amount <= 0; }
    public Fluid getFluid() { return isEmpty() ? Fluids.f_76191_ : fluid; }
    public int getAmount() { return isEmpty() ? 0 : amount; }
    public void setAmount(int amount) { this.amount = amount; }
    public void grow(int amount) { this.amount += amount; }
    public void shrink(int amount) { this.amount -= amount; }
    /**
     * An empty compound counts as no tag in this stub, which also affects isFluidEqual and
     * writeToNBT; Forge's hasTag is true for any non-null tag.
     */
    public boolean hasTag() { return tag != null && !tag.m_128456_(); }

    public FluidStack copy() {
        FluidStack copy = new FluidStack(getFluid(), getAmount());
        if (tag != null) copy.tag = tag.m_6426_();
        return copy;
    }

    /** Same fluid and tag, whatever the amounts. */
    public boolean isFluidEqual(FluidStack other) {
        return getFluid() == other.getFluid() && Objects.equals(hasTag() ? tag : null, other.hasTag() ? other.tag : null);
    }

    /** The fluid type's translated name, fluid_type.<namespace>.<path>; the types here share their fluid's id. */
    public net.minecraft.network.chat.Component getDisplayName() {
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.FLUIDS.getKey(getFluid());
        return net.minecraft.network.chat.Component.m_237115_(id == null ? "fluid_type.minecraft.empty" : "fluid_type." + id.m_135827_() + "." + id.m_135815_());
    }

    /** {FluidName, Amount, Tag}, as Forge saves it. */
    public CompoundTag writeToNBT(CompoundTag nbt) {
        net.minecraft.resources.ResourceLocation id = net.minecraftforge.registries.ForgeRegistries.FLUIDS.getKey(getFluid());
        nbt.m_128359_("FluidName", id == null ? "minecraft:empty" : id.toString());
        nbt.m_128405_("Amount", getAmount());
        if (hasTag()) nbt.m_128365_("Tag", tag.m_6426_());
        return nbt;
    }

    /** EMPTY for a missing tag or an unknown fluid. */
    public static FluidStack loadFluidStackFromNBT(CompoundTag nbt) {
        if (nbt == null || !nbt.m_128425_("FluidName", net.minecraft.nbt.Tag.TAG_STRING)) return EMPTY;
        net.minecraft.resources.ResourceLocation id = net.minecraft.resources.ResourceLocation.m_135820_(nbt.m_128461_("FluidName"));
        Fluid fluid = id == null ? null : net.minecraftforge.registries.ForgeRegistries.FLUIDS.getValue(id);
        if (fluid == null || fluid == Fluids.f_76191_) return EMPTY;
        FluidStack stack = new FluidStack(fluid, nbt.m_128451_("Amount"));
        if (nbt.m_128425_("Tag", net.minecraft.nbt.Tag.TAG_COMPOUND)) stack.tag = nbt.m_128469_("Tag").m_6426_();
        return stack;
    }

    @Override public String toString() { return getAmount() + " " + getFluid(); }
}
