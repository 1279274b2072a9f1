/*
 * Turns book text into components retypeset by ChineseBookTypography for locales its chinese check
 * accepts, and passes other locales through. normalize patches translatable parts, flattens the
 * text into styled glyphs, marks ranges that need special handling, runs the plain text through
 * ChineseBookTypography.normalize, then rebuilds styled segments from the returned origin indices
 * and puts anchor glyphs back. Results are cached by glyph list, and the cache is cleared when the
 * Language instance, locale or BookTextResources generation changes. normalizeTree rebuilds only
 * the subtrees that hold external translatable keys. A per-thread inBook counter gates active.
 */
package vellenix.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.util.StringDecomposer;
import net.minecraftforge.internal.TextComponentMessageFormatHandler;

import vellenix.research.ChineseBookTypography;
import vellenix.resources.ExternalChineseLocalization;

import thaumcraft.api.client.ResearchPresentationClient;

public final class BookTypography {
  /**
   * A list of these is the cache key; record equality compares each char and style.
   */
  private record Glyph(char value, Style style) {}
  private record Marker(int offset, Component component) {}

  /**
   * Nesting depth of inBook calls on the current thread.
   */
  private static final ThreadLocal<Integer> scope = ThreadLocal.withInitial(() -> 0);
  private static Language language;
  private static String selected = "";
  private static long generation = -1;
  /**
   * Access-ordered LinkedHashMap, so after the 256th entry the least recently read or written
   * entry is evicted.
   */
  private static final Map<List<Glyph>, Component> cache =
      new LinkedHashMap<>(128, .75f, true) {
        @Override
        protected boolean removeEldestEntry(Map.Entry<List<Glyph>, Component> eldest) {
          return size() > 256;
        }
      };

  private BookTypography() {}

  public static String locale() {
    var mc = Minecraft.m_91087_();
    // Empty string when Minecraft.m_91087_() or its m_91102_() is null.
    return mc == null || mc.m_91102_() == null ? "" : mc.m_91102_().m_264236_();
  }

  public static boolean active() {
    // True only while this thread is inside at least one inBook call and the locale passes the
    // chinese check.
    return scope.get() > 0 && ChineseBookTypography.chinese(locale());
  }

  /** Reentrant; each thread owns its counter. */
  public static <T> T inBook(Supplier<T> action) {
    scope.set(scope.get() + 1);
    try {
      return action.get();
    } finally {
      // Runs in finally, so the depth drops even when the action throws.
      scope.set(scope.get() - 1);
    }
  }

  public static void inBook(Runnable action) {
    inBook(() -> {
      action.run();
      return null;
    });
  }

  public static String patch(String key, String value) {
    String loc = locale();
    // Only external keys change: BookTextResources rules run first, then
    // ResearchPresentationClient.text gets the result.
    if (!ExternalChineseLocalization.isExternal(loc, key)) return value;
    return ResearchPresentationClient.text(
        loc, key, BookTextResources.patchExternal(loc, key, value));
  }

  public static Component text(String source) {
    return normalize(Component.m_237113_(source));
  }

  public static Component normalize(FormattedText source) {
    return normalize(source, locale());
  }

  public static Component normalizeForBook(FormattedText source) {
    return normalizeForBook(source, locale());
  }

  public static Component normalizeForBook(FormattedText source, String locale) {
    if (!ChineseBookTypography.chinese(locale))
      return source instanceof Component component ? component : literal(source);
    if (source instanceof Component component)
      return normalizeTree(component, locale, Style.f_131099_);
    return literal(source);
  }

  /** Normalizes the string only when a resolved patch exists for it. */
  public static Component normalizeResolvedString(String text, String locale) {
    // Null and empty text give an empty or plain literal without typesetting.
    if (!ChineseBookTypography.chinese(locale) || text == null || text.isEmpty())
      return Component.m_237113_(text == null ? "" : text);
    // Only strings that some rule actually changed get the full normalize pass; all others stay
    // plain literals.
    if (BookTextResources.hasResolvedDiff(locale, text))
      return normalize(Component.m_237113_(text), locale);
    return Component.m_237113_(text);
  }

  /**
   * Returns the very same source when nothing below it changed, and callers detect change by
   * reference (arguments and siblings compare with !=).
   */
  private static Component normalizeTree(Component source, String locale, Style inherited) {
  // The style derived from the node's own and inherited style is handed down to arguments and
  // children.
  Style effective = source.m_7383_().m_131146_(inherited);
  if (source.m_214077_() instanceof TranslatableContents tr) {
    // An external key is normalized as one unit: its own contents, without siblings, go through
    // normalize and get the source style back, then each child is appended after its own recursive
    // pass.
    if (ExternalChineseLocalization.isExternal(locale, tr.m_237508_())) {
      MutableComponent own =
          MutableComponent.m_237204_(tr).m_130948_(source.m_7383_());
      MutableComponent result = normalize(own, locale).m_6881_().m_6270_(source.m_7383_());
      for (Component child : source.m_7360_())
        result.m_7220_(normalizeTree(child, locale, effective));
      return result;
    }
    Object[] args = tr.m_237523_();
    boolean changed = false;
    // The argument array is cloned only on the first changed argument, so the original contents
    // never see writes.
    Object[] nextArgs = args;
    for (int i = 0; i < args.length; i++) {
      Object o = args[i];
      if (o instanceof Component c) {
        Component normalizedArg = normalizeTree(c, locale, effective);
        if (normalizedArg != c) {
          if (!changed) {
            nextArgs = args.clone();
            changed = true;
          }
          nextArgs[i] = normalizedArg;
        }
      }
    }
    List<Component> siblings = source.m_7360_();
    List<Component> nextSiblings = null;
    for (int i = 0; i < siblings.size(); i++) {
      Component child = siblings.get(i);
      Component normalizedChild = normalizeTree(child, locale, effective);
      // Copy on write: with siblings [a, b, c] where only b changes, nextSiblings starts as [a]
      // and then gets b' and c.
      if (normalizedChild != child && nextSiblings == null)
        nextSiblings = new ArrayList<>(siblings.subList(0, i));
      if (nextSiblings != null) nextSiblings.add(normalizedChild);
    }
    // With no changed argument or child, the original node is returned.
    if (!changed && nextSiblings == null) return source;
    // The rebuilt node keeps the key and fallback, takes the new arguments and restores the source
    // style.
    MutableComponent out =
        MutableComponent.m_237204_(
            new TranslatableContents(tr.m_237508_(), tr.m_264577_(), nextArgs));
    out.m_6270_(source.m_7383_());
    for (Component child : nextSiblings != null ? nextSiblings : siblings) out.m_7220_(child);
    return out;
  }
  // Non-translatable nodes use the same copy-on-write scan and reuse the original contents object.
  List<Component> siblings = source.m_7360_();
  List<Component> nextSiblings = null;
  for (int i = 0; i < siblings.size(); i++) {
    Component child = siblings.get(i);
    Component normalizedChild = normalizeTree(child, locale, effective);
    if (normalizedChild != child && nextSiblings == null)
      nextSiblings = new ArrayList<>(siblings.subList(0, i));
    if (nextSiblings != null) nextSiblings.add(normalizedChild);
  }
  if (nextSiblings == null) return source;
  MutableComponent out = MutableComponent.m_237204_(source.m_214077_());
  out.m_6270_(source.m_7383_());
  for (Component child : nextSiblings) out.m_7220_(child);
  return out;
}

  public static Component normalize(FormattedText source, String locale) {
    if (!ChineseBookTypography.chinese(locale))
      return source instanceof Component component ? component : literal(source);
    // Any change of Language instance, locale or rule generation makes cached components stale.
    if (language != Language.m_128107_()
        || !selected.equals(locale)
        || generation != BookTextResources.generation()) {
      cache.clear();
      language = Language.m_128107_();
      selected = locale;
      generation = BookTextResources.generation();
    }
    var glyphs = new ArrayList<Glyph>();
    // Only Component input gets patchComponents; other FormattedText is visited as given.
    var patched =
        source instanceof Component component ? patchComponents(component, locale) : source;
    patched.m_7451_(
        (style, value) -> {
          // Segments carrying the book_correction insertion skip resolved patching so their text
          // stays exact.
          String text =
              "thaumcraft:book_correction".equals(style.m_131189_())
                  ? value
                  : BookTextResources.patchResolved(locale, value);
          StringDecomposer.m_14346_(
              text,
              style,
              (offset, s, code) -> {
                // Code points are split back into UTF-16 chars, so a surrogate pair becomes two
                // glyphs with the same style.
                for (char ch : Character.toChars(code))
                  glyphs.add(new Glyph(ch, s));
                return true;
              });
          return Optional.empty();
        },
        Style.f_131099_);
    // An immutable copy serves as the key, so the list filled here cannot change a stored key.
    List<Glyph> key = List.copyOf(glyphs);
    Component cached = cache.get(key);
    if (cached != null) return cached;
    var plain = new StringBuilder();
    var styles = new ArrayList<Style>();
    var markers = new ArrayList<Marker>();
    for (Glyph glyph : glyphs) {
      String insertion = glyph.style().m_131189_();
      // Anchor glyphs leave the plain text; each remembers the plain index it preceded, so it can
      // go back right before that character.
      if (insertion != null && insertion.startsWith("thaumcraft:book_anchor/")) {
        markers.add(
            new Marker(
                plain.length(),
                Component.m_237113_(String.valueOf(glyph.value())).m_130948_(glyph.style())));
        continue;
      }
      plain.append(glyph.value());
      styles.add(glyph.style());
    }
    // Each branch below records a range and then sets i to end - 1, so the loop increment resumes
    // at end.
    var ranges = new ArrayList<ChineseBookTypography.Range>();
    for (int i = 0; i < plain.length(); i++) {
      Style style = styles.get(i);
      String insertion = style.m_131189_();
      if ("thaumcraft:book_correction".equals(insertion)) {
        int end = i + 1;
        while (end < plain.length()
            && "thaumcraft:book_correction".equals(styles.get(end).m_131189_()))
          end++;
        ranges.add(new ChineseBookTypography.Range(i, end, '\0', '\0'));
        i = end - 1;
      } else if (insertion != null && insertion.startsWith("thaumcraft:aspect_icon/")) {
        int end = i + 1;
        var click = style.m_131182_();
        while (end < plain.length()
            && Character.isLetter(plain.charAt(end))
            && Objects.equals(click, styles.get(end).m_131182_())) end++;
        ranges.add(new ChineseBookTypography.Range(i, end, 'A', 'A'));
        i = end - 1;
      } else if (plain.charAt(i) == '?'
          && i + 2 < plain.length()
          && plain.charAt(i + 1) == '?'
          && plain.charAt(i + 2) == '?'
          && style.m_131182_() != null
          && style.m_131182_().m_130623_().startsWith("thaumcraft:book/research/")
          && i + 2 < styles.size()
          && Objects.equals(style.m_131182_(), styles.get(i + 1).m_131182_())
          && Objects.equals(style.m_131182_(), styles.get(i + 2).m_131182_())) {
        ranges.add(new ChineseBookTypography.Range(i, i + 3, '\0', '\0'));
        i += 2;
      } else if ((plain.charAt(i) == ' ' || plain.charAt(i) == '\t')
          && (style.m_131171_()
              || i > 0
                  && ",.!?;:\uff0c\u3002\uff01\uff1f\uff1b\uff1a".indexOf(plain.charAt(i - 1)) < 0
                  && (styles.get(i - 1).m_131171_()
                      || styles.get(i - 1).m_131135_() != null
                          && styles.get(i - 1).m_131135_().m_131265_() == 0xaa00aa))) {
        int end = i + 1;
        while (end < plain.length() && (plain.charAt(end) == ' ' || plain.charAt(end) == '\t'))
          end++;
        ranges.add(new ChineseBookTypography.Range(i, end, '\0', '\0'));
        i = end - 1;
      }
    }
    // The longest-first protected phrases from BookTextResources go along with the ranges.
    ChineseBookTypography.Result result =
        ChineseBookTypography.normalize(
            plain.toString(), locale, BookTextResources.protect(locale), ranges);
    MutableComponent output = Component.m_237119_();
    StringBuilder buffer = new StringBuilder();
    Style current = Style.f_131099_;
    int marker = 0;
    // origins maps each output char to its plain index; a negative origin gets the empty style. A
    // new segment starts on a style change or when a marker is due, and buffered text is flushed
    // before the markers. Example: plain "ab", marker at offset 1, origins [0, 1] gives "a",
    // marker, "b".
    for (int i = 0; i < result.text().length(); i++) {
      int origin = result.origins()[i];
      Style style = origin < 0 ? Style.f_131099_ : styles.get(origin);
      if (!current.equals(style)
          || origin >= 0 && marker < markers.size() && markers.get(marker).offset() <= origin) {
        if (!buffer.isEmpty()) {
          output.m_7220_(Component.m_237113_(buffer.toString()).m_130948_(current));
          buffer.setLength(0);
        }
        while (origin >= 0
            && marker < markers.size()
            && markers.get(marker).offset() <= origin)
          output.m_7220_(markers.get(marker++).component());
        current = style;
      }
      buffer.append(result.text().charAt(i));
    }
    if (!buffer.isEmpty()) output.m_7220_(Component.m_237113_(buffer.toString()).m_130948_(current));
    while (marker < markers.size()) output.m_7220_(markers.get(marker++).component());
    // A cache hit returns this same instance to later callers.
    cache.put(key, output);
    return output;
  }

  /**
   * Each styled segment becomes its own literal sibling, so styles survive while the tree shape is
   * lost.
   */
  private static Component literal(FormattedText source) {
    MutableComponent out = Component.m_237119_();
    source.m_7451_((style, text) -> {
      out.m_7220_(Component.m_237113_(text).m_130948_(style));
      return Optional.empty();
    }, Style.f_131099_);
    return out;
  }

  /**
   * Always builds a new tree. Arguments and children are patched first; a translatable node whose
   * resolved text (with fallback) rules change is rendered through format instead of staying
   * translatable.
   */
  private static Component patchComponents(Component source, String locale) {
    MutableComponent out;
    if (source.m_214077_() instanceof TranslatableContents tr) {
      Object[] args = tr.m_237523_().clone();
      for (int i = 0; i < args.length; i++)
        if (args[i] instanceof Component component)
          args[i] = patchComponents(component, locale);
      String before =
          tr.m_264577_() == null
              ? Language.m_128107_().m_6834_(tr.m_237508_())
              : Language.m_128107_().m_118919_(tr.m_237508_(), tr.m_264577_());
      String after = BookTextResources.patch(locale, tr.m_237508_(), before);
      out =
          before.equals(after)
              ? MutableComponent.m_237204_(
                  new TranslatableContents(tr.m_237508_(), tr.m_264577_(), args))
              : format(tr, after, args);
    } else out = MutableComponent.m_237204_(source.m_214077_());
    out.m_6270_(source.m_7383_());
    for (Component child : source.m_7360_()) out.m_7220_(patchComponents(child, locale));
    return out;
  }

  /**
   * Matches %s-style specifiers with an optional n$ position, %%, or a lone % at the end of the
   * template.
   */
  private static final Pattern ARGUMENT =
      Pattern.compile("%(?:(\\d+)\\$)?([A-Za-z%]|$)");

  /**
   * Example: "%s of %2$s" with args [A, B] gives A, " of ", B, since the unnumbered %s takes next
   * (0) and %2$s takes index 1.
   */
  private static MutableComponent format(TranslatableContents tr, String template, Object[] args) {
    MutableComponent out = Component.m_237119_();
    var matcher = ARGUMENT.matcher(template);
    int next = 0, cursor = 0;
    try {
      while (matcher.find()) {
        String literal = template.substring(cursor, matcher.start());
        // A % left in literal text means an unmatched specifier, such as % followed by a digit
        // without $, so the template is rejected.
        if (literal.indexOf('%') >= 0) throw new IllegalArgumentException();
        out.m_130946_(literal);
        if (matcher.group().equals("%%")) out.m_130946_("%");
        else {
          // Only s is supported; any other letter, and a lone trailing %, fall back to the raw
          // template.
          if (!matcher.group(2).equals("s")) throw new IllegalArgumentException();
          // %0$s gives index -1 and an out-of-range argument access; an oversized number makes
          // parseInt throw NumberFormatException, an IllegalArgumentException. Both end in the
          // fallback.
          int index = matcher.group(1) == null ? next++ : Integer.parseInt(matcher.group(1)) - 1;
          Object arg = args[index];
          out.m_7220_(arg instanceof Component c ? c : Component.m_237113_(String.valueOf(arg)));
        }
        cursor = matcher.end();
      }
      // Every match is at least one char long, so cursor is 0 only when nothing matched; the
      // handler then emits the parts and returns the index where tail copying starts.
      if (cursor == 0) cursor = TextComponentMessageFormatHandler.handle(tr, part -> out.m_7220_(literal(part)), args, template);
      String tail = template.substring(cursor);
      if (tail.indexOf('%') >= 0) throw new IllegalArgumentException();
      out.m_130946_(tail);
      return out;
    } catch (IllegalArgumentException | IndexOutOfBoundsException error) {
      // On any format failure the whole patched template is shown as plain text.
      return Component.m_237113_(template);
    }
  }
}
