/*
 * Turns a list of download page addresses into labelled links the player can open by hand. It
 * drops repeated addresses and anything that is not an http or https page with a host, and names
 * each link after its site. Pages on the two mirror hosts go first or last depending on the
 * chinese flag, and every other page keeps its relative order.
 */
package vellenix.download;

import java.net.URI;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/** A page the player can open to fetch a file by hand, labelled by its site. */
public record ManualLink(String label, URI uri) {
    /** The mirrors the downloader itself uses that are reachable from mainland China. */
    private static final Set<String> CHINESE_HOSTS = Set.of("mod.mcimirror.top", "cdn.jsdelivr.net");

    /**
     * Keeps only web pages, once each, in the given order; for Chinese players the pages on
     * mainland-reachable mirrors move to the front, for everyone else to the back.
     */
    public static List<ManualLink> ordered(List<URI> pages, boolean chinese) {
        ArrayList<ManualLink> near = new ArrayList<>();
        ArrayList<ManualLink> far = new ArrayList<>();
        // The LinkedHashSet drops repeated URIs and keeps each at its first position, so the
        // output order follows the input order.
        for (URI page : new LinkedHashSet<>(pages)) {
            String scheme = page.getScheme() == null ? "" : page.getScheme().toLowerCase(Locale.ROOT);
            // The scheme and host tests skip URIs such as mailto links or relative paths, which
            // have no host.
            if (!scheme.equals("https") && !scheme.equals("http") || page.getHost() == null) continue;
            String host = page.getHost().toLowerCase(Locale.ROOT);
            ManualLink link = new ManualLink(label(host), page);
            (CHINESE_HOSTS.contains(host) == chinese ? near : far).add(link);
        }
        // Near pages come first and far pages after, so with chinese false a page on
        // mod.mcimirror.top ends up behind the others.
        near.addAll(far);
        // The caller gets an unmodifiable list.
        return List.copyOf(near);
    }

    private static String label(String host) {
        if (host.equals("curseforge.com") || host.endsWith(".curseforge.com")) return "CurseForge";
        if (host.equals("github.com") || host.endsWith(".githubusercontent.com")) return "GitHub";
        if (host.equals("modrinth.com") || host.endsWith(".modrinth.com")) return "Modrinth";
        if (host.equals("cdn.jsdelivr.net")) return "jsDelivr";
        if (host.equals("mod.mcimirror.top")) return "MCIM";
        return host.startsWith("www.") ? host.substring(4) : host;
    }
}
