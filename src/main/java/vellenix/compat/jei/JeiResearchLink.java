/*
 * Static helpers that recipe pages call for extra information and for the link to the book.
 * categoryIcon picks the block or tool from the recipe's kind string. details and enchantmentBooks
 * add lines and stacks for infusion rows. draw and tooltip show the clickable book corner and
 * explain it, and open sends the request when the corner is clicked. carriesBook is shared by
 * tooltip and open, so the tooltip says whether a click can work at that moment.
 */
package vellenix.compat.jei;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentHelper;

import vellenix.content.InfusionRecipe;
import vellenix.content.TCArcane;
import vellenix.content.TCItems;
import vellenix.content.ThaumonomiconItem;
import vellenix.network.BookRecipeRequest;
import vellenix.network.TCNetwork;
import vellenix.research.BrowserRecipe;
import vellenix.research.EnchantmentRecipeLevel;
import vellenix.research.ResearchCatalog;
import vellenix.research.ResearchCatalogs;

/**
 * What a recipe page tells about its recipe beyond the slots, and the way from a page to the
 * research book: a click sends the server a request to open the Thaumonomicon the player carries
 * at the page's research.
 */
final class JeiResearchLink {
    /**
     * There are only static members, so no instances are made.
     */
    private JeiResearchLink() {}

    /** The block or tool each kind of recipe is made with. */
    static ItemStack categoryIcon(String kind) {
        // Any kind not listed falls back to the Thaumonomicon.
        return switch (kind) {
            case "arcane" -> new ItemStack(TCArcane.BLOCK.get());
            case "crucible" -> new ItemStack(TCArcane.CRUCIBLE.get());
            case "infusion", "infusion_enchantment" -> new ItemStack(TCArcane.INFUSION_MATRIX.get());
            // Aspects are combined in research notes at the research table.
            case "aspect_combine" -> new ItemStack(TCItems.TABLE.get());
            case "item_aspects" -> new ItemStack(TCItems.THAUMOMETER.get());
            default -> new ItemStack(TCItems.THAUMONOMICON.get());
        };
    }

    /**
     * An infusion's instability (with its experience cost when it has one), the note that a row
     * made for one center item costs what that item makes it cost, and the reference note of
     * enchantment rows.
     */
    static List<Component> details(BrowserRecipe recipe) {
        List<Component> lines = new ArrayList<>();
        // Both infusion kinds report instability. When the row costs experience, that amount is
        // added as a second argument under a different key.
        if (recipe.kind().equals("infusion") || recipe.kind().equals("infusion_enchantment"))
            lines.add(recipe.xp() > 0 ? Component.m_237110_("thaumcraft.jei.instability", recipe.instability(), recipe.xp())
                    : Component.m_237110_("thaumcraft.jei.stability", recipe.instability()));
        // A dynamic row costs what its centre item makes it cost, so the shown numbers are only
        // one case.
        if (recipe.dynamic()) lines.add(Component.m_237115_("thaumcraft.jei.dynamic").m_130940_(ChatFormatting.GRAY));
        if (recipe.kind().equals("infusion_enchantment"))
            lines.add(Component.m_237115_("thaumcraft.jei.enchantment_reference").m_130940_(ChatFormatting.GRAY));
        return lines;
    }

    /** The enchanted book of the level an enchantment row reaches; none for other rows. */
    static List<ItemStack> enchantmentBooks(BrowserRecipe recipe) {
        if (!recipe.kind().equals("infusion_enchantment")) return List.of();
        // The level comes from parsing the recipe id; an id that does not parse gives no book.
        EnchantmentRecipeLevel level = EnchantmentRecipeLevel.parse(ResourceLocation.parse(recipe.id()));
        if (level == null) return List.of();
        // The book exists only when the infusion recipe is found and it names an enchantment;
        // either one missing gives an empty list.
        return EnchantmentRecipeLookup.recipe(recipe).flatMap(InfusionRecipe::enchantment).map(enchantment -> {
            ItemStack book = new ItemStack(Items.f_42690_);
            // The book carries the enchantment at level.after(), the level the row reaches.
            EnchantmentHelper.m_44865_(Map.of(enchantment, level.after()), book);
            return List.of(book);
        }).orElse(List.of());
    }

    static boolean open(BrowserRecipe recipe) {
        // Uses the research key of the page's recipe.
        return open(recipe.research());
    }

    /** False, sending nothing, for unknown research, without a connection or without a book to open. */
    static boolean open(String research) {
        ResearchCatalog catalog = ResearchCatalogs.bundled();
        // The checks run in order, so an empty key stops before any lookup, and the inventory is
        // scanned last. A null connection counts as no connection.
        if (research.isEmpty() || catalog.find(research).isEmpty() || Minecraft.m_91087_().m_91403_() == null || !carriesBook()) return false;
        // The server is sent the key of catalog.original(research), not the string passed in.
        TCNetwork.CHANNEL.sendToServer(new BookRecipeRequest(catalog.original(research).key()));
        // True means only that the request was sent; the server decides what opens.
        return true;
    }

    /** The book in the corner of a page with research, to click on. */
    static void draw(GuiGraphics graphics, BrowserRecipe recipe) {
        // Pages without research get no corner book, just as tooltip gives them no lines and open
        // refuses them.
        if (recipe.research().isEmpty()) return;
        // Where the corner sits depends on the layout for the recipe's kind; the icon is drawn one
        // pixel inside it.
        var corner = JeiRecipeLayout.book(recipe.kind());
        graphics.m_280480_(new ItemStack(TCItems.THAUMONOMICON.get()), corner.x() + 1, corner.y() + 1);
    }

    /** The research a page needs, what a click on its book does, and the mod the research comes from. */
    static List<Component> tooltip(BrowserRecipe recipe) {
        if (recipe.research().isEmpty()) return List.of();
        List<Component> lines = new ArrayList<>();
        lines.add(Component.m_237110_("thaumcraft.jei.research", JeiResearch.name(JeiResearch.value(recipe.research()))));
        // The hint is picked from carriesBook each time the tooltip is built, so it follows the
        // inventory as it changes.
        lines.add(Component.m_237115_(carriesBook() ? "thaumcraft.jei.open_research" : "thaumcraft.jei.book_required").m_130940_(ChatFormatting.GRAY));
        // The mod line is added only when the research's mod can be named.
        JeiResearch.modNameForResearch(recipe.research()).ifPresent(lines::add);
        return lines;
    }

    private static boolean carriesBook() {
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // With no local player there is no inventory to search.
        if (player == null) return false;
        Inventory inventory = player.m_150109_();
        // Checks every slot the inventory reports, stopping at the first Thaumonomicon.
        for (int slot = 0; slot < inventory.m_6643_(); slot++) if (ThaumonomiconItem.book(inventory.m_8020_(slot))) return true;
        return false;
    }
}
