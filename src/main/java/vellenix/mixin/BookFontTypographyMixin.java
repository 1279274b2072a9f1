/*
 * Sends Font's measuring, wrapping and drawing through book normalization while BookTypography
 * reports active. This keeps widths, line breaks and drawn glyphs in agreement over the same
 * transformed text. Component inputs are swapped at the method head. String inputs are normalized
 * for the current locale and diverted only when the result differs, which leaves unchanged strings
 * on the original path. When inactive, every hook passes its input through or returns without
 * acting.
 */
package vellenix.mixin;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

import org.joml.Matrix4f;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

import vellenix.client.BookLineWrapping;
import vellenix.client.BookTypography;

@Mixin(value = Font.class, remap = false)
public abstract class BookFontTypographyMixin {
    /**
     * Two method selectors are listed, and require = 1 makes loading fail unless at least one of
     * them is injected.
     */
    @ModifyVariable(method = {
        "width(Lnet/minecraft/network/chat/FormattedText;)I",
        "m_92852_"
    }, at = @At("HEAD"), argsOnly = true, require = 1)
    private FormattedText tc4$bookWidthText(FormattedText text) {
        return BookTypography.active() ? BookTypography.normalizeForBook(text) : text;
    }

    @Inject(method = {
        "split(Lnet/minecraft/network/chat/FormattedText;I)Ljava/util/List;",
        "m_92923_"
    }, at = @At("HEAD"), cancellable = true, require = 1)
    private void tc4$bookSplit(FormattedText text, int maxWidth,
            CallbackInfoReturnable<List<FormattedCharSequence>> callback) {
        // A null text is left to the original method rather than normalized.
        if (text == null || !BookTypography.active()) {
            return;
        }
        Font font = (Font)(Object)this;
        Component normalized = BookTypography.normalizeForBook(text);
        // The wrapped lines from BookLineWrapping are passed through the current Language and
        // returned, so the original split never runs while active.
        var lines = Language.m_128107_().m_128112_(BookLineWrapping.split(font.m_92865_(), normalized, maxWidth));
        callback.setReturnValue(lines);
    }

    @Inject(method = {"width(Ljava/lang/String;)I", "m_92895_"}, at = @At("HEAD"), cancellable = true)
    private void tc4$bookWidth(String text, CallbackInfoReturnable<Integer> callback) {
        if (text != null && BookTypography.active()) {
            Component normalized = BookTypography.normalizeResolvedString(text, BookTypography.locale());
            // When normalization changes nothing, the original width runs on the raw string and no
            // component is measured.
            if (!normalized.getString().equals(text)) {
                // This component width call also passes through tc4$bookWidthText, so the
                // normalized component goes through normalizeForBook there.
                callback.setReturnValue(((Font)(Object)this).m_92852_(normalized));
            }
        }
    }

    @ModifyVariable(method = {
        "drawInBatch(Lnet/minecraft/network/chat/Component;FFIZLorg/joml/Matrix4f;Lnet/minecraft/client/renderer/MultiBufferSource;Lnet/minecraft/client/gui/Font$DisplayMode;II)I",
        "m_272077_"
    }, at = @At("HEAD"), argsOnly = true)
    private Component tc4$bookComponent(Component text) {
        // Swapping the argument at the head means the whole original draw runs on the normalized
        // component.
        return BookTypography.active() ? BookTypography.normalizeForBook(text) : text;
    }

    @Inject(method = {
        "drawInBatch(Ljava/lang/String;FFIZLorg/joml/Matrix4f;Lnet/minecraft/client/renderer/MultiBufferSource;Lnet/minecraft/client/gui/Font$DisplayMode;IIZ)I",
        "m_272078_"
    }, at = @At("HEAD"), cancellable = true)
    private void tc4$bookString(String text, float x, float y, int color, boolean shadow, Matrix4f pose,
                                MultiBufferSource source, Font.DisplayMode mode, int background, int light,
                                boolean bidi, CallbackInfoReturnable<Integer> callback) {
        if (text != null && BookTypography.active()) {
            Component normalized = BookTypography.normalizeResolvedString(text, BookTypography.locale());
            // Only differing text is redirected. The bidi argument is dropped here because the
            // sequence-based draw call used takes no such argument.
            if (!normalized.getString().equals(text)) {
                callback.setReturnValue(((Font)(Object)this).m_272191_(
                        normalized.m_7532_(), x, y, color, shadow, pose, source, mode, background, light));
            }
        }
    }
}
