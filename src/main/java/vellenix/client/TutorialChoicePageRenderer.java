/*
 * Draws a research-book page with two stacked buttons and a wrapped hint under them, and turns a
 * left click on either button into a saved client preference plus a move in the research reader.
 * The constructor fixes the mode once from the page data, choosing guides or tutorials, and that
 * mode picks every label key, the hint key and what a click does. Both render and mouseClicked
 * wrap the same hint to the page width and pass its height to layout, so the areas that take
 * clicks are exactly the buttons that were drawn.
 */
package vellenix.client;

import com.google.gson.JsonObject;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;

import vellenix.config.TCConfig;

import thaumcraft.api.client.ResearchPageRenderers;

/**
 * A research page offering to show or hide the tutorials (or, with the
 * {@code mode} page parameter set to {@code guides}, the guides). The choice is
 * saved as a client preference.
 *
 * <p>Both buttons are drawn with the vanilla widget texture.
 */
public final class TutorialChoicePageRenderer implements ResearchPageRenderers.Renderer {
    public static final ResourceLocation ID = ResourceLocation.parse("thaumcraft:tutorial_choice");
    /** Vanilla button textures; the v position is the state row (86 hovered / 66 normal). */
    private static final ResourceLocation WIDGETS = ResourceLocation.parse("minecraft:textures/gui/widgets.png");
    /**
     * A button's width and height in pixels, and the vertical space between the two buttons.
     */
    private static final int BUTTON_WIDTH = 116;
    private static final int BUTTON_HEIGHT = 20;
    private static final int BUTTON_GAP = 14;

    private final boolean guidesMode;

    public TutorialChoicePageRenderer(JsonObject data) {
        // Missing data or a missing mode key falls back to tutorials, and any value other than
        // guides also counts as tutorials.
        String mode = data != null && data.has("mode") ? data.get("mode").getAsString() : "tutorials";
        this.guidesMode = "guides".equals(mode);
    }

    /** Both rendering and clicks use this layout. */
    private record Layout(int bx, int topY, int bottomY, int hintY) {}

    /**
     * Centres the buttons across the page and the button pair vertically in the space between 12
     * px below the top and 12 px above the hint, which ends 4 px above the bottom of the page. For
     * example, bounds at 0,0 of 200×180 with an 18 px hint give bx 42, hintY 158 and a button area
     * from 12 to 146, so topY is 12 + (146 − 12 − 54) / 2 = 52 and bottomY is 86. On a page too
     * short for that, the max calls pin topY at 12, and the hint may then overlap the buttons.
     */
    private Layout layout(ResearchPageRenderers.Bounds bounds, int hintHeight) {
        int bx = bounds.x() + (bounds.width() - BUTTON_WIDTH) / 2;
        int hintY = bounds.y() + bounds.height() - hintHeight - 4;
        int buttonAreaTop = bounds.y() + 12;
        int buttonAreaBottom = Math.max(buttonAreaTop + BUTTON_HEIGHT * 2 + BUTTON_GAP, hintY - 12);
        int groupHeight = BUTTON_HEIGHT * 2 + BUTTON_GAP;
        int topY = buttonAreaTop + Math.max(0, (buttonAreaBottom - buttonAreaTop - groupHeight) / 2);
        int bottomY = topY + BUTTON_HEIGHT + BUTTON_GAP;
        return new Layout(bx, topY, bottomY, hintY);
    }

    @Override
    public void render(ResearchPageRenderers.Context context, GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        Font font = Minecraft.m_91087_().f_91062_;
        ResearchPageRenderers.Bounds bounds = context.bounds();
        Component topLabel = Component.m_237115_(guidesMode ? "thaumcraft.tutorial.choice.show_guides" : "thaumcraft.tutorial.choice.show_tutorials");
        Component bottomLabel = Component.m_237115_(guidesMode ? "thaumcraft.tutorial.choice.hide_guides" : "thaumcraft.tutorial.choice.hide_tutorials");
        Component hint = Component.m_237115_(guidesMode ? "thaumcraft.tutorial.choice.guides_hint" : "thaumcraft.tutorial.choice.tutorials_hint");
        List<FormattedText> hintLines = BookLineWrapping.split(font.m_92865_(), hint, bounds.width());
        // The hint's height is its number of wrapped lines times the font's line height.
        int hintHeight = hintLines.size() * font.f_92714_;
        Layout l = layout(bounds, hintHeight);

        drawVanillaButton(graphics, font, l.bx(), l.topY(), BUTTON_WIDTH, BUTTON_HEIGHT, topLabel, inside(mouseX, mouseY, l.bx(), l.topY(), BUTTON_WIDTH, BUTTON_HEIGHT));
        drawVanillaButton(graphics, font, l.bx(), l.bottomY(), BUTTON_WIDTH, BUTTON_HEIGHT, bottomLabel, inside(mouseX, mouseY, l.bx(), l.bottomY(), BUTTON_WIDTH, BUTTON_HEIGHT));
        // The wrapped lines go through the current Language to become drawable sequences before
        // they are measured and drawn.
        List<FormattedCharSequence> visualHint = Language.m_128107_().m_128112_(hintLines);
        for (int i = 0; i < visualHint.size(); i++) {
            FormattedCharSequence line = visualHint.get(i);
            // Centres each line on its own measured width, drawn without a shadow in the page's
            // ink colour.
            int lx = bounds.x() + (bounds.width() - font.m_92724_(line)) / 2;
            graphics.m_280649_(font, line, lx, l.hintY() + i * font.f_92714_, 0x4A3A28, false);
        }
    }

    /** Draws one vanilla button from the widget texture, nine-sliced to the given size. */
    private static void drawVanillaButton(GuiGraphics g, Font font, int x, int y, int width, int height, Component label, boolean hovered) {
        // Picks the texture row for the state: 86 when hovered, 66 otherwise.
        int v = hovered ? 86 : 66;
        g.m_280246_(1.0F, 1.0F, 1.0F, 1.0F);
        // Stretches the 200×20 strip at u 0 to the requested size, using 20×4 pixel borders.
        g.m_280027_(WIDGETS, x, y, width, height, 20, 4, 200, 20, 0, v);
        int textColor = hovered ? 0xFFFFA0 : 0xFFFFFF;
        // The label is centred, and (height − 8) / 2 sets it 6 px down inside a 20 px button; a
        // hovered button gets a pale yellow label.
        g.m_280653_(font, label, x + width / 2, y + (height - 8) / 2, textColor);
    }

    @Override
    public boolean mouseClicked(ResearchPageRenderers.Context context, double x, double y, int button) {
        if (button != 0) {
            return false;
        }
        Font font = Minecraft.m_91087_().f_91062_;
        ResearchPageRenderers.Bounds bounds = context.bounds();
        Component hint = Component.m_237115_(guidesMode ? "thaumcraft.tutorial.choice.guides_hint" : "thaumcraft.tutorial.choice.tutorials_hint");
        // Must match render's hint height exactly, or the click areas would drift away from the
        // drawn buttons.
        int hintHeight = BookLineWrapping.split(font.m_92865_(), hint, bounds.width()).size() * font.f_92714_;
        Layout l = layout(bounds, hintHeight);
        boolean topHit = inside(x, y, l.bx(), l.topY(), BUTTON_WIDTH, BUTTON_HEIGHT);
        boolean bottomHit = inside(x, y, l.bx(), l.bottomY(), BUTTON_WIDTH, BUTTON_HEIGHT);
        if (!topHit && !bottomHit) {
            return false;
        }

        // Plays the click sound only after a button has been hit; a miss returns false without a
        // sound.
        Minecraft.m_91087_().m_91106_().m_120367_(SimpleSoundInstance.m_263171_(SoundEvents.f_12490_, 1.0F));
        ResearchReaderScreen reader = context.screen();
        if (guidesMode) {
            // In guides mode both buttons share one path, and topHit itself is the stored value,
            // true for show and false for hide.
            TCConfig.setClientPreference(TCConfig.CLIENT.showGuideTutorials, topHit);
            // Each branch saves right after it sets the preference, before it moves the reader.
            TCConfig.saveClientPreferences();
            reader.tree().readTutorial("TUT_GUIDE_INTRO");
            reader.tree().refresh();
            reader.returnPrevious();
        } else if (topHit) {
            TCConfig.setClientPreference(TCConfig.CLIENT.showTutorials, true);
            TCConfig.saveClientPreferences();
            reader.tree().readTutorial("TUT_FIRST_MEET");
            reader.tree().refresh();
            reader.follow("TUT_WELCOME");
        } else {
            TCConfig.setClientPreference(TCConfig.CLIENT.showTutorials, false);
            TCConfig.saveClientPreferences();
            reader.tree().refresh();
            reader.navigation().selectCategory("BASICS");
            reader.m_7379_();
        }
        return true;
    }

    private static boolean inside(double mx, double my, int x, int y, int w, int h) {
        // The box is half-open: with bx 42 and width 116, x 158 already lies outside.
        return mx >= x && mx < x + w && my >= y && my < y + h;
    }
}
