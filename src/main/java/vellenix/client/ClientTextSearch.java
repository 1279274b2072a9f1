/*
 * Decides whether the book's search box query occurs in a piece of text, with both sides brought
 * to one normal form first so that look-alike characters compare equal.
 */
package vellenix.client;

import java.text.Normalizer;
import java.util.Locale;

import net.minecraft.ChatFormatting;

/** Text matching for the book's search box. */
public final class ClientTextSearch {
    private ClientTextSearch() {}

    /**
     * Whether the text, as shown, contains the query. Formatting codes are dropped and both sides
     * are compared in compatibility form, so full-width letters match their ASCII forms. The query
     * comes in lower case already.
     */
    public static boolean contains(String text, String lowerQuery) {
        // An empty query matches every text, the empty one included, and skips the normalising
        // work.
        if (lowerQuery.isEmpty()) return true;
        // The query is normalised again, so a query holding full-width characters still meets text
        // written in ASCII.
        return normalize(ChatFormatting.m_126649_(text)).contains(normalize(lowerQuery));
    }

    private static String normalize(String text) {
        // Lower-casing comes after NFKC because compatibility mapping can yield capitals;
        // full-width 'Ａ' becomes 'A' and then 'a'.
        return Normalizer.normalize(text, Normalizer.Form.NFKC).toLowerCase(Locale.ROOT);
    }
}
