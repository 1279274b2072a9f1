// Stand-in for KubeJS's ComponentRole (host): whether a recipe component holds inputs, outputs or neither.
package dev.latvian.mods.kubejs.recipe.component;

public enum ComponentRole {
    INPUT, OUTPUT, OTHER
}
