/*
 * Draws the download queue held by a Controller and turns mouse, keyboard and file-drop input into
 * calls on that controller. The screen keeps no queue state of its own: it reparses the
 * controller's JSON snapshot on every tick and after every button press. Both rendering and
 * clicking rebuild the same button list from that state, the window size and the scroll offset, so
 * what is drawn is always what can be clicked. Rows are laid out at fixed pixel sizes, and only
 * rows that fit fully between the title area and the footer are drawn or get buttons.
 */
package vellenix.download.ui;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.net.URI;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.Util;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * The start-up download gate. It shows the controller's snapshot (the queue's JSON state) and turns
 * clicks into queue actions; files dropped on the window are offered to the queue. It cannot be
 * closed with Escape: Continue goes on once everything is done or skipped, and Skip all skips
 * whatever is left and goes on.
 */
public class DownloadScreen extends Screen {
    /**
     * Every change goes through these calls; the screen sees the result only by reading snapshot()
     * again.
     */
    public interface Controller {
        /**
         * The JSON object has an "items" array and top-level "notice" and "ready" fields. Each
         * item has id, state, name, detail, message, target, links and manual, plus done and total
         * while WORKING and an optional note.
         */
        String snapshot();

        void action(String action, String id);

        /** Goes on past the gate; false while something is neither done nor skipped. */
        boolean proceed();
    }

    /** A clickable area: action "open" opens id as a page, "continue" and "skip-all" act on the gate, others go to the queue. */
    record Button(String label, String action, String id, int x, int y, int width, int height) {
        /**
         * The test is half-open: the left and top edges count as inside and the right and bottom
         * edges do not, so a point on a shared edge matches only one button.
         */
        boolean contains(double mouseX, double mouseY) {
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }

    /**
     * Pixel sizes: the list starts at TOP, each item takes ROW, buttons are BUTTON high and WIDTH
     * wide, and FOOTER is the strip at the bottom.
     */
    static final int TOP = 28, ROW = 44, BUTTON = 14, WIDTH = 74, FOOTER = 30;

    private final Controller controller;
    private JsonObject state;
    /**
     * Scroll offset in pixels. mouseScrolled always sets it to a multiple of ROW, from 0 up to the
     * last full page.
     */
    private int scroll;

    public DownloadScreen(Controller controller) {
        super(Component.m_237113_("原版资源 / Original resources"));
        this.controller = controller;
        // The snapshot is parsed here too, so a render that comes before the first tick already
        // has a state.
        state = read(controller.snapshot());
    }

    static JsonObject read(String snapshot) {
        // Gson throws if the snapshot is not valid JSON or is not an object.
        return JsonParser.parseString(snapshot).getAsJsonObject();
    }

    /** The buttons for a state at a screen size; rows scrolled off the list area get none. */
    static List<Button> buttons(JsonObject state, int width, int height, int scroll) {
        ArrayList<Button> buttons = new ArrayList<>();
        JsonArray items = state.getAsJsonArray("items");
        // The list area ends where the footer starts.
        int bottom = height - FOOTER;
        for (int index = 0; index < items.size(); index++) {
            JsonObject item = items.get(index).getAsJsonObject();
            // For example, the row at index 2 with scroll 44 sits at y = 28 + 88 - 44 = 72.
            int y = TOP + index * ROW - scroll;
            // A row that is even partly above TOP or below the footer gets no buttons, which
            // matches the rows render skips.
            if (y < TOP || y + ROW > bottom) continue;
            String id = item.get("id").getAsString();
            // The rightmost slot, with an 8-pixel margin; each further button moves left by WIDTH
            // plus a 4-pixel gap.
            int x = width - 8 - WIDTH;
            switch (item.get("state").getAsString()) {
                case "MISSING", "FAILED" -> {
                    // Download appears only when the item has links; otherwise Check takes the
                    // rightmost slot.
                    if (!item.getAsJsonArray("links").isEmpty()) {
                        buttons.add(new Button("下载 / Download", "download", id, x, y, WIDTH, BUTTON));
                        x -= WIDTH + 4;
                    }
                    buttons.add(new Button("检查 / Check", "check", id, x, y, WIDTH, BUTTON));
                    x -= WIDTH + 4;
                    buttons.add(new Button("跳过 / Skip", "skip", id, x, y, WIDTH, BUTTON));
                    // The manual pages sit on the second line, right to left in the queue's order.
                    int pageX = width - 8 - WIDTH;
                    for (JsonElement page : item.getAsJsonArray("manual")) {
                        JsonObject link = page.getAsJsonObject();
                        // Page buttons stop before crossing into the left half. At width 320 they
                        // start at 238, then 160, and 82 breaks the loop, so only two fit.
                        if (pageX < width / 2) break;
                        // The "open" button carries the page URL in its id; it sits BUTTON + 2
                        // pixels below the row's first line of buttons.
                        buttons.add(new Button(link.get("label").getAsString(), "open", link.get("url").getAsString(), pageX, y + BUTTON + 2, WIDTH, BUTTON));
                        pageX -= WIDTH + 4;
                    }
                }
                // Running items can only be skipped.
                case "CHECKING", "WORKING" -> buttons.add(new Button("跳过 / Skip", "skip", id, x, y, WIDTH, BUTTON));
                default -> { }
            }
        }
        // Footer buttons sit 8 pixels into the footer, one on each side of the centre, and are 4
        // pixels taller than the row buttons.
        int y = height - FOOTER + 8;
        buttons.add(new Button("跳过全部 / Skip all", "skip-all", "", width / 2 - WIDTH - 4, y, WIDTH, BUTTON + 4));
        buttons.add(new Button("继续 / Continue", "continue", "", width / 2 + 4, y, WIDTH, BUTTON + 4));
        return buttons;
    }

    private void press(Button button) {
        switch (button.action()) {
            // The id must be a well-formed URI, because URI.create throws otherwise.
            case "open" -> Util.m_137581_().m_137648_(URI.create(button.id()));
            // The result of proceed is ignored: when it refuses, the screen just stays open.
            case "continue" -> controller.proceed();
            case "skip-all" -> {
                // Skip-all works from the cached state: it skips every item that is not DONE or
                // SKIPPED, then tries to go on.
                for (JsonElement item : state.getAsJsonArray("items")) {
                    String now = item.getAsJsonObject().get("state").getAsString();
                    if (!now.equals("DONE") && !now.equals("SKIPPED")) controller.action("skip", item.getAsJsonObject().get("id").getAsString());
                }
                controller.proceed();
            }
            default -> controller.action(button.action(), button.id());
        }
        // Re-reading at once lets the next frame or click see the change without waiting for a
        // tick.
        state = read(controller.snapshot());
    }

    @Override public void m_86600_() { // tick
        // The snapshot is polled every tick, so progress made elsewhere shows up without any
        // input.
        state = read(controller.snapshot());
    }

    @Override public boolean m_6375_(double mouseX, double mouseY, int button) { // mouseClicked
        // Only the left mouse button acts.
        if (button != 0) return false;
        // The first button that contains the point wins, and the click is consumed.
        for (Button target : buttons(state, f_96543_, f_96544_, scroll))
            if (target.contains(mouseX, mouseY)) {
                press(target);
                return true;
            }
        return false;
    }

    @Override public boolean m_6050_(double mouseX, double mouseY, double delta) { // mouseScrolled
        int rows = state.getAsJsonArray("items").size();
        // With a height of 240, visible = (240 - 30 - 28) / 44 = 4 rows. Values below 1 are raised
        // to 1.
        int visible = Math.max(1, (f_96544_ - FOOTER - TOP) / ROW);
        // Scrolling moves one ROW per event whatever the delta size; a negative delta (downwards)
        // adds ROW. With 6 rows and 4 visible, scroll is held between 0 and 88.
        scroll = Math.max(0, Math.min(Math.max(0, rows - visible) * ROW, scroll - (int) Math.signum(delta) * ROW));
        return true;
    }

    /** Enter continues when it can; the gate is never closed some other way. */
    @Override public boolean m_7933_(int key, int scanCode, int modifiers) { // keyPressed
        // 257 and 335 are the GLFW codes for Enter and keypad Enter.
        if (key == 257 || key == 335) {
            controller.proceed();
            return true;
        }
        // Other keys get the default handling, but Escape still cannot close the screen because
        // shouldCloseOnEsc returns false.
        return super.m_7933_(key, scanCode, modifiers);
    }

    @Override public boolean m_6913_() { return false; } // shouldCloseOnEsc

    @Override public boolean m_7043_() { return false; } // isPauseScreen

    @Override public void m_7400_(List<Path> paths) { // onFilesDrop
        // Each dropped path goes to the controller as a "drop" action, with the path text as the
        // id.
        for (Path path : paths) controller.action("drop", path.toString());
    }

    @Override public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) { // render
        // The background is drawn first, then the title is centred 10 pixels from the top.
        m_280273_(graphics);
        graphics.m_280653_(f_96547_, f_96539_, f_96543_ / 2, 10, 0xFFFFFF);
        JsonArray items = state.getAsJsonArray("items");
        for (int index = 0; index < items.size(); index++) {
            JsonObject item = items.get(index).getAsJsonObject();
            int y = TOP + index * ROW - scroll;
            // This visibility test is the same as the one in buttons, so text and buttons stay in
            // line.
            if (y < TOP || y + ROW > f_96544_ - FOOTER) continue;
            String now = item.get("state").getAsString();
            int color = switch (now) { case "DONE" -> 0x55FF55; case "FAILED" -> 0xFF5555; case "SKIPPED" -> 0x888888; default -> 0xFFFFFF; };
            graphics.m_280056_(f_96547_, item.get("name").getAsString(), 8, y, color, true);
            // Only the first line of detail is shown, with the status text added after a dot.
            String line = item.get("detail").getAsString().lines().findFirst().orElse("") + " · " + status(item);
            graphics.m_280056_(f_96547_, line, 8, y + 11, 0xAAAAAA, false);
            // The third line shows the first line of the message; if there is none, it falls back
            // to the note and then, for MISSING items, to the target.
            String message = item.get("message").getAsString().lines().findFirst().orElse("");
            if (!message.isEmpty()) graphics.m_280056_(f_96547_, message, 8, y + 22, 0xFF8888, false);
            else if (item.has("note")) graphics.m_280056_(f_96547_, item.get("note").getAsString(), 8, y + 22, 0x888888, false);
            // Where a file placed by hand is looked for, while the item still waits for one.
            else if (now.equals("MISSING")) graphics.m_280056_(f_96547_, "→ " + item.get("target").getAsString(), 8, y + 22, 0x888888, false);
        }
        String notice = state.get("notice").getAsString();
        // The notice is centred 10 pixels above the footer.
        if (!notice.isEmpty()) graphics.m_280137_(f_96547_, notice, f_96543_ / 2, f_96544_ - FOOTER - 10, 0xFFFF55);
        for (Button button : buttons(state, f_96543_, f_96544_, scroll)) {
            // Continue is only drawn greyed out while ready is false. A click still calls proceed,
            // which decides.
            boolean disabled = button.action().equals("continue") && !state.get("ready").getAsBoolean();
            boolean hovered = button.contains(mouseX, mouseY);
            // A disabled button gets no hover highlight.
            graphics.m_280509_(button.x(), button.y(), button.x() + button.width(), button.y() + button.height(), hovered && !disabled ? 0xFF505080 : 0xFF303030);
            // The label is centred vertically, taking text as 8 pixels high: (14 - 8) / 2 = 3 for
            // a row button.
            graphics.m_280137_(f_96547_, button.label(), button.x() + button.width() / 2, button.y() + (button.height() - 8) / 2, disabled ? 0x777777 : 0xFFFFFF);
        }
        // The base class draws last, so anything it renders appears on top of this screen's
        // drawing.
        super.m_88315_(graphics, mouseX, mouseY, partialTick);
    }

    /** The state in words, with the progress of a running download. */
    static String status(JsonObject item) {
        return switch (item.get("state").getAsString()) {
            case "CHECKING" -> "检查中 / Checking";
            case "MISSING" -> "缺失 / Missing";
            case "WORKING" -> {
                long done = item.get("done").getAsLong(), total = item.get("total").getAsLong();
                // With total 2048 and done 512 this shows " 25%". With total 0 and done 3072 it
                // shows " 3 KiB". With both at 0 it adds nothing.
                yield "处理中 / Working" + (total > 0 ? " " + done * 100 / total + "%" : done > 0 ? " " + done / 1024 + " KiB" : "");
            }
            case "DONE" -> "完成 / Done";
            case "FAILED" -> "失败 / Failed";
            case "SKIPPED" -> "已跳过 / Skipped";
            // An unknown state is shown as its raw name.
            default -> item.get("state").getAsString();
        };
    }
}
