// Stand-in for the game's class of the same name (stubs/): only what the mod uses.
package com.mojang.blaze3d.platform;

public class InputConstants {
    /**
     * Only KEYSYM here; the game's Type also has SCANCODE and MOUSE.
     */
    public enum Type { KEYSYM }
}
