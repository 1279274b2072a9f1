/*
 * Places the mirror block and links mirrors through the stack's tag. Using the item on a placed
 * mirror writes that mirror's location into the tag. Placing from a stack that holds such a
 * location passes it to the new mirror's remember. writeDestination and readDestination share one
 * key layout; the prefix lets callers store a location under other names, but readDestination
 * reads only the unprefixed keys. legacyMetadata reads a separate value from the same tag.
 */
package vellenix.content;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;

/**
 * The item mirror. Used on a placed mirror it remembers that mirror; the mirror then placed from it
 * links back to the remembered one.
 */
public class ItemMirrorItem extends BlockItem {
    public ItemMirrorItem(Item.Properties properties) {
        super(TCArcane.ITEM_MIRROR.get(), properties);
    }

    /**
     * TC4 kept both mirrors under one block id: the item mirror below 6, the essentia mirror from 6.
     * A legacy stack keeps its value in "tc4_metadata"; mirrors made here count as 0.
     */
    public static int legacyMetadata(ItemStack stack) {
        // A stack with no tag counts as 0 without the tag being read.
        return stack.m_41782_() ? stack.m_41783_().m_128451_("tc4_metadata") : 0;
    }

    /** Writes prefix + "linkX", "linkY", "linkZ" and "linkDim" (the dimension id). */
    public static void writeDestination(CompoundTag tag, GlobalPos destination, String prefix) {
        tag.m_128405_(prefix + "linkX", destination.m_122646_().m_123341_());
        tag.m_128405_(prefix + "linkY", destination.m_122646_().m_123342_());
        tag.m_128405_(prefix + "linkZ", destination.m_122646_().m_123343_());
        // The dimension is stored as its location string, which readDestination parses back.
        tag.m_128359_(prefix + "linkDim", destination.m_122640_().m_135782_().toString());
    }

    /** What writeDestination wrote with no prefix, or null when the tag holds no valid one. */
    public static GlobalPos readDestination(CompoundTag tag) {
        // All four keys must be present; a tag with only some of them gives null instead of a
        // partly filled position.
        if (!tag.m_128441_("linkDim") || !tag.m_128441_("linkX") || !tag.m_128441_("linkY") || !tag.m_128441_("linkZ")) return null;
        ResourceLocation dimension = ResourceLocation.m_135820_(tag.m_128461_("linkDim"));
        // When the stored dimension string does not parse to a location, no destination is
        // returned.
        if (dimension == null) return null;
        return GlobalPos.m_122643_(ResourceKey.m_135785_(Registries.f_256858_, dimension),
                new BlockPos(tag.m_128451_("linkX"), tag.m_128451_("linkY"), tag.m_128451_("linkZ")));
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        // Used on anything that is not a mirror, the item acts as an ordinary block item.
        if (!(context.m_43725_().m_7702_(context.m_8083_()) instanceof ItemMirrorBlockEntity mirror)) return super.m_6225_(context);
        // Written only when f_46443_ is false, with no prefix so readDestination can find it.
        // Using the item on another mirror overwrites the location stored before.
        if (!context.m_43725_().f_46443_) writeDestination(context.m_43722_().m_41784_(), mirror.location(), "");
        return InteractionResult.m_19078_(context.m_43725_().f_46443_);
    }

    @Override
    public InteractionResult m_40576_(BlockPlaceContext context) {
        // Read first: placing may use up the stack.
        GlobalPos remembered = context.m_43722_().m_41782_() ? readDestination(context.m_43722_().m_41783_()) : null;
        InteractionResult result = super.m_40576_(context);
        // Linking happens only after a placement that reports success, with a location remembered,
        // while f_46443_ is false, and only if a mirror entity stands at the context position.
        if (result.m_19077_() && remembered != null && !context.m_43725_().f_46443_
                && context.m_43725_().m_7702_(context.m_8083_()) instanceof ItemMirrorBlockEntity placed) placed.remember(remembered);
        return result;
    }
}
