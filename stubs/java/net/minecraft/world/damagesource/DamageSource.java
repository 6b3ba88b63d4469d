// Stand-in for the game's class of the same name (stubs/): the cause of damage.
package net.minecraft.world.damagesource;

public record DamageSource(String type) {}
