// Stand-in for Forge's TextComponentMessageFormatHandler (host): lets a translation without % placeholders use MessageFormat's {0} ones.
package net.minecraftforge.internal;

import java.text.MessageFormat;
import java.util.Arrays;
import java.util.function.Consumer;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;

public class TextComponentMessageFormatHandler {
    private TextComponentMessageFormatHandler() {}

    /**
     * A template holding a { is formatted with MessageFormat (component arguments as their text) and handed on
     * whole; the result is the template's length, where its unhandled tail would start. A template without
     * braces, or one MessageFormat rejects, is left alone: 0.
     */
    public static int handle(TranslatableContents parent, Consumer<FormattedText> addChild, Object[] formatArgs, String format) {
        if (format.indexOf('{') < 0) return 0;
        try {
            Object[] shown = Arrays.stream(formatArgs).map(arg -> arg instanceof Component component ? component.getString() : arg).toArray();
            addChild.accept(FormattedText.m_130762_(new MessageFormat(format).format(shown), Style.f_131099_));
            return format.length();
        } catch (IllegalArgumentException rejected) {
            return 0;
        }
    }
}
