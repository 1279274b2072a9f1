/*
 * Item form of essentia and void jars, as either the plain block item or a portable variant that
 * stacks to one. form and withContents choose between the empty block item and the filled jar
 * items; they copy the stack tag so an AspectFilter label survives while the stored aspects are
 * replaced or removed. The portable variant uses the filled jar description ids and stays out of
 * the block-to-item map. The tooltip shows only the label, and names it only when the
 * ClientKnowledge snapshot knows that aspect.
 */
package vellenix.content;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import vellenix.aspect.AspectAmounts;
import vellenix.aspect.TCAspects;
import vellenix.client.AspectTooltips;
import vellenix.client.ClientKnowledge;
import vellenix.client.EssentiaJarRenderer;

import thaumcraft.api.aspects.AspectViews;

/** Normal and portable jar item, for essentia and void jars. */
public class EssentiaJarItem extends BlockItem implements StoredAspectItem {
    /**
     * Fixed at construction; it decides stack size, description id, block mapping and the extra
     * shrink on placement.
     */
    private final boolean portable;

    public EssentiaJarItem(boolean voidJar, boolean portable) {
        this(voidJar ? TCArcane.VOID_JAR.get() : TCArcane.ESSENTIA_JAR.get(), portable);
    }

    protected EssentiaJarItem(EssentiaJarBlock block, boolean portable) {
        // Portable jars stack to 1 and others to 64.
        super(block, new Item.Properties().m_41487_(portable ? 1 : 64));
        this.portable = portable;
    }

    public int capacity() {
        return 64;
    }

    public boolean voidJar() {
        // Compares the block this item places with the void jar block.
        return m_40614_() == TCArcane.VOID_JAR.get();
    }

    /**
     * Filled forms are separate filled jar items, and the unfilled form is the block's own item.
     * So an emptied, unlabeled void jar returns to the plain void jar item.
     */
    protected Item form(boolean filled) {
        return filled
                ? voidJar() ? TCItems.FILLED_VOID_JAR.get() : TCItems.FILLED_ESSENTIA_JAR.get()
                : m_40614_().m_5456_();
    }

    /**
     * Builds a new stack. A labeled stack stays in the filled form even with no contents, matching
     * asItem on the block entity.
     */
    public ItemStack withContents(ItemStack original, AspectAmounts contents) {
        boolean labeled = original.m_41782_() && original.m_41783_().m_128441_("AspectFilter");
        ItemStack result = new ItemStack(form(labeled || !contents.isEmpty()));
        // Keep the original tag, including the label, then replace the stored aspects.
        if (original.m_41782_()) result.m_41751_(original.m_41783_().m_6426_());
        // When contents is empty, removing the Aspects key leaves the label and any other tag data
        // in place.
        if (contents.isEmpty()) result.m_41749_("Aspects");
        else setStoredAspects(result, contents);
        return result;
    }

    /**
     * Ignores the stack and returns the constructor flag.
     */
    protected boolean portable(ItemStack stack) {
        return portable;
    }

    /**
     * Reports no aspects whatever the jar holds.
     */
    @Override public AspectAmounts scanAspects(ItemStack stack) { return new AspectAmounts(); }

    @Override
    public String m_5524_() {
        // Portable jars use the filled jar description ids; the plain item keeps the inherited
        // one.
        return portable
                ? voidJar()
                        ? "item.thaumcraft.filled_void_jar"
                        : "item.thaumcraft.filled_essentia_jar"
                : super.m_5524_();
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                return EssentiaJarRenderer.itemRenderer();
            }
        });
    }

    @Override
    public void m_7373_(
            ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        // Adds nothing when AspectTooltips.enabled() is true or when the stack has no tag; stored
        // amounts are never listed here.
        if (AspectTooltips.enabled()) return;
        if (!stack.m_41782_()) return;
        TCAspects.catalog()
                .find(stack.m_41783_().m_128461_("AspectFilter"))
                .ifPresent(filter -> tooltip.add((ClientKnowledge.snapshot()
                                        .map(k -> k.knows(filter))
                                        .orElse(false)
                                ? Component.m_237113_(AspectViews.display(filter).displayName())
                                : Component.m_237115_("tc.aspect.unknown"))
                        .m_130940_(ChatFormatting.DARK_PURPLE)));
    }

    @Override
    public InteractionResult m_40576_(BlockPlaceContext context) {
        // Holds the portable flag for the stack being placed.
        boolean filledBefore = portable(context.m_43722_());
        InteractionResult result = super.m_40576_(context);
        // After a successful placement by a player whose f_35937_ ability flag is set, one more
        // item is removed from the stack; any other result passes through unchanged.
        if (filledBefore
                && result.m_19077_()
                && context.m_43723_() != null
                && context.m_43723_().m_150110_().f_35937_) {
            context.m_43722_().m_41774_(1);
        }
        return result;
    }

    @Override
    public void m_6192_(Map<Block, Item> blocks, Item item) {
        // Portable jars skip registration, so the block maps only to the plain jar item.
        if (!portable) super.m_6192_(blocks, item);
    }
}
