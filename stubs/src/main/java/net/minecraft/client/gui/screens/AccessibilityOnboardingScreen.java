// Stand-in for Minecraft's AccessibilityOnboardingScreen (host): the first-start accessibility menu, known here by its type only.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Options;
import net.minecraft.network.chat.Component;

public class AccessibilityOnboardingScreen extends Screen {
    public AccessibilityOnboardingScreen(Options options) { super(Component.m_237115_("accessibility.onboarding.screen.title")); }
}
