// Stand-in for JEI's IJeiUserInput (host): a key or mouse press handed to a recipe page; simulated presses only ask whether it would be handled.
package mezz.jei.api.gui.inputs;

import com.mojang.blaze3d.platform.InputConstants;

public interface IJeiUserInput {
    InputConstants.Key getKey();
    /** GLFW modifier bits: 1 Shift, 2 Control, 4 Alt. */
    int getModifiers();
    boolean isSimulate();
}
