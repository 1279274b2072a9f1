package vellenix.aspect;

import java.util.List;

/**
 * One aspect: its tag, the two aspects it combines (none for a primal) and its colour. The
 * record's fields are what the addon-definition fingerprint hashes.
 */
public record Aspect(String tag, List<String> components, int color) {
    public Aspect { components = List.copyOf(components); }

    public boolean isPrimal() { return components.isEmpty(); }
}
