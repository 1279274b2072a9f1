// Stand-in for Minecraft's FoodData (host): a player's hunger and saturation; nothing here makes a player hungry over time.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;

    public boolean m_38721_() { return foodLevel < 20; } // needsFood

    /** Saturation grows by nutrition times the modifier times 2, never past the food level. */
    public void m_38707_(int nutrition, float saturationModifier) { // eat
        foodLevel = Math.min(nutrition + foodLevel, 20);
        saturationLevel = Math.min(saturationLevel + nutrition * saturationModifier * 2.0F, foodLevel);
    }
}
