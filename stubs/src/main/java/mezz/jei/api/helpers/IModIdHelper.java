// Stand-in for JEI's IModIdHelper (host): mod names as JEI shows them under ingredients.
package mezz.jei.api.helpers;

public interface IModIdHelper {
    boolean isDisplayingModNameEnabled();
    String getFormattedModNameForModId(String modId);
}
