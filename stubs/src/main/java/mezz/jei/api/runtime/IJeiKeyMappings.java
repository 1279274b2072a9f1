// Stand-in for JEI's IJeiKeyMappings (host): JEI's own key bindings.
package mezz.jei.api.runtime;

public interface IJeiKeyMappings {
    IJeiKeyMapping getShowRecipe();
    IJeiKeyMapping getShowUses();
}
