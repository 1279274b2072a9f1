// Stand-in for KubeJS Rhino's Scriptable (host): a script object's scope; only the type the mod names in a signature.
package dev.latvian.mods.rhino;

/**
 * Rhino's Scriptable declares the property and prototype methods of a scope; this one declares
 * none.
 */
public interface Scriptable {
}
