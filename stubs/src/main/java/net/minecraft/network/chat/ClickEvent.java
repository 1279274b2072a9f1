// Stand-in for Minecraft's ClickEvent (host): what clicking a piece of text does, an action and its value.
package net.minecraft.network.chat;

import java.util.Locale;
import java.util.Objects;

public class ClickEvent {
    public enum Action {
        OPEN_URL, OPEN_FILE, RUN_COMMAND, SUGGEST_COMMAND, CHANGE_PAGE, COPY_TO_CLIPBOARD;

        /** Host side: the name in text JSON, e.g. change_page. */
        public String serializedName() { return name().toLowerCase(Locale.ROOT); }

        /** Host side: null for an unknown name. */
        public static Action byName(String name) {
            for (Action action : values()) if (action.serializedName().equals(name)) return action;
            return null;
        }
    }

    private final Action action;
    private final String value;

    public ClickEvent(Action action, String value) {
        this.action = action;
        this.value = value;
    }

    public Action m_130622_() { return action; } // getAction
    public String m_130623_() { return value; } // getValue

    @Override public boolean equals(Object other) {
        return other instanceof ClickEvent event && event.action == action && Objects.equals(event.value, value);
    }

    @Override public int hashCode() { return 31 * action.hashCode() + Objects.hashCode(value); }
    @Override public String toString() { return "ClickEvent{action=" + action + ", value='" + value + "'}"; }
}
