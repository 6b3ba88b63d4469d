// Stand-in for the game's enum of the same name (stubs/).
package net.minecraft.world.entity;

public enum MobCategory { MONSTER, CREATURE, AMBIENT, MISC }
