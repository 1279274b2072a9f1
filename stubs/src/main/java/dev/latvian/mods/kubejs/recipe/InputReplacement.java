// Stand-in for KubeJS's InputReplacement (host): what a matched recipe input becomes, as a script value the input component reads.
package dev.latvian.mods.kubejs.recipe;

import dev.latvian.mods.kubejs.item.InputItem;

@FunctionalInterface
public interface InputReplacement {
    Object replaceInput(RecipeJS recipe, ReplacementMatch match, InputItem original);
}
