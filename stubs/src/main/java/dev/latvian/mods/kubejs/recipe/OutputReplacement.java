// Stand-in for KubeJS's OutputReplacement (host): what a matched recipe output becomes, as a script value the output component reads.
package dev.latvian.mods.kubejs.recipe;

import dev.latvian.mods.kubejs.item.OutputItem;

@FunctionalInterface
public interface OutputReplacement {
    Object replaceOutput(RecipeJS recipe, ReplacementMatch match, OutputItem original);
}
