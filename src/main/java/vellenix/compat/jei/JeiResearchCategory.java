/*
 * Turns one JeiResearchRecipe into a fixed page. setRecipe places slots row by row from the
 * recipe's lists, and draw then paints the text the slots cannot carry. Both call parents(), so
 * the overflow count in draw matches the slots setRecipe stopped filling. x() gives every row the
 * same nine columns, and each row is filled from column zero, skipping entries that cannot be
 * shown. The category icon is a Thaumonomicon stack, and the title comes from a translation key.
 */
package vellenix.compat.jei;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import mezz.jei.api.gui.builder.IRecipeLayoutBuilder;
import mezz.jei.api.gui.drawable.IDrawable;
import mezz.jei.api.gui.ingredient.IRecipeSlotsView;
import mezz.jei.api.helpers.IGuiHelper;
import mezz.jei.api.recipe.IFocusGroup;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.recipe.RecipeType;
import mezz.jei.api.recipe.category.IRecipeCategory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;

import vellenix.aspect.TCAspects;
import vellenix.client.ClientKnowledge;
import vellenix.content.TCItems;
import vellenix.research.PlayerKnowledge;
import vellenix.research.ResearchCatalogs;
import vellenix.research.ResearchRules;

/**
 * The research page: the research at the top, then one row each for the research leading to it,
 * the items and the aspects whose scan reveals it, and the aspects it costs, with the creatures to
 * scan written below. A row holds nine slots; parents beyond that are counted instead, as complete
 * or not for the player.
 */
public class JeiResearchCategory implements IRecipeCategory<JeiResearchRecipe> {
    /**
     * Nine slots of 18 pixels take 162 of the 174 pixels, leaving 6 on each side.
     */
    private static final int WIDTH = 174, HEIGHT = 150, ROW = 9;
    /**
     * Row tops in pixels from the page top, with the free text starting at TEXT_Y.
     */
    private static final int PARENTS_Y = 24, ITEMS_Y = 54, ASPECTS_Y = 76, COST_Y = 98, TEXT_Y = 120;
    private final IDrawable background, icon;

    public JeiResearchCategory(IGuiHelper helper) {
        background = helper.createBlankDrawable(WIDTH, HEIGHT);
        icon = helper.createDrawableItemStack(new ItemStack(TCItems.THAUMONOMICON.get()));
    }

    @Override public RecipeType<JeiResearchRecipe> getRecipeType() { return JeiResearch.RECIPES; }
    @Override public Component getTitle() { return Component.m_237115_("thaumcraft.jei.research_category"); }
    @Override public IDrawable getBackground() { return background; }
    @Override public IDrawable getIcon() { return icon; }

    @Override
    public void setRecipe(IRecipeLayoutBuilder builder, JeiResearchRecipe recipe, IFocusGroup focuses) {
        // The research itself is centred at the top: (174 - 16) / 2 = 79.
        builder.addSlot(RecipeIngredientRole.OUTPUT, (WIDTH - 16) / 2, 2).addIngredient(JeiResearch.TYPE, JeiResearch.value(recipe.key()));
        List<String> parents = parents(recipe);
        for (int i = 0; i < parents.size() && i < ROW; i++) {
            var slot = builder.addSlot(RecipeIngredientRole.INPUT, x(i), PARENTS_Y).addIngredient(JeiResearch.TYPE, JeiResearch.value(parents.get(i)));
            // parents() puts the required parents first, so a slot whose index reaches
            // recipe.parents().size() holds an alternative parent and gets the any-parent note.
            if (i >= recipe.parents().size()) slot.addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.m_237115_("thaumcraft.jei.any_parent")));
        }
        for (int i = 0; i < recipe.items().size() && i < ROW; i++) {
            List<ItemStack> shown = recipe.items().get(i);
            // The tooltip takes its name and its wording from the first stack of the group, even
            // while the slot cycles through the others; create leaves out empty groups, so a first
            // stack exists for the recipes it builds.
            Component name = shown.get(0).m_41786_();
            String line = shown.get(0).m_41720_() instanceof BlockItem ? "thaumcraft.jei.scan_special" : "thaumcraft.jei.scan_item";
            builder.addSlot(RecipeIngredientRole.INPUT, x(i), ITEMS_Y).addItemStacks(shown)
                    .addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.m_237110_(line, name)));
        }
        // Unknown aspect tags are dropped before counting, so the row has no gaps and its first
        // nine slots all show known aspects.
        List<String> aspects = recipe.aspects().stream().filter(tag -> TCAspects.catalog().find(tag).isPresent()).toList();
        for (int i = 0; i < aspects.size() && i < ROW; i++) {
            // The slot carries the tag of the catalog entry rather than the stored string.
            String tag = TCAspects.catalog().require(aspects.get(i)).tag();
            builder.addSlot(RecipeIngredientRole.INPUT, x(i), ASPECTS_Y).addIngredient(ThaumcraftJei.ASPECTS, new ThaumcraftJei.AspectValue(tag, 1))
                    .addRichTooltipCallback((view, tooltip) -> tooltip.add(Component.m_237110_("thaumcraft.jei.discover_aspect", TCAspects.catalog().require(tag).displayName())));
        }
        // The column advances only when a slot is placed, so a skipped unknown aspect takes no
        // column. cost is a TreeMap, so the slots follow key order.
        int i = 0;
        for (Map.Entry<String, Integer> cost : recipe.cost().entrySet()) {
            if (i >= ROW || TCAspects.catalog().find(cost.getKey()).isEmpty()) continue;
            builder.addSlot(RecipeIngredientRole.INPUT, x(i++), COST_Y).addIngredient(ThaumcraftJei.ASPECTS,
                    new ThaumcraftJei.AspectValue(TCAspects.catalog().require(cost.getKey()).tag(), cost.getValue()));
        }
    }

    @Override
    public void draw(JeiResearchRecipe recipe, IRecipeSlotsView slots, GuiGraphics graphics, double mouseX, double mouseY) {
        var font = Minecraft.m_91087_().f_91062_;
        int y = TEXT_Y;
        // The no-requirements line depends only on the five reveal lists; a research that only
        // costs aspects still shows it.
        if (recipe.parents().isEmpty() && recipe.parentsAny().isEmpty() && recipe.items().isEmpty() && recipe.aspects().isEmpty() && recipe.entities().isEmpty())
            graphics.m_280614_(font, Component.m_237115_("thaumcraft.jei.no_requirements"), 6, PARENTS_Y + 4, 0x555555, false);
        List<String> parents = parents(recipe);
        // With 12 parents, nine get slots and the last three are counted. If two of those three
        // are complete, the line reads 2 complete and 12 - 9 - 2 = 1 not.
        if (parents.size() > ROW) {
            int complete = 0;
            // Without a client knowledge snapshot, nothing counts as complete, so every hidden
            // parent is reported as not complete.
            PlayerKnowledge knowledge = ClientKnowledge.snapshot().orElse(null);
            // The rules are built again on every draw call, over the bundled catalog and its
            // enabled check.
            ResearchRules rules = new ResearchRules(ResearchCatalogs.bundled(), ResearchCatalogs::enabled);
            for (String parent : parents.subList(ROW, parents.size())) if (knowledge != null && rules.completed(knowledge, parent)) complete++;
            graphics.m_280614_(font, Component.m_237110_("thaumcraft.jei.requirements_omitted", complete, parents.size() - ROW - complete), 6, PARENTS_Y + 19, 0x555555, false);
        }
        for (String entity : recipe.entities()) {
            // An id such as minecraft:zombie becomes the key entity.minecraft.zombie.
            Component name = Component.m_237115_("entity." + entity.replace(':', '.'));
            graphics.m_280614_(font, Component.m_237110_("thaumcraft.jei.scan_entity", name), 6, y, 0x555555, false);
            // Each creature line sits one pixel below the font's line height from the one before
            // it.
            y += font.f_92714_ + 1;
        }
    }

    /** Parents first, then the alternative parents that are not parents already. */
    private static List<String> parents(JeiResearchRecipe recipe) {
        List<String> parents = new ArrayList<>(recipe.parents());
        // Skipping duplicates keeps each parent to a single slot. It also keeps every index below
        // recipe.parents().size() a required parent.
        recipe.parentsAny().stream().filter(parent -> !parents.contains(parent)).forEach(parents::add);
        return parents;
    }

    private static int x(int index) {
        // x(0) = (174 - 162) / 2 = 6, and x(8) = 6 + 8 * 18 = 150.
        return (WIDTH - ROW * 18) / 2 + index * 18;
    }
}
