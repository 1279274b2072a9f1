// Stand-in for JEI's IIngredientSubtypeInterpreter (host): the part of a value's data that makes it a subtype of its item.
package mezz.jei.api.ingredients.subtypes;

public interface IIngredientSubtypeInterpreter<T> {
    /** "" when the value is no particular subtype. */
    String apply(T ingredient, UidContext context);
}
