// Stand-in for JEI's IJeiInputHandler (host): takes presses inside an area of a recipe page.
package mezz.jei.api.gui.inputs;

import net.minecraft.client.gui.navigation.ScreenRectangle;

public interface IJeiInputHandler {
    ScreenRectangle getArea();
    boolean handleInput(double mouseX, double mouseY, IJeiUserInput input);
}
