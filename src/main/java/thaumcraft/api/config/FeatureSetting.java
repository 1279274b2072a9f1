package thaumcraft.api.config;

/**
 * A feature switch: DEFAULT follows the module's profile, TRUE and FALSE override it.
 */
public enum FeatureSetting { DEFAULT, TRUE, FALSE }
