// Stand-in for JEI's IIngredientType (host): a kind of ingredient, told apart by the class of its values.
package mezz.jei.api.ingredients;

public interface IIngredientType<T> {
    Class<? extends T> getIngredientClass();
}
