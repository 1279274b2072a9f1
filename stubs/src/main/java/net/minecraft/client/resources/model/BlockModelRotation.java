// Stand-in for Minecraft's BlockModelRotation (host): a model turned in steps of 90 degrees about x and then y; only the unturned one is used here.
package net.minecraft.client.resources.model;

public enum BlockModelRotation implements ModelState { X0_Y0 }
