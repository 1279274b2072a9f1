// Stand-in for Minecraft's HoverEvent (host): what hovering a piece of text shows, an action and its typed value.
package net.minecraft.network.chat;

import java.util.Objects;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.item.ItemStack;

public class HoverEvent {
    public static final class Action<T> {
        public static final Action<Component> f_130831_ = new Action<>("show_text"); // SHOW_TEXT
        public static final Action<ItemStackInfo> f_130832_ = new Action<>("show_item"); // SHOW_ITEM

        private final String name;

        private Action(String name) { this.name = name; }

        /** Host side: the name in text JSON. */
        public String serializedName() { return name; }

        /** Host side: null for an unknown name. */
        public static Action<?> byName(String name) {
            return f_130831_.name.equals(name) ? f_130831_ : f_130832_.name.equals(name) ? f_130832_ : null;
        }

        @Override public String toString() { return "<action " + name + ">"; }
    }

    /** The item a show_item hover shows: item, count and tag, kept apart from the stack given. */
    public static class ItemStackInfo {
        private final ItemStack stack;

        public ItemStackInfo(ItemStack stack) { this.stack = stack.m_41777_(); }

        /** Host side: a copy of the stack shown. */
        public ItemStack stack() { return stack.m_41777_(); }

        @Override public boolean equals(Object other) {
            return other instanceof ItemStackInfo info && info.stack.m_41720_() == stack.m_41720_()
                    && info.stack.m_41613_() == stack.m_41613_() && Objects.equals(info.stack.m_41783_(), stack.m_41783_());
        }

        @Override public int hashCode() {
            CompoundTag tag = stack.m_41783_();
            return Objects.hash(stack.m_41720_(), stack.m_41613_(), tag);
        }
    }

    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    public Action<?> m_130820_() { return action; } // getAction

    /** getValue: the value when the event has that action, null otherwise. */
    @SuppressWarnings("unchecked")
    public <T> T m_130823_(Action<T> wanted) { return action == wanted ? (T) value : null; }

    @Override public boolean equals(Object other) {
        return other instanceof HoverEvent event && event.action == action && Objects.equals(event.value, value);
    }

    @Override public int hashCode() { return 31 * action.hashCode() + Objects.hashCode(value); }
    @Override public String toString() { return "HoverEvent{action=" + action + ", value='" + value + "'}"; }
}
