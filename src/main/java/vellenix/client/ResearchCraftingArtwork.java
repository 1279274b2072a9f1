/*
 * Draws the recipe artwork for one half of an open research book and reports whether it drew
 * anything. draw() first sends any page type that LiveBookRecipes supports to live(), which picks
 * one of the options from ClientLiveBookRecipes and lays it out as a crafting grid, crucible,
 * smelting or infusion panel. Otherwise only compound crafting pages are drawn, from the bundled
 * recipe table, and every other type returns false. The screen's cycleMillis value drives all
 * cycling: live options turn over every 5 seconds, and item choices and sequence or ore variants
 * every second. The overlay, aspect and label helpers share one texture region scheme and one
 * centred gray text style.
 */
package vellenix.client;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.resources.ResourceLocation;

import vellenix.aspect.TCAspects;
import vellenix.content.ArcaneRecipe;
import vellenix.research.ResearchAspectLayout;
import vellenix.research.ResearchCompoundLayout;
import vellenix.research.ResearchDisplayItems;
import vellenix.research.ResearchPage;
import vellenix.research.ResearchPageRecipes;
import vellenix.research.ResearchStructureDisplay;

import thaumcraft.api.client.ClientAspectViews;

public class ResearchCraftingArtwork {
    /**
     * Single sheet that every background, frame and arrow comes from; each overlay() call picks a
     * region of it by u, v, width and height.
     */
    private static final ResourceLocation OVERLAY = ResourceLocation.parse("thaumcraft:textures/gui/gui_researchbook_overlay.png");

    private ResearchCraftingArtwork() {
    }

    /**
     * Returns true once the page is drawn, false only for a non-live page type other than compound
     * crafting; side picks the book half by shifting 152 px, so side 1 with bookX 100 draws at x
     * 252.
     */
    public static boolean draw(
        final ResearchReaderScreen screen,
        final GuiGraphics graphics,
        final ResearchPage page,
        final int side,
        final int bookX,
        final int bookY,
        final int mouseX,
        final int mouseY
    ) {
        var x = bookX + side * 152;
        var time = screen.cycleMillis();
        // Tested before the type check, so a supported type always takes the live path, even
        // compound crafting.
        if (vellenix.research.LiveBookRecipes.supported(page.type())) {
            return live(screen, graphics, page, x, bookY, mouseX, mouseY, time);
        }
        if (page.type() != ResearchPage.Type.COMPOUND_CRAFTING) {
            return false;
        }
        // The selected variant must be a Reference whose display key resolves in the bundled table
        // to a Compound definition; any other shape throws instead of leaving the page blank.
        var chosen = select(page.recipe(), time);
        if (
            !(chosen instanceof ResearchPage.Reference reference) ||
                !(ResearchPageRecipes.bundled().require(reference.displayKey(time)).definition()
                    instanceof ResearchPageRecipes.Compound compound)
        ) {
            throw new IllegalArgumentException("Missing compound page definition");
        }
        label(graphics, "recipe.type.construct", x + 56, bookY);
        // Largest amounts come first, so the strongest aspects sit at the left of the row.
        var aspects = compound.aspects()
            .entrySet()
            .stream()
            .sorted(java.util.Map.Entry.<String, Integer>comparingByValue().reversed())
            .toList();
        // The strip under the aspects is drawn at 0.4 alpha and the tint is reset right after, so
        // the icons stay opaque; the (5 - size) * 8 term centres up to five icons, e.g. three
        // aspects start at x + 30 with an 18 px step, and more than five start left of x + 14.
        if (!aspects.isEmpty()) {
            graphics.m_280246_(1.0F, 1.0F, 1.0F, 0.4F);
            overlay(graphics, x, bookY + 174, 0, 0, 68, 76, 12, 12);
            graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
            for (var index = 0; index < aspects.size(); index++) {
                aspect(
                    screen,
                    graphics,
                    aspects.get(index).getKey(),
                    aspects.get(index).getValue(),
                    x + 14 + 18 * index + (5 - aspects.size()) * 8,
                    bookY + 182,
                    mouseX,
                    mouseY
                );
            }
        }
        // Cell coordinates are in layout units: the translate and scale set here hold for the base
        // plate and for every cell until the outer finally.
        var layout = ResearchCompoundLayout.of(compound);
        graphics.m_280168_().m_85836_();
        try {
            graphics.m_280168_().m_252880_(x + layout.x(), bookY + layout.y(), 0.0F);
            graphics.m_280168_().m_85841_(layout.scale(), layout.scale(), layout.scale());
            graphics.m_280246_(1.0F, 1.0F, 1.0F, 0.5F);
            overlay(graphics, layout.baseX(), layout.baseY(), 0, 0, 0, 72, 64, 44);
            graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
            for (var cell : layout.cells()) {
                // Each cell indexes into the compound's block elements, and select() picks the
                // variant showing at this time.
                var element = select(compound.blocks().elements().get(cell.index()), time);
                // Items that map to a structure display get their own artwork and a structure
                // tooltip instead of a normal item render.
                var special = element instanceof ResearchPage.Item item
                    ? ResearchStructureDisplay.of(item.stack())
                    : java.util.Optional.<ResearchStructureDisplay>empty();
                if (special.isPresent()) {
                    graphics.m_280168_().m_85836_();
                    try {
                        // Each cell is pushed to its own depth on the z axis inside its own
                        // push/pop, so overlapping cells layer by depth without moving later
                        // cells.
                        graphics.m_280168_().m_252880_(0.0F, 0.0F, cell.depth());
                        ResearchStructureArtwork.draw(graphics, special.get(), cell.x(), cell.y());
                    } finally {
                        graphics.m_280168_().m_85849_();
                    }
                    // The hit box is rebuilt in screen space by applying the layout offset and
                    // scale by hand, since the mouse position is unscaled; e.g. layout.x 20, scale
                    // 0.5 and cell.x 32 give left x + 36 and size ceil(8) = 8.
                    var itemLeft = (int) (x + layout.x() + cell.x() * layout.scale());
                    var itemTop = (int) (bookY + layout.y() + cell.y() * layout.scale());
                    var itemSize = (int) Math.ceil(16.0F * layout.scale());
                    if (
                        mouseX >= itemLeft && mouseX < itemLeft + itemSize &&
                            mouseY >= itemTop && mouseY < itemTop + itemSize
                    ) {
                        screen.structureTooltip(
                            graphics,
                            net.minecraft.network.chat.Component.m_237115_(special.get().translation()),
                            mouseX,
                            mouseY
                        );
                    }
                    continue;
                }
                // Items resolve through the bundled display items at this time; other elements go
                // through ResearchStructureDisplay.literal, and an empty result leaves the cell
                // blank.
                var stack = element instanceof ResearchPage.Item item
                    ? ResearchDisplayItems.bundled().resolve(item.stack(), time)
                    : ResearchStructureDisplay.literal(element, time);
                if (stack.isEmpty()) {
                    continue;
                }
                var resolved = stack.get();
                resolved.m_41764_(1);
                graphics.m_280168_().m_85836_();
                try {
                    graphics.m_280168_().m_252880_(0.0F, 0.0F, cell.depth());
                    graphics.m_280480_(resolved, cell.x(), cell.y());
                    graphics.m_280370_(
                        net.minecraft.client.Minecraft.m_91087_().f_91062_,
                        resolved,
                        cell.x(),
                        cell.y()
                    );
                } finally {
                    graphics.m_280168_().m_85849_();
                }
                var itemLeft = (int) (x + layout.x() + cell.x() * layout.scale());
                var itemTop = (int) (bookY + layout.y() + cell.y() * layout.scale());
                var itemSize = (int) Math.ceil(16.0F * layout.scale());
                if (
                    mouseX >= itemLeft && mouseX < itemLeft + itemSize &&
                        mouseY >= itemTop && mouseY < itemTop + itemSize
                ) {
                    // Unlike liveItem(), this passes the scaled box size, because the cell is not
                    // drawn at 16 px.
                    screen.ingredientTooltip(graphics, resolved, itemLeft, itemTop, itemSize, mouseX, mouseY);
                }
            }
        } finally {
            // Runs even when a cell draw throws, so the caller always gets back its outer
            // transform and a full-opacity tint.
            graphics.m_280168_().m_85849_();
            graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        }
        return true;
    }

    private static boolean live(
        final ResearchReaderScreen screen,
        final GuiGraphics graphics,
        final ResearchPage page,
        final int x,
        final int y,
        final int mouseX,
        final int mouseY,
        final long time
    ) {
        // No options still counts as drawn: the unavailable message fills the page and true is
        // returned.
        var options = ClientLiveBookRecipes.get(page);
        if (options.isEmpty()) {
            centered(
                graphics,
                net.minecraft.network.chat.Component.m_237115_("thaumcraft.research.recipe_unavailable"),
                x + 56,
                y + 60,
                0x505050
            );
            return true;
        }
        // Turns over every 5000 ms, and floorMod keeps the index non-negative; e.g. time 12000
        // with 3 options gives 2 % 3 = 2.
        var option = options.get(
            Math.floorMod(time / 5000L, options.size())
        );
        var type = option.type();
        var slots = option.inputs();
        var arcane = type == ResearchPage.Type.ARCANE_CRAFTING;
        // Arcane and normal crafting share one grid layout; the arcane frame sits 5 texture units
        // higher, which the 2x overlay scale turns into the 10 px gap between y + 66 and y + 76.
        if (arcane || type == ResearchPage.Type.NORMAL_CRAFTING) {
            overlay(
                graphics,
                x,
                y,
                2,
                arcane ? 27 : 32,
                arcane ? 112 : 60,
                15,
                52,
                52
            );
            overlay(graphics, x, y, 20, arcane ? 7 : 12, 20, 3, 16, 16);
            // A width of 0 marks a shapeless workbench recipe.
            label(
                graphics,
                arcane
                    ? "recipe.type.arcane"
                    : option.width() == 0
                    ? "recipe.type.workbenchshapeless"
                    : "recipe.type.workbench",
                x + 56,
                y
            );
            liveItem(screen, graphics, java.util.List.of(option.output()), x + 48, y + (arcane ? 22 : 32), mouseX, mouseY, time, false);
            // Shapeless recipes fall back to three columns and the grid stops at nine slots; e.g.
            // index 4 with width 3 lands in column 1, row 1, at x + 48 and y + 108 for a normal
            // recipe.
            var width = option.width() == 0 ? 3 : option.width();
            for (var index = 0; index < Math.min(9, slots.size()); index++) {
                liveItem(
                    screen,
                    graphics,
                    slots.get(index),
                    x + 16 + index % width * 32,
                    y + (arcane ? 66 : 76) + index / width * 32,
                    mouseX,
                    mouseY,
                    time,
                    true
                );
            }
            // Arcane amounts are stored in hundredths, so they go through formatHundredths and the
            // String overload of aspect(), six glyphs per row.
            if (arcane) {
                for (var glyph : ResearchAspectLayout.grid(
                    option.aspects(),
                    6,
                    x + 4,
                    y + 180 - 8
                )) {
                    aspect(
                        screen,
                        graphics,
                        glyph.aspect(),
                        ArcaneRecipe.formatHundredths(glyph.amount()),
                        glyph.x(),
                        glyph.y(),
                        mouseX,
                        mouseY
                    );
                }
            }
            return true;
        }
        // Crucible, smelting and the non-enchantment infusion branch all read slots.get(0), so
        // these options need at least one input slot.
        if (type == ResearchPage.Type.CRUCIBLE_CRAFTING) {
            label(graphics, "recipe.type.crucible", x + 56, y);
            overlay(graphics, x, y + 28, 0, 0, 0, 3, 56, 17);
            overlay(graphics, x, y + 92, 0, 0, 0, 20, 56, 48);
            overlay(graphics, x + 42, y + 76, 0, 0, 100, 84, 11, 13);
            liveItem(screen, graphics, java.util.List.of(option.output()), x + 48, y + 36, mouseX, mouseY, time, false);
            liveItem(screen, graphics, slots.get(0), x + 26, y + 72, mouseX, mouseY, time, true);
            for (var glyph : ResearchAspectLayout.grid(option.aspects(), 3, x + 28, y + 184 - 56)) {
                aspect(screen, graphics, glyph.aspect(), glyph.amount(), glyph.x(), glyph.y(), mouseX, mouseY);
            }
            return true;
        }
        if (type == ResearchPage.Type.SMELTING) {
            label(graphics, "recipe.type.smelting", x + 56, y);
            overlay(graphics, x, y + 28, 0, 0, 0, 192, 56, 64);
            liveItem(screen, graphics, slots.get(0), x + 48, y + 64, mouseX, mouseY, time, true);
            liveItem(screen, graphics, java.util.List.of(option.output()), x + 48, y + 144, mouseX, mouseY, time, false);
            return true;
        }
        // Any type that reaches this point is drawn as infusion, with the enchantment variant as
        // the only other case.
        var enchantment = type == ResearchPage.Type.INFUSION_ENCHANTMENT;
        label(
            graphics,
            enchantment ? "recipe.type.infusionenchantment" : "recipe.type.infusion",
            x + 56,
            y
        );
        instability(
            graphics,
            option.instability(),
            x + 56,
            screen.recipeFooterY()
        );
        overlay(graphics, x, y + 58, 0, 0, 200, 77, 60, 44);
        if (enchantment) {
            // The title is the first enchantment's translation key when the output carries one,
            // else a component taken from the output stack.
            var enchantments = net.minecraft.world.item.enchantment.EnchantmentHelper.m_44831_(option.output());
            var title = enchantments.isEmpty()
                ? option.output().m_41786_()
                : net.minecraft.network.chat.Component.m_237115_(
                    enchantments.keySet().iterator().next().m_44704_()
                );
            centered(graphics, title, x + 56, y + 20, 0x705090);
            centered(
                graphics,
                net.minecraft.network.chat.Component.m_237113_(option.caption()),
                x + 56,
                y + 34,
                0x705090
            );
            // The level line appears only for a positive xp value.
            if (option.xp() > 0) {
                centered(
                    graphics,
                    net.minecraft.network.chat.Component.m_237113_(option.xp() + " levels"),
                    x + 56,
                    y + 46,
                    0x508850
                );
            }
        } else {
            overlay(graphics, x, y + 20, 0, 0, 0, 3, 56, 17);
            liveItem(
                screen,
                graphics,
                java.util.List.of(option.output()),
                x + 48,
                y + 28,
                mouseX,
                mouseY,
                time,
                false
            );
            liveItem(
                screen,
                graphics,
                slots.get(0),
                x + 48,
                y + 94,
                mouseX,
                mouseY,
                time,
                true
            );
        }
        // For infusion, slot 0 is the centre item and the ring starts at slot 1; for enchantment
        // every slot goes on the ring.
        var outerStart = enchantment ? 0 : 1;
        var count = slots.size() - outerStart;
        // The integer step starts at -90 degrees; four items give angles -90, 0, 90 and 180, and
        // seven give a step of 51 with a 3 degree gap; offsets reach 40 px from the centre at x +
        // 48, y + 94.
        var arrayStep = count == 0 ? 0 : 360 / count;
        for (var index = 0; index < count; index++) {
            // 0.017453292 turns degrees into radians.
            var angle = (-90.0F + arrayStep * index) * 0.017453292F;
            liveItem(
                screen,
                graphics,
                slots.get(outerStart + index),
                x + 48 + (int) (net.minecraft.util.Mth.m_14089_(angle) * 40.0F),
                y + 94 + (int) (net.minecraft.util.Mth.m_14031_(angle) * 40.0F),
                mouseX,
                mouseY,
                time,
                true
            );
        }
        // Infusion aspects go five per row, near the bottom of the page.
        for (var glyph : ResearchAspectLayout.grid(option.aspects(), 5, x + 8, y + 180 - 16)) {
            aspect(screen, graphics, glyph.aspect(), glyph.amount(), glyph.x(), glyph.y(), mouseX, mouseY);
        }
        return true;
    }

    private static void liveItem(
        final ResearchReaderScreen screen,
        final GuiGraphics graphics,
        final java.util.List<net.minecraft.world.item.ItemStack> choices,
        final int x,
        final int y,
        final int mouseX,
        final int mouseY,
        final long time,
        final boolean input
    ) {
        // An empty choice list draws nothing and shows no tooltip.
        if (choices.isEmpty()) {
            return;
        }
        // Choices turn over every 1000 ms; the chosen stack is copied before it is drawn.
        var stack = choices.get(
            Math.floorMod(time / 1000L, choices.size())
        ).m_41777_();
        graphics.m_280480_(stack, x, y);
        graphics.m_280370_(net.minecraft.client.Minecraft.m_91087_().f_91062_, stack, x, y);
        // The hit box is a fixed 16 px square because live items are drawn unscaled; inputs get
        // the ingredient tooltip and the output gets the plain item tooltip.
        if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
            if (input) {
                screen.ingredientTooltip(graphics, stack, x, y, mouseX, mouseY);
            } else {
                screen.itemTooltip(graphics, stack, mouseX, mouseY);
            }
        }
    }

    private static void centered(
        final GuiGraphics graphics,
        final net.minecraft.network.chat.Component text,
        final int centerX,
        final int y,
        final int color
    ) {
        var font = net.minecraft.client.Minecraft.m_91087_().f_91062_;
        // Integer halving shifts odd-width text one pixel right of true centre.
        graphics.m_280614_(font, text, centerX - font.m_92852_(text) / 2, y, color, false);
    }

    private static void instability(
        final GuiGraphics graphics,
        final int instability,
        final int centerX,
        final int y
    ) {
        // instability / 2 is clamped to 0..5 to pick a tc.inst key; e.g. 7 gives 3, 12 gives 5,
        // and -3 gives 0.
        var text = net.minecraft.network.chat.Component.m_237115_("tc.inst")
            .m_130946_(" ")
            .m_7220_(
                net.minecraft.network.chat.Component.m_237115_(
                    "tc.inst." + Math.max(0, Math.min(5, instability / 2))
                )
            );
        centered(graphics, text, centerX, y, 0x505050);
    }

    private static void aspect(
        final ResearchReaderScreen screen,
        final GuiGraphics graphics,
        final String key,
        final int amount,
        final int x,
        final int y,
        final int mouseX,
        final int mouseY
    ) {
        // A zero or negative amount shows the icon with no number.
        aspect(screen, graphics, key, amount > 0 ? Integer.toString(amount) : "", x, y, mouseX, mouseY);
    }

    private static void aspect(
        final ResearchReaderScreen screen,
        final GuiGraphics graphics,
        final String key,
        final String text,
        final int x,
        final int y,
        final int mouseX,
        final int mouseY
    ) {
        var aspect = TCAspects.catalog().require(key);
        var color = ClientAspectViews.view(aspect).color();
        // The icon is tinted from 0xRRGGBB, e.g. 0xFF8000 gives about (1.0, 0.5, 0.0); the tint is
        // reset before the text so the number stays white.
        graphics.m_280246_(
            ((color >> 16) & 255) / 255.0F,
            ((color >> 8) & 255) / 255.0F,
            (color & 255) / 255.0F,
            1.0F
        );
        LegacyGui.blit(graphics, ClientAspectViews.view(aspect).texture(), x, y, 16, 16, 0.0F, 0.0F, 16, 16, 16, 16);
        graphics.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        if (!text.isEmpty()) {
            var font = net.minecraft.client.Minecraft.m_91087_().f_91062_;
            // The number is right-aligned to x + 17 and drawn near the icon's bottom edge.
            graphics.m_280488_(font, text, x + 17 - font.m_92895_(text), y + 10, 16777215);
        }
        if (mouseX >= x && mouseX < x + 16 && mouseY >= y && mouseY < y + 16) {
            screen.aspectTooltip(graphics, aspect, mouseX, mouseY);
        }
    }

    private static ResearchPage.Recipe select(
        final ResearchPage.Recipe recipe,
        final long time
    ) {
        final java.util.List<ResearchPage.Recipe> elements;
        // Sequences and ores recurse until a single recipe is reached; an empty list yields Empty,
        // and every nesting level uses the same 1 second step, e.g. two elements at time 3500 give
        // index 1.
        if (recipe instanceof ResearchPage.Sequence sequence) {
            elements = sequence.elements();
        } else if (recipe instanceof ResearchPage.Ore ore) {
            elements = ore.elements();
        } else {
            return recipe;
        }
        return elements.isEmpty()
            ? new ResearchPage.Empty()
            : select(elements.get(
                Math.floorMod(time / 1000L, elements.size())
            ), time);
    }

    private static void overlay(
        final GuiGraphics graphics,
        final int x,
        final int y,
        final int screenX,
        final int screenY,
        final int u,
        final int v,
        final int width,
        final int height
    ) {
        // The screen position and texture region are scaled by 2 in x and y, so overlay(x, y, 0,
        // 0, 0, 3, 56, 17) covers 112 by 34 px starting at x, y.
        graphics.m_280168_().m_85836_();
        try {
            graphics.m_280168_().m_252880_(x, y, 0.0F);
            graphics.m_280168_().m_85841_(2.0F, 2.0F, 1.0F);
            LegacyGui.blit(graphics, OVERLAY, screenX, screenY, u, v, width, height);
        } finally {
            graphics.m_280168_().m_85849_();
        }
    }

    private static void label(
        final GuiGraphics graphics,
        final String key,
        final int centerX,
        final int y
    ) {
        var text = net.minecraft.network.chat.Component.m_237115_(key);
        var font = net.minecraft.client.Minecraft.m_91087_().f_91062_;
        // Same centring as centered(), fixed to the gray used for page labels.
        graphics.m_280614_(
            font,
            text,
            centerX - font.m_92852_(text) / 2,
            y,
            0x505050,
            false
        );
    }
}
