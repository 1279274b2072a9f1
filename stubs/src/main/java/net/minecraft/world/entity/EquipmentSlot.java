// Stand-in for Minecraft's EquipmentSlot (host): the hand and armour slots of a living entity.
package net.minecraft.world.entity;

public enum EquipmentSlot { MAINHAND, OFFHAND, FEET, LEGS, CHEST, HEAD }
