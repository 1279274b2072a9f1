/*
 * Builds the hover tooltip for a research node in the book and draws it in one of two ways. The
 * private nativeElements overload assembles the tooltip as an immutable list: the title, the
 * event-adjusted description, a warp line, the aspect cost row and the hint message. Each text
 * entry is split into one entry per line by textLines. When the nativeResearchTooltips option is
 * on, drawAvoidPanel hands that list to the standard tooltip renderer. Otherwise it builds the
 * same parts itself, wraps and measures them with the small-font scale, and paints a custom box,
 * moving it left of a side panel when told to.
 */
package vellenix.client;

import com.mojang.datafixers.util.Either;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.inventory.tooltip.TooltipComponent;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;

import vellenix.config.TCConfig;
import vellenix.research.ResearchBookHint;
import vellenix.research.ResearchBrowser;
import vellenix.research.ResearchDefinition;
import vellenix.resources.ResearchSubtitleLocalization;

import thaumcraft.api.research.ResearchTooltipEvent;

public class ResearchNodeTooltip {
    /**
     * One wrapped block of body text, drawn in a single colour.
     */
    private record Text(List<FormattedCharSequence> lines, int color) {}

    private ResearchNodeTooltip() {
    }

    /**
     * Maps a cost to a display cell, with an empty icon when the aspect is not yet known. With
     * cost numbers on, the label is "owned/amount" in green or red, so owning 3 of 5 shows a red
     * "3/5". Otherwise the label is the plain amount in white, and the last flag carries the
     * shortfall.
     */
    private static AspectTooltips.Cell cell(ResearchBookHint.Cost cost) {
        String icon = cost.known() ? cost.aspect() : "";
        if (TCConfig.CLIENT.researchCostNumbers.get())
            return new AspectTooltips.Cell(icon, cost.owned() + "/" + cost.amount(),
                cost.enough() ? 0xFF55FF55 : 0xFFFF5555, false);
        return new AspectTooltips.Cell(icon, Integer.toString(cost.amount()), 0xFFFFFFFF,
            !cost.enough());
    }

    /**
     * Only text whose plain string holds a newline goes through the splitter; anything else stays
     * a single element.
     */
    public static List<Component> textLines(FormattedText text) {
        List<FormattedText> lines = text.getString().contains("\n")
            ? Minecraft.m_91087_().f_91062_.m_92865_().m_92414_(text, 1_000_000, Style.f_131099_)
            : List.of(text);
        return lines.stream().map(line -> {
            // Pieces that are already components are returned as they are. Any other piece is
            // rebuilt by visiting each styled run and appending a literal with that run's style.
            // Returning empty from the visitor lets the visit go on over every run.
            if (line instanceof Component component)
                return component;
            MutableComponent component = Component.m_237119_();
            line.m_7451_((style, part) -> {
                component.m_7220_(Component.m_237113_(part).m_6270_(style));
                return Optional.empty();
            }, Style.f_131099_);
            return component;
        }).toList();
    }

    public static void drawNative(GuiGraphics g, Font font, ResearchBrowser.Node node, ResearchBookHint hint,
                                  int mouseX, int mouseY, int screenWidth) {
        // Copied into an ArrayList because nativeElements returns an immutable list.
        g.renderComponentTooltipFromElements(font, new ArrayList<>(nativeElements(node, hint, screenWidth)),
            mouseX, mouseY, ItemStack.f_41583_);
    }

    public static List<Either<FormattedText, TooltipComponent>> nativeElements(
        ResearchBrowser.Node node, ResearchBookHint hint, int screenWidth) {
        return nativeElements(node, hint, screenWidth, true);
    }

    public static List<Either<FormattedText, TooltipComponent>> nativeElements(
        ResearchBrowser.Node node, ResearchBookHint hint, int screenWidth,
        boolean bookControls) {
        return nativeElements(node, hint, screenWidth, bookControls, false);
    }

    private static List<Either<FormattedText, TooltipComponent>> nativeElements(
        ResearchBrowser.Node node, ResearchBookHint hint, int screenWidth,
        boolean bookControls, boolean obfuscate) {
        // Mirror research is exempt from the locked treatment of the title, the description and,
        // further down, the hint message.
        boolean locked = node.state() == ResearchBrowser.State.LOCKED;
        MutableComponent title = Component.m_237115_("tc.research_name." + node.original().key());
        if (locked && obfuscate && !node.research().mirror())
            title.m_130940_(ChatFormatting.OBFUSCATED);
        if (node.forcedHidden())
            title.m_7220_(Component.m_237115_("thaumcraft.research.hidden_suffix")
                .m_130938_(style -> style.m_178524_(false)));
        // Locked non-mirror nodes show "tc.researchmissing" instead of their own text.
        MutableComponent description = Component.m_237115_(locked
            && !node.research().mirror() ? "tc.researchmissing"
            : "tc.research_text." + node.original().key());
        // Listeners on the Forge bus may replace the description, so the result is read back from
        // the event after posting.
        ResearchTooltipEvent event = new ResearchTooltipEvent(node.original().key(),
            locked, description);
        MinecraftForge.EVENT_BUS.post(event);
        description = ResearchSubtitleLocalization.normalize(
            Minecraft.m_91087_().f_91066_.f_92075_, event.description());
        // The recipe-viewer hint is only offered with book controls and never for tutorial nodes.
        // A locked node gets it above the description; an unlocked node gets it as a separate last
        // element.
        Optional<Component> jeiHint = bookControls && !node.original().tutorial()
            ? BookRecipeViewer.hint()
            : Optional.empty();
        if (locked && jeiHint.isPresent())
            description = Component.m_237119_().m_7220_(jeiHint.get()).m_130946_("\n").m_7220_(description);
        ClientResearchGuidance.View guidance = ClientResearchGuidance.view(node.original(),
            bookControls);
        // Guidance costs take precedence over the hint's costs whenever guidance supplies any.
        List<ResearchBookHint.Cost> costs = guidance.costs().isEmpty() ? hint.costs()
            : guidance.costs();
        for (Component line : guidance.lines())
            description.m_130946_("\n").m_7220_(line);
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        // The completion line needs book controls, a player, the ability flag f_35937_, a node not
        // yet COMPLETE, and a non-mirror research.
        if (bookControls && player != null && player.m_150110_().f_35937_
            && node.state() != ResearchBrowser.State.COMPLETE && !node.research().mirror())
            description.m_130946_("\n").m_7220_(Component.m_237115_("thaumcraft.research.creative_complete"));
        // SPECIAL research gets a yellow tint. In both branches the locked state picks the darker
        // shade.
        int titleColor = node.research().has(ResearchDefinition.Flag.SPECIAL)
            ? locked ? 0xFF808040 : 0xFFFFFF80 : locked ? 0xFF808080 : 0xFFFFFFFF;
        ArrayList<Either<FormattedText, TooltipComponent>> elements = new ArrayList<>();
        // Colours only fill in where the translated text has none of its own
        elements.add(Either.left(title.m_130938_(style -> style.m_131146_(
            Style.f_131099_.m_178520_(titleColor & 0x00FFFFFF)))));
        elements.add(Either.left(description.m_130938_(style -> style.m_131146_(Style.f_131099_.m_178520_(
            (locked ? 0xFF705050 : 0xFF9090FF) & 0x00FFFFFF)))));
        if (!locked && node.research().warp() > 0)
            elements.add(Either.left(forbidden(node.research().warp())));
        if (!costs.isEmpty())
            elements.add(Either.right(new AspectTooltips.Data(List.of(new AspectTooltips.Row(
                Component.m_237119_(), costs.stream().map(ResearchNodeTooltip::cell).toList())),
                Math.max(24, Math.min(240, screenWidth - 24)))));
        if (bookControls && (!locked || node.research().mirror() || node.original().tutorial())
            && !hint.message().isEmpty()) {
            // The hasnote message picks the first colour. Otherwise requestable picks the second,
            // and anything else the third.
            int color = hint.message().equals("tc.research.hasnote") ? 0xFFA500
                : hint.requestable() ? 0x87CEEB : 0xDC143C;
            elements.add(Either.left(Component.m_237115_(hint.message())
                .m_130938_(style -> style.m_178520_(color))));
        }
        if (!locked)
            jeiHint.ifPresent(hintLine -> elements.add(Either.left(hintLine)));
        // Flattens the list so every text entry becomes one tooltip line per newline, while image
        // components pass through unchanged.
        ArrayList<Either<FormattedText, TooltipComponent>> lines = new ArrayList<>();
        for (Either<FormattedText, TooltipComponent> element : elements) {
            element.ifLeft(text -> textLines(text).forEach(line -> lines.add(Either.left(line))));
            element.ifRight(image -> lines.add(Either.right(image)));
        }
        return List.copyOf(lines);
    }

    public static void draw(GuiGraphics g, Font font, ResearchBrowser.Node node,
                            ResearchBookHint hint, int mouseX, int mouseY,
                            int screenWidth, int screenHeight, long milliseconds,
                            boolean obfuscate) {
        // An empty avoid range of 0..0 makes hasAvoid false, so the tooltip is placed only by the
        // mouse and screen bounds.
        drawAvoidPanel(g, font, node, hint, mouseX, mouseY, screenWidth, screenHeight,
            milliseconds, obfuscate, 0, 0, false);
    }

    public static void drawAvoidPanel(GuiGraphics g, Font font, ResearchBrowser.Node node,
                                      ResearchBookHint hint, int mouseX, int mouseY,
                                      int screenWidth, int screenHeight, long milliseconds,
                                      boolean obfuscate, int avoidLeft, int avoidRight,
                                      boolean forceLeftOfPanel) {
        // A panel is avoided only when its right edge lies past its left edge.
        boolean hasAvoid = avoidRight > avoidLeft;
        if (TCConfig.CLIENT.nativeResearchTooltips.get()) {
            ArrayList<Either<FormattedText, TooltipComponent>> elements =
                new ArrayList<>(nativeElements(node, hint, screenWidth, true, obfuscate));
            BookRecipeViewer.researchModName(node.original(), node.research().category())
                .ifPresent(modName -> elements.add(Either.left(modName)));
            int drawMouseX = mouseX;
            if (hasAvoid) {
                // Estimates the tooltip width. Text is measured by the font, and a cost block
                // takes the widest row's summed cell widths. Any other image component is counted
                // as 100 pixels.
                int tipW = 0;
                for (Either<FormattedText, TooltipComponent> el : elements) {
                    int w = el.map(font::m_92852_, element ->
                        element instanceof AspectTooltips.Data data
                            ? data.rows().stream().mapToInt(r -> r.cells().stream().mapToInt(c -> AspectTooltips.cellWidth(font, c)).sum()).max().orElse(0)
                            : 100);
                    tipW = Math.max(tipW, w);
                }
                // The vanilla tooltip is drawn 12 pixels right of the given x
                if (forceLeftOfPanel) {
                    // The tooltip's right edge is placed 8 pixels before the panel. With avoidLeft
                    // 300 and tipW 150, gapLeft is 142 and drawMouseX is 130, so the box starts at
                    // 142 and ends at 292. Under 8 pixels of room, it falls back to just left of
                    // the panel edge, clamped to at least 8.
                    int gapLeft = avoidLeft - 8 - tipW;
                    drawMouseX = gapLeft >= 8 ? gapLeft - 12 : Math.max(8, avoidLeft - 4);
                } else if (mouseX < avoidLeft && mouseX + 12 + tipW + 4 > avoidLeft - 2) {
                    int gapLeft = Math.min(mouseX - 16 - tipW, avoidLeft - 8 - tipW);
                    if (gapLeft >= 6)
                        drawMouseX = gapLeft - 12;
                }
            }
            g.renderComponentTooltipFromElements(font, elements, drawMouseX, mouseY, ItemStack.f_41583_);
            return;
        }
        // Custom-drawn path. It repeats the element logic without book-control gating, so the
        // recipe hint, the completion line and the hint message depend only on the node state.
        boolean locked = node.state() == ResearchBrowser.State.LOCKED;
        MutableComponent title = Component.m_237115_("tc.research_name." + node.original().key());
        if (locked && obfuscate && !node.research().mirror())
            title.m_130940_(ChatFormatting.OBFUSCATED);
        if (node.forcedHidden())
            title.m_7220_(Component.m_237115_("thaumcraft.research.hidden_suffix").m_130938_(style -> style.m_178524_(false)));
        MutableComponent description = Component.m_237115_(locked
            && !node.research().mirror() ? "tc.researchmissing" : "tc.research_text." + node.original().key());
        ResearchTooltipEvent event = new ResearchTooltipEvent(node.original().key(), locked, description);
        MinecraftForge.EVENT_BUS.post(event);
        description = ResearchSubtitleLocalization.normalize(
            Minecraft.m_91087_().f_91066_.f_92075_, event.description());
        Optional<Component> jeiHint = node.original().tutorial()
            ? Optional.empty() : BookRecipeViewer.hint();
        if (locked && jeiHint.isPresent())
            description = Component.m_237119_().m_7220_(jeiHint.get()).m_130946_("\n").m_7220_(description);
        ClientResearchGuidance.View guidance = ClientResearchGuidance.view(node.original());
        List<ResearchBookHint.Cost> costs = guidance.costs().isEmpty() ? hint.costs() : guidance.costs();
        for (Component line : guidance.lines())
            description.m_130946_("\n").m_7220_(line);
        LocalPlayer player = Minecraft.m_91087_().f_91074_;
        if (player != null && player.m_150110_().f_35937_
            && node.state() != ResearchBrowser.State.COMPLETE && !node.research().mirror())
            description.m_130946_("\n").m_7220_(Component.m_237115_("thaumcraft.research.creative_complete"));
        // Unlike the native path, an unlocked node's recipe hint joins the description and shares
        // its colour and wrapping.
        if (!locked && jeiHint.isPresent())
            description.m_130946_("\n").m_7220_(jeiHint.get());
        Optional<Component> modName = BookRecipeViewer.researchModName(node.original(), node.research().category());
        // With the small book font, body text is drawn at half size. Every body measurement below
        // is therefore multiplied by scale, while the title stays at full size.
        float scale = TCConfig.CLIENT.smallBookFont.get() ? 0.5F : 1;
        // Measures each hard line of the plain description and keeps the widest, before any
        // wrapping.
        int descriptionWidth = description.getString().lines().mapToInt(font::m_92895_).max().orElse(0);
        int width = Math.max(font.m_92852_(title), (int) Math.ceil(descriptionWidth * scale));
        if ((!locked || node.research().mirror() || node.original().tutorial()) && !hint.message().isEmpty())
            width = Math.max(width, (int) Math.ceil(font.m_92852_(Component.m_237115_(hint.message())) * scale));
        if (!locked && node.research().warp() > 0)
            width = Math.max(width, (int) Math.ceil(font.m_92852_(forbidden(node.research().warp())) * scale));
        if (modName.isPresent())
            width = Math.max(width, (int) Math.ceil(font.m_92852_(modName.get()) * scale));
        width = Math.max(width, costs.stream().map(ResearchNodeTooltip::cell)
            .mapToInt(cell -> AspectTooltips.cellWidth(font, cell)).sum());
        // Clamps the box width to at least 32 and at most screenWidth - 12, so a 400-pixel measure
        // on a 320-pixel screen becomes 308.
        width = Math.max(32, Math.min(width, Math.max(32, screenWidth - 12)));
        List<FormattedCharSequence> titleLines = font.m_92923_(title, width);
        // Body text wraps at width / scale. At half scale a 150-pixel box wraps at 300 unscaled
        // pixels, which then draw 150 pixels wide.
        int textWidth = (int) (width / scale);
        ArrayList<Text> texts = new ArrayList<>();
        texts.add(new Text(font.m_92923_(description, textWidth), locked ? 0xFF705050 : 0xFF9090FF));
        if (!locked && node.research().warp() > 0)
            texts.add(new Text(font.m_92923_(forbidden(node.research().warp()), textWidth), 0xFFFFFF));
        boolean hasHint = (!locked || node.research().mirror() || node.original().tutorial())
            && !hint.message().isEmpty();
        List<FormattedCharSequence> hintLines = hasHint
            ? font.m_92923_(Component.m_237115_(hint.message()), textWidth) : List.of();
        // The heights add up in drawing order. With a line height of 9, half scale, a one-line
        // title, four description lines and costs but no hint, the result is 14 + 22 + 16 + 0 + 3
        // = 55.
        int headerHeight = titleLines.size() * font.f_92710_ + 5;
        int textHeight = texts.stream().mapToInt(text -> {
            // The +4 on each block is the gap before the next block, and it must match the cursor
            // step in the drawing loop below.
            return (int) Math.ceil(text.lines().size() * font.f_92710_ * scale) + 4;
        }).sum();
        int costHeight = costs.isEmpty() ? 0 : 23;
        int hintHeight = (int) Math.ceil(hintLines.size() * font.f_92710_ * scale);
        List<FormattedCharSequence> modLines = modName.map(name -> font.m_92923_(name, textWidth))
            .orElse(List.of());
        int modHeight = modLines.isEmpty() ? 0
            : 4 + (int) Math.ceil(modLines.size() * font.f_92710_ * scale);
        // Without a hint, costs reserve 16 pixels. With neither, -4 takes back the gap after the
        // last text block.
        int tail = hasHint ? costHeight + hintHeight : costHeight > 0 ? 16 : -4;
        int height = headerHeight + textHeight + tail + modHeight + 3;
        // Prefers 6 pixels right of the mouse and keeps a 4-pixel margin. If the box is wider than
        // the screen, the left margin wins because max is applied last.
        int x = Math.max(4, Math.min(mouseX + 6, screenWidth - width - 4));
        // Keep the tooltip left of the panel when it would overlap it
        if (hasAvoid) {
            if (forceLeftOfPanel)
                x = Math.max(4, avoidLeft - 8 - width);
            else if (mouseX < avoidLeft && x + width + 4 > avoidLeft - 2)
                x = Math.max(4, Math.min(mouseX - 10 - width, avoidLeft - 8 - width));
        }
        // Same clamp vertically: the box starts 4 pixels above the mouse but stays inside the
        // screen.
        int y = Math.max(4, Math.min(mouseY - 4, screenHeight - height - 4));
        // The push is matched by the pop in finally, so the pose stack stays balanced even if
        // drawing throws.
        g.m_280168_().m_85836_();
        try {
            // Raises everything drawn here by 400 on the z axis.
            g.m_280168_().m_252880_(0.0F, 0.0F, 400.0F);
            // The background extends 3 pixels past the content on the left, the right and the top.
            g.m_280509_(x - 3, y - 3, x + width + 3, y + height, 0xC0000000);
            int titleColor = node.research().has(ResearchDefinition.Flag.SPECIAL) ? locked ? 0xFF808040
                : 0xFFFFFF80 : locked ? 0xFF808080 : 0xFFFFFFFF;
            for (int lineIndex = 0; lineIndex < titleLines.size(); lineIndex++)
                g.m_280648_(font, titleLines.get(lineIndex), x, y
                + lineIndex * font.f_92710_, titleColor);
            int cursor = y + headerHeight;
            for (Text text : texts) {
                small(g, font, text.lines(), x, cursor, text.color());
                cursor += (int) Math.ceil(text.lines().size() * font.f_92710_ * scale) + 4;
            }
            // Cost cells sit side by side on the row after the last text block, each advancing by
            // its own width.
            int costX = x;
            for (ResearchBookHint.Cost cost : costs) {
                AspectTooltips.Cell cell = cell(cost);
                AspectTooltips.draw(g, font, cell, costX, cursor);
                costX += AspectTooltips.cellWidth(font, cell);
            }
            int hintColor = hint.message().equals("tc.research.hasnote") ? 0xFFA500
                : hint.requestable() ? 0x87CEEB : 0xDC143C;
            // With no hint, hintLines is empty and nothing is drawn, even though a colour is still
            // chosen.
            small(g, font, hintLines, x, cursor + costHeight, hintColor);
            // Mod lines start 4 pixels below the tail, which is the same 4 that modHeight
            // reserves.
            small(g, font, modLines, x, cursor + tail + 4, 0xFFFFFF);
        } finally {
            // Restores the colour to 1, 1, 1, 1 before popping the pose.
            g.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
            g.m_280168_().m_85849_();
        }
    }

    /**
     * Caps the warp level at 5, so warp 7 reads key tc.forbidden.level.5. The translated level is
     * stripped and passed through ChatFormatting.m_126649_, then placed in DARK_PURPLE as the
     * argument of tc.forbidden.
     */
    private static Component forbidden(int warp) {
        String level = Component.m_237115_("tc.forbidden.level." + Math.min(5, warp))
            .getString().strip();
        return Component.m_237110_("tc.forbidden", Component.m_237113_(
            ChatFormatting.m_126649_(level)).m_130940_(ChatFormatting.DARK_PURPLE))
            .m_130940_(ChatFormatting.DARK_PURPLE);
    }

    /**
     * Translates before scaling, so the lines keep their full-size position but shrink from that
     * corner. At half scale each line then takes half a line height, matching what the layout
     * reserved.
     */
    private static void small(GuiGraphics g, Font font, List<FormattedCharSequence> lines,
                              int x, int y, int color) {
        g.m_280168_().m_85836_();
        try {
            g.m_280168_().m_252880_(x, y, 0.0F);
            float scale = TCConfig.CLIENT.smallBookFont.get() ? 0.5F : 1;
            g.m_280168_().m_85841_(scale, scale, 1.0F);
            for (int i = 0; i < lines.size(); i++)
                g.m_280648_(font, lines.get(i), 0, i * font.f_92710_, color);
        } finally {
            g.m_280168_().m_85849_();
        }
    }
}
