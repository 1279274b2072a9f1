/*
 * Edits one string setting. The constructor keeps the starting value, the default, an optional
 * choice list and a validity test. m_7856_ builds one of three editors (a button that cycles
 * through choices, a multi-line box or a single-line box), plus default, leave and save buttons.
 * Every edit flows into draft, and update then re-derives the cycle label, which buttons are
 * active and the error line. Save passes draft to the Save callback and then calls m_7379_, which
 * hands parent to f_96541_. If the callback throws, the failure is shown instead and the screen
 * stays.
 */
package vellenix.client.config;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.components.MultiLineEditBox;
import net.minecraft.client.gui.components.Tooltip;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

final class ValueScreen extends Screen {
    /**
     * Any exception thrown here is caught by the save button and shown as the error, so a value
     * that passes valid can still be rejected.
     */
    interface Save {
        void write(String value) throws Exception;
    }

    private final Screen parent;
    private final Component help;
    private final List<String> choices;
    /**
     * Value at construction, kept so that save stays inactive until draft differs from it.
     */
    private final String initial;
    private final String defaultValue;
    private final boolean multiline;
    private final boolean readOnly;
    private final Predicate<String> valid;
    private final Save save;

    /**
     * Current edited value; valid, the choice lookup and save all read it.
     */
    private String draft;
    private Component error;
    private Button apply;
    private Button cycle;
    private Button reset;
    private EditBox text;
    private MultiLineEditBox lines;
    /**
     * Column geometry set in m_7856_ and reused when drawing help text, hint lines and the help
     * tooltip area.
     */
    private int left;
    private int span;
    private int top;

    ValueScreen(Screen parent, Component title, Component help, String value, String defaultValue,
            List<String> choices, boolean multiline, boolean readOnly, Predicate<String> valid, Save save) {
        super(title);
        this.parent = parent;
        this.help = help;
        this.draft = value;
        this.initial = value;
        this.defaultValue = defaultValue;
        this.choices = choices;
        this.multiline = multiline;
        this.readOnly = readOnly;
        this.valid = valid;
        this.save = save;
    }

    @Override
    protected void m_7856_() {
        // Width is capped at 420 with at least 12 on each side, and left centres it; 500 gives
        // span 420 and left 40, 300 gives span 276 and left 12.
        span = Math.min(f_96543_ - 24, 420);
        left = (f_96543_ - span) / 2;
        // Leaves room for up to five wrapped help lines below an offset of 38, but never lower
        // than half of f_96544_; three help lines give 38 + 30 = 68.
        top = Math.min(f_96544_ / 2, 38 + Math.min(5, f_96547_.m_92923_(help, span).size()) * 10);
        // Nulled before the editors are built, so any update reached before the new save button
        // exists returns early instead of touching a button from an earlier layout.
        apply = null;
        if (!choices.isEmpty()) {
            cycle = m_142416_(Button.m_253074_(Component.m_237113_(draft), button -> {
                // When draft is not in the list, index() is -1 and this wraps to choice 0; with
                // three choices and draft at index 2 the next is (2 + 1) % 3 = 0.
                draft = choices.get((index() + 1) % choices.size());
                update();
            }).m_252987_(left, top, span, 20).m_253136_());
            cycle.f_93623_ = !readOnly;
        } else if (multiline) {
            // Height fills the space down to 60 above f_96544_ but never drops below 24.
            lines = m_142416_(new MultiLineEditBox(f_96547_, left, top, span,
                    Math.max(24, f_96544_ - top - 60), Component.m_237119_(), f_96539_));
            lines.m_240159_(draft);
            lines.m_239273_(this::changed);
            lines.f_93623_ = !readOnly;
        } else {
            text = m_142416_(new EditBox(f_96547_, left, top, span, 20, f_96539_));
            text.m_94199_(Integer.MAX_VALUE);
            text.m_94144_(draft);
            text.m_94151_(this::changed);
            text.m_94186_(!readOnly);
        }
        int gap = 4;
        // The three bottom buttons share span with two 4-pixel gaps; span 420 gives w = (420 - 8)
        // / 3 = 137.
        int w = (span - gap * 2) / 3;
        // Writes the default into whichever text editor exists, then routes it through changed so
        // that draft, error and button states follow; with the cycle editor only draft changes.
        reset = m_142416_(Button.m_253074_(SeriesConfigScreens.label("default"), button -> {
            if (text != null) {
                text.m_94144_(defaultValue);
            } else if (lines != null) {
                lines.m_240159_(defaultValue);
            }
            changed(defaultValue);
        }).m_252987_(left, f_96544_ - 29, w, 20)
                .m_257505_(Tooltip.m_257550_(SeriesConfigScreens.label("default_value", defaultValue))).m_253136_());
        m_142416_(Button.m_253074_(readOnly ? CommonComponents.f_130660_ : CommonComponents.f_130656_, button -> m_7379_())
                .m_252987_(left + w + gap, f_96544_ - 29, w, 20).m_253136_());
        apply = m_142416_(Button.m_253074_(SeriesConfigScreens.label("save"), button -> {
            try {
                save.write(draft);
                m_7379_();
            } catch (Exception failure) {
                // The screen stays open and draft is kept, so the value can be corrected and saved
                // again.
                error = ConfigPages.failure(failure);
            }
        }).m_252987_(left + (w + gap) * 2, f_96544_ - 29, w, 20).m_253136_());
        // First state pass, now that apply and reset both exist.
        update();
    }

    /**
     * Matches case-insensitively, so a stored value that differs only in case still finds its
     * choice.
     */
    private int index() {
        for (int i = 0; i < choices.size(); i++) {
            if (choices.get(i).equalsIgnoreCase(draft)) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Shared listener for both editors and the reset button; clearing error drops an earlier save
     * failure before update recomputes it.
     */
    private void changed(String value) {
        draft = value;
        error = null;
        update();
    }

    private void update() {
        if (cycle != null) {
            cycle.m_93666_(ConfigEntry.shown(draft));
        }
        if (apply == null) {
            return;
        }
        boolean ok = valid.test(draft);
        // Saving needs an editable screen, a valid draft and a real change from initial; reset is
        // enabled whenever draft is not already the default.
        apply.f_93623_ = !readOnly && ok && !draft.equals(initial);
        reset.f_93623_ = !readOnly && !draft.equals(defaultValue);
        // Read-only wins over validity, and a valid draft sets no error, which also wipes any save
        // failure message.
        error = readOnly ? SeriesConfigScreens.label("read_only")
                : ok ? null : SeriesConfigScreens.label("invalid");
    }

    @Override
    public void m_86600_() {
        if (text != null) {
            text.m_94120_();
        }
        if (lines != null) {
            lines.m_239213_();
        }
    }

    @Override
    public void m_7379_() {
        f_96541_.m_91152_(parent);
    }

    @Override
    public void m_88315_(GuiGraphics g, int mx, int my, float dt) {
        m_280273_(g);
        g.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 9, 0xFFFFFF);
        int y = 28;
        for (FormattedCharSequence line : f_96547_.m_92923_(help, span)) {
            // Help stops before it would reach the editor at top, so long help is cut here and
            // shown whole only in the tooltip.
            if (y + 9 >= top) {
                break;
            }
            g.m_280648_(f_96547_, line, left, y, 0xCCD6DD);
            y += 10;
        }
        if (!multiline) {
            Component hint = choices.isEmpty()
                    ? SeriesConfigScreens.label("default_value", defaultValue)
                    : SeriesConfigScreens.label("choices", String.join(" / ", choices.stream()
                    .map(c -> ConfigEntry.shown(c).getString()).toList()));
            int hintY = top + 27;
            for (FormattedCharSequence line : f_96547_.m_92923_(hint, span)) {
                // Hint lines stop 46 above the bottom so they never overlap the error line or the
                // buttons.
                if (hintY + 10 >= f_96544_ - 46) {
                    break;
                }
                g.m_280648_(f_96547_, line, left, hintY, 0xAAB6BD);
                hintY += 10;
            }
        }
        if (error != null) {
            // Read-only notices use a different colour from validation and save errors.
            g.m_280653_(f_96547_, error, f_96543_ / 2, f_96544_ - 43, readOnly ? 0xE6C780 : 0xFF9890);
        }
        super.m_88315_(g, mx, my, dt);
        if (my >= 24 && my < top - 3 && mx >= left && mx < left + span) {
            g.m_280245_(f_96547_, f_96547_.m_92923_(help, Math.min(span, 260)), mx, my);
        }
    }
}
