/*
 * Turns the SNBT text of a research stack into a CompoundTag through TagParser, and rethrows a
 * parse failure as an IllegalArgumentException that quotes the text and keeps the cause.
 */
package vellenix.research;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.TagParser;

/** The NBT of a research icon or trigger stack, written as SNBT text as TC4 data wrote it. */
public final class LegacyStackNbt {
    private LegacyStackNbt() {}

    public static CompoundTag read(String text) {
        try {
            return TagParser.m_129359_(text);
        } catch (CommandSyntaxException e) {
            throw new IllegalArgumentException("Invalid research stack NBT: " + text, e);
        }
    }
}
