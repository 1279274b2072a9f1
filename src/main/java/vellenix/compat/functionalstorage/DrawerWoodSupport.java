/*
 * Decides from a Functional Storage version string whether the drawer wood integration applies.
 */
package vellenix.compat.functionalstorage;

import org.apache.maven.artifact.versioning.DefaultArtifactVersion;

public final class DrawerWoodSupport {
    private DrawerWoodSupport() {
    }

    public static boolean supports(String rawVersion) {
        // Drops a leading 1.20.1- so 1.20.1-1.2.14 compares as 1.2.14, which lies inside the
        // accepted range of at least 1.2.13 and below 1.3.
        var normalized = rawVersion.startsWith("1.20.1-") ? rawVersion.substring("1.20.1-".length()) : rawVersion;
        var version = new DefaultArtifactVersion(normalized);
        return version.compareTo(new DefaultArtifactVersion("1.2.13")) >= 0
                && version.compareTo(new DefaultArtifactVersion("1.3")) < 0;
    }
}
