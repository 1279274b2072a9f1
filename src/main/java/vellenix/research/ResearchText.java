/*
 * Splits research page text into plain text, line breaks, dividers and pictures for display, and
 * rewrites picture textures inside the text for remapping. Both walk the same MARKUP pattern and
 * share the private picture parser, so a body that does not parse as a picture is left as text by
 * both.
 */
package vellenix.research;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TC4's research page markup inside lang values: "<BR>" breaks a line, "<LINE>" draws a divider and
 * "<IMG>texture:u:v:width:height:scale</IMG>" shows part of a texture (the texture id has a colon of
 * its own, so the numbers are the last five fields).
 */
public final class ResearchText {
    private ResearchText() {}

    /**
     * Matches run left to right without overlap; the reluctant group stops at the first closing
     * tag, so two pictures in one string stay apart. Only the exact upper-case tags match.
     */
    private static final Pattern MARKUP = Pattern.compile("<BR>|<LINE>|<IMG>(.*?)</IMG>");

    public sealed interface Part permits Text, Break, Divider, Picture {}
    public record Text(String value) implements Part {}
    public record Break() implements Part {}
    public record Divider() implements Part {}
    public record Picture(String texture, int u, int v, int width, int height, float scale) implements Part {}

    /** Text between the markup is kept as it is, formatting codes included; a malformed picture stays text. */
    public static List<Part> parseForDisplay(String source) {
        List<Part> parts = new ArrayList<>();
        Matcher matcher = MARKUP.matcher(source);
        int at = 0;
        while (matcher.find()) {
            Part part = switch (matcher.group()) {
                case "<BR>" -> new Break();
                case "<LINE>" -> new Divider();
                default -> picture(matcher.group(1));
            };
            // A malformed picture gives null and is skipped without moving at, so its tag ends up
            // inside the next Text part together with the text around it.
            if (part == null) continue;
            // No empty Text is added at the start or between two adjacent markups.
            if (matcher.start() > at) parts.add(new Text(source.substring(at, matcher.start())));
            parts.add(part);
            at = matcher.end();
        }
        if (at < source.length()) parts.add(new Text(source.substring(at)));
        return List.copyOf(parts);
    }

    /** Rewrites the texture of each picture found in the map (old id to new id); everything else is kept. */
    public static String remapPictures(String source, Map<String, String> pictures) {
        Matcher matcher = MARKUP.matcher(source);
        StringBuilder result = new StringBuilder();
        while (matcher.find()) {
            String replacement = matcher.group();
            // group(1) is null for <BR> and <LINE>, which are written back unchanged.
            Picture picture = matcher.group(1) == null ? null : picture(matcher.group(1));
            if (picture != null && pictures.containsKey(picture.texture())) {
                String body = matcher.group(1);
                // Only the leading texture id is swapped; the rest of the body, with its five
                // fields and any spaces, is kept as written. Because picture rejoins the id from
                // the first fields with colons, its length is exactly that prefix of body:
                // "a:b:1:2:3:4:1.0" with a:b mapped to c:d becomes "c:d:1:2:3:4:1.0".
                replacement = "<IMG>" + pictures.get(picture.texture()) + body.substring(picture.texture().length()) + "</IMG>";
            }
            // Quoting keeps a $ or backslash in a texture id from being read as a group reference.
            matcher.appendReplacement(result, Matcher.quoteReplacement(replacement));
        }
        matcher.appendTail(result);
        return result.toString();
    }

    private static Picture picture(String body) {
        // "mod:page.png:0:8:16:16:0.5" splits into 7 fields; numbers is 2, so the id is fields 0
        // and 1 rejoined, then u 0, v 8, width 16, height 16, scale 0.5. Fewer than six fields
        // leaves no room for an id.
        String[] fields = body.split(":");
        if (fields.length < 6) return null;
        // numbers is the count of leading fields that form the texture id, not a count of numbers.
        int numbers = fields.length - 5;
        try {
            return new Picture(String.join(":", java.util.Arrays.copyOfRange(fields, 0, numbers)),
                    Integer.parseInt(fields[numbers].trim()), Integer.parseInt(fields[numbers + 1].trim()),
                    Integer.parseInt(fields[numbers + 2].trim()), Integer.parseInt(fields[numbers + 3].trim()),
                    Float.parseFloat(fields[numbers + 4].trim()));
        } catch (NumberFormatException e) {
            // Any number field that fails to parse, a blank one included, makes the whole body not
            // a picture.
            return null;
        }
    }
}
