/*
 * Names the default policies a module can run under; resolve turns an addon module's FOLLOW_CORE
 * into the core module's concrete profile.
 */
package thaumcraft.api.config;

/**
 * Default policy for additions. FOLLOW_CORE is for addon modules and stands for the core
 * module's profile.
 */
public enum RevivalProfile {
    FOLLOW_CORE, EVERYTHING, EASIEST, HARDEST, VANILLA;

    /** FOLLOW_CORE gives {@code core}; every other profile gives itself. */
    public RevivalProfile resolve(RevivalProfile core) { return this == FOLLOW_CORE ? core : this; }
}
