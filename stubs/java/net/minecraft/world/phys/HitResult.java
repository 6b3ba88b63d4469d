// Stand-in for the game's class of the same name (stubs/): what the crosshair points at.
package net.minecraft.world.phys;

public class HitResult {
    public enum Type { MISS, BLOCK, ENTITY }

    public Type getType() { return Type.MISS; }
}
