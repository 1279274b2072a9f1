/*
 * Resolves declared download sources into concrete HTTPS URLs and downloads them under host,
 * redirect, size and time limits. endpoint maps one declaration to a URL: a verified alias, a
 * direct jar on an allowed host, a catalog-backed CDN file, or a CurseForge download endpoint.
 * attempts expands a source list into an ordered list: direct URLs first, then derived mirror
 * URLs, then download endpoints. fetch checks the URL with allowed and hands it to transfer, which
 * follows up to five redirects and re-checks each hop against a predicate.
 */
package vellenix.resources;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import vellenix.download.DownloadQueue;

public class CurseForgeDownload {
    /**
     * allowed accepts this exact URI outright, before any scheme or host check. fetch restricts
     * every redirect from it to the same URI.
     */
    static final URI HEARTWORK_FIX = URI.create("http://legacy-resources.example/download/files/original-resources/heartwork/HeartWork_FIX_MC1.7.10.jar");
    /**
     * Maps a page to its download. endpoint resolves the key to the value, and allowed accepts the
     * value as a GitHub source.
     */
    private static final Map<String, String> VERIFIED_ALIASES = Map.of(
            "https://file-share.example/shared-archive",
            "https://github.com/example-author/TC4AutoResearch/releases/download/0.0.3/TCAutoResearch.jar");
    /**
     * Maps a declared source to an alternate URL that attempts inserts just before that source.
     */
    private static final Map<String, String> OFFICIAL_CDN = Map.of(
            "https://raw.githubusercontent.com/example-dev/ThaumicConcilium/96439af167c40dd89cf4df4db865b38916b72b24/deps/1.7.10_AM2-1.4.0.009.jar",
            "https://mediafilez.forgecdn.net/files/2280/862/1.7.10_AM2-1.4.0.009.jar",
            "https://cdn.modrinth.com/data/K39gnZpI/versions/AmKuTCiX/ThaumicConcilium-1.1.1.jar",
            "https://mediafilez.forgecdn.net/files/7761/54/ThaumicConcilium-1.1.1.jar");
    private static final Set<String> HOSTS = Set.of("www.curseforge.com", "curseforge.com",
            "edge.forgecdn.net", "media.forgecdn.net", "mediafilez.forgecdn.net", "files.forgecdn.net");

    public static URI endpoint(String filePage) throws IOException {
        try {
            URI uri = URI.create(filePage);
            if (VERIFIED_ALIASES.containsKey(filePage)) return URI.create(VERIFIED_ALIASES.get(filePage));
            if (VERIFIED_ALIASES.containsValue(filePage)) return uri;
            if (allowed(uri) && uri.getPath().endsWith(".jar")) return uri;
            if (!"https".equals(uri.getScheme()) || !Set.of("www.curseforge.com", "curseforge.com").contains(uri.getHost())
                    || uri.getPort() != -1 || uri.getUserInfo() != null || uri.getQuery() != null
                    || uri.getFragment() != null) throw new IllegalArgumentException("Not a CurseForge file page");
            Matcher match = Pattern.compile("/minecraft/mc-mods/([a-z0-9-]+)/files/([0-9]+)/?")
                    .matcher(uri.getPath());
            if (!match.matches()) throw new IllegalArgumentException("A specific CurseForge file is required");
            String key = match.group(1) + "/" + match.group(2);
            // The catalog is read from the classpath on every call that reaches this point. A
            // catalog target must pass allowed and be on the mediafilez host.
            try (InputStream input = CurseForgeDownload.class.getResourceAsStream("/vellenix/legacy-downloads.json")) {
                if (input == null) throw new IOException("Missing verified legacy download catalog");
                JsonObject catalog = JsonParser.parseReader(new InputStreamReader(input, StandardCharsets.UTF_8)).getAsJsonObject();
                if (catalog.has(key)) {
                    URI direct = URI.create(catalog.get(key).getAsString());
                    if (!allowed(direct) || !"mediafilez.forgecdn.net".equals(direct.getHost()))
                        throw new IOException("Invalid verified legacy download host");
                    return direct;
                }
            }
            return URI.create("https://www.curseforge.com/minecraft/mc-mods/" + match.group(1)
                    + "/download/" + match.group(2) + "/file");
        } catch (RuntimeException failure) {
            throw new IOException("Invalid CurseForge download declaration: " + filePage, failure);
        }
    }

    /**
     * A URI that changes under normalize, for example one with a dot segment, is rejected. Apart
     * from HEARTWORK_FIX, every accepted URI is https, has no user info, and uses either no port
     * or 443.
     */
    static boolean allowed(URI uri) {
        if (HEARTWORK_FIX.equals(uri)) return true;
        // The && binds tighter than ||, so an alias value passes even without the GitHub asset
        // hosts.
        boolean github = VERIFIED_ALIASES.containsValue(uri.toString()) || uri.getHost() != null
                && Set.of("release-assets.githubusercontent.com", "objects.githubusercontent.com")
                .contains(uri.getHost());
        String host = uri.getHost();
        String path = uri.getPath();
        if (host == null || !uri.normalize().equals(uri)) return false;
        boolean mirror = host.equals("mod.mcimirror.top") && (path
                .matches("/files/[0-9]+/[0-9]+/[^/]+\\.jar")
                || path.matches("/data/[A-Za-z0-9]+/versions/[A-Za-z0-9]+/[^/]+\\.jar"));
        boolean modrinth = host.equals("cdn.modrinth.com") && path.matches(
                "/data/[A-Za-z0-9]+/versions/[A-Za-z0-9]+/[^/]+\\.jar");
        // The path must be owner/repo/40-hex-commit/…jar, so a branch name in place of the commit
        // is refused.
        boolean raw = host.equals("raw.githubusercontent.com") && path.matches(
                "/[A-Za-z0-9_.-]+/[A-Za-z0-9_.-]+/[0-9a-f]{40}/[^?#]+\\.jar");
        boolean jsdelivr = host.equals("cdn.jsdelivr.net") && path.matches(
                "/gh/[A-Za-z0-9_.-]+/[A-Za-z0-9_.-]+@[0-9a-f]{40}/[^?#]+\\.jar");
        return "https".equals(uri.getScheme()) && (HOSTS.contains(host) || github || mirror || modrinth || raw || jsdelivr)
                && uri.getUserInfo() == null && (uri.getPort() == -1 || uri.getPort() == 443);
    }

    /**
     * The LinkedHashSets keep first-seen order and drop repeats. Sources that endpoint rejects are
     * skipped silently, so an input of only bad sources yields an empty list.
     */
    static List<URI> attempts(List<String> sources) throws IOException {
        LinkedHashSet<URI> direct = new LinkedHashSet<>();
        LinkedHashSet<URI> mirrors = new LinkedHashSet<>();
        LinkedHashSet<URI> downloadEndpoints = new LinkedHashSet<>();
        LinkedHashSet<String> expanded = new LinkedHashSet<>();
        for (String source : sources) {
            String mirror = OFFICIAL_CDN.get(source);
            if (mirror != null) expanded.add(mirror);
            expanded.add(source);
        }
        for (String source : expanded) {
            URI url;
            try { url = endpoint(source); } catch (IOException bad) { continue; }
            String host = url.getHost();
            String raw = url.getRawPath();
            if (host.endsWith(".forgecdn.net") || host.equals("cdn.modrinth.com")) {
                direct.add(url);
                mirrors.add(URI.create("https://mod.mcimirror.top" + raw));
            } else if (host.equals("raw.githubusercontent.com")) {
                direct.add(url);
                String[] parts = raw.substring(1).split("/", 4);
                if (!raw.endsWith("/1.7.10_AM2-1.4.0.009.jar")) mirrors.add(URI.create(
                        "https://cdn.jsdelivr.net/gh/" + parts[0] + "/" + parts[1] + "@" + parts[2] + "/" + parts[3]));
            } else if (HEARTWORK_FIX.equals(url) || VERIFIED_ALIASES.containsValue(url.toString())) {
                direct.add(url);
            } else downloadEndpoints.add(url);
        }
        direct.addAll(mirrors);
        direct.addAll(downloadEndpoints);
        return List.copyOf(direct);
    }

    /**
     * A missing scheme becomes an empty string via Objects.toString, so it fails the scheme test
     * instead of throwing.
     */
    static boolean webLink(URI uri) {
        return Set.of("https", "http").contains(Objects.toString(uri.getScheme(), ""))
                && uri.getHost() != null && uri.getUserInfo() == null;
    }

    public static void fetch(URI url, Path file) throws IOException {
        fetch(url, file, (n, total) -> {});
    }

    /**
     * Sets a limit of 128 MiB (134,217,728 bytes), a 7 second connect/read timeout per hop, and 60
     * seconds in total.
     */
    public static void fetch(URI url, Path file, DownloadQueue.Progress progress) throws IOException {
        if (!allowed(url)) throw new IOException("请在浏览器中打开此地址 / Browser download required");
        // For HEARTWORK_FIX, any redirect to another URI fails. Other URLs may be redirected to
        // any allowed host.
        Predicate<URI> permitted = HEARTWORK_FIX.equals(url)
                ? HEARTWORK_FIX::equals : CurseForgeDownload::allowed;
        transfer(url, file, permitted, 128L * 1024 * 1024, 7000, 60000, progress);
    }

    static void transfer(URI url, Path file, Predicate<URI> allowed, long limit,
            int timeoutMillis, int totalMillis) throws IOException {
        transfer(url, file, allowed, limit, timeoutMillis, totalMillis, (n, total) -> {});
    }

    /**
     * The loop runs for redirects 0 through 5. That makes up to six requests, so five redirects
     * can be followed, and a sixth redirect response ends in the too-many-redirects error.
     */
    static void transfer(URI url, Path file, Predicate<URI> allowed, long limit,
            int timeoutMillis, int totalMillis, DownloadQueue.Progress progress) throws IOException {
        long deadline = System.nanoTime() + totalMillis * 1_000_000L;
        for (int redirects = 0; redirects <= 5; redirects++) {
            // Each hop, including every redirect target, is checked before a connection is opened.
            if (!allowed.test(url)) throw new IOException("Download redirect is not a permitted CurseForge HTTPS host: " + url);
            if (Thread.currentThread().isInterrupted()) throw new InterruptedIOException("Download interrupted");
            long remaining = (deadline - System.nanoTime()) / 1_000_000L;
            if (remaining <= 0) throw new SocketTimeoutException("Download deadline exceeded");
            HttpURLConnection connection = (HttpURLConnection) url.toURL().openConnection();
            // Each hop's timeout is capped by the time left before the overall deadline. For
            // example, with 7000 and 3000 ms remaining, both timeouts become 3000 ms.
            int timeout = (int) Math.min(timeoutMillis, Math.max(1, remaining));
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // Redirects are handled manually so each target passes the allowed predicate.
            connection.setInstanceFollowRedirects(false);
            connection.setRequestProperty("User-Agent", "Thaumcraft-4-Modern-Port (legacy resource downloader)");
            connection.setRequestProperty("Accept", "application/java-archive, application/octet-stream;q=0.9");
            try {
                int code = connection.getResponseCode();
                if (code == 301 || code == 302 || code == 303 || code == 307 || code == 308) {
                    String location = connection.getHeaderField("Location");
                    if (location == null) throw new IOException("Download redirect has no location");
                    // A relative Location header is resolved against the current URL.
                    try { url = url.resolve(location); } catch (IllegalArgumentException error) {
                        throw new IOException("Invalid download redirect", error);
                    }
                    continue;
                }
                if (code != 200) throw new IOException("CurseForge HTTP " + code
                        + " (" + url.getHost() + ")" + ("challenge".equalsIgnoreCase(connection.getHeaderField("Cf-Mitigated")) ? ": browser verification required; use manual download" : ""));
                // This rejects only a declared length over the limit. An unknown length (-1) is
                // caught by the running total below instead.
                if (connection.getContentLengthLong() > limit) throw new IOException("Download exceeds size limit");
                String type = connection.getContentType();
                // An HTML or JSON response means a web page was served instead of the file, so it
                // fails before anything is written.
                if (type != null && (type.toLowerCase(Locale.ROOT).contains("text/html")
                        || type.toLowerCase(Locale.ROOT).contains("application/json")))
                    throw new IOException("CurseForge returned a web page instead of a JAR");
                try (InputStream input = connection.getInputStream();
                        OutputStream output = Files.newOutputStream(file)) {
                    byte[] buffer = new byte[16384];
                    long total = 0;
                    int count;
                    while (true) {
                        if (Thread.currentThread().isInterrupted())
                            throw new InterruptedIOException("Download interrupted");
                        if (System.nanoTime() >= deadline)
                            throw new SocketTimeoutException("Download deadline exceeded");
                        count = input.read(buffer);
                        if (count == -1) break;
                        total += count;
                        if (total > limit) throw new IOException("Download exceeds size limit");
                        output.write(buffer, 0, count);
                        // Time spent in the progress callback does not count against the deadline
                        long before = System.nanoTime();
                        progress.bytes(total, connection.getContentLengthLong());
                        // The deadline is pushed forward by exactly the callback's duration.
                        deadline += System.nanoTime() - before;
                    }
                    // The size check applies only when the server declared a length. A mismatch
                    // throws after the bytes are already in the file.
                    if (connection.getContentLengthLong() >= 0 && total != connection.getContentLengthLong())
                        throw new IOException("Incomplete download");
                }
                return;
            } finally {
                connection.disconnect();
            }
        }
        throw new IOException("Too many CurseForge download redirects");
    }
}
