// Stand-in for KubeJS's InputItem (host): a recipe input, an ingredient (kept in the JSON form recipes carry) and a count.
package dev.latvian.mods.kubejs.item;

import com.google.gson.JsonElement;

public class InputItem {
    /**
     * The empty input has a null ingredient here; KubeJS's InputItem.EMPTY holds Ingredient.EMPTY.
     */
    public static final InputItem EMPTY = new InputItem(null, 0);

    /** {"item": id}, {"tag": id} or an array of them; null for the empty input. */
    public final JsonElement ingredient;
    public final int count;

    public InputItem(JsonElement ingredient, int count) {
        this.ingredient = ingredient;
        this.count = count;
    }

    public boolean isEmpty() {
        return ingredient == null || count <= 0;
    }

    @Override
    public String toString() {
        return isEmpty() ? "empty" : (count == 1 ? "" : count + "x ") + ingredient;
    }
}
